/*
 * Draws a strip of one repeated character, stacked down the view when orientation is 1 or across
 * it when 0, and shifts it by an offset that follows the finger so the strip appears to roll. In
 * NORMAL mode, drags move it directly. A fling drives a Scroller, whose positions scrollHandler
 * turns into steps. In ACCELERATE mode, a Timer posts a fixed step to uiHandler every 50 ms until
 * release cancels it. Every step goes through scrollBy, which wraps the offset, reports the step
 * to the ChangingListener and schedules a redraw. The touched flag switches the drawing between an
 * idle look and a pressed look.
 */
package com.galsario.remote.session.widgetview.scrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;

import app.resources4.Res;

import java.util.Timer;
import java.util.TimerTask;

public class WheelView extends View {
    private static final int MSG_SCROLL = 1;
    private static final int SCROLL_STEP = 5;
    private static final int[] gradientColors = new int[]{0x8000B9FF, 0x4000B9FF, 0x0000B9FF};
    /**
     * Background resource drawn while the wheel is idle; setWheelBg can replace it.
     */
    private int wheelBg;

    private enum ScrollMode {NORMAL, ACCELERATE}

    private int textColor = 0x99000000;
    /**
     * Replaced by setItemSize with a pixel size, which reaches textPaint only if set before the
     * first draw creates that paint.
     */
    private float textSize = 15;

    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Scroller position at the previous fling step; its difference from the current position is
     * the step passed to scrollBy.
     */
    private int lastScrollY;
    private float density = 1;

    private ScrollMode mode = ScrollMode.NORMAL;
    /**
     * 1 works along the height and Y axis, 0 along the width and X axis.
     */
    private int orientation = 1;

    /**
     * Pixels per timer tick in ACCELERATE mode, recomputed on each onScroll and read by the timer
     * task.
     */
    private int accelerateStep;


    private String[] items = null;
    /**
     * Text width in pixels given to the StaticLayout; onDraw draws no text unless it is positive.
     */
    private int contentLength = 0;
    /**
     * Number of characters in the strip, and also the divisor that turns the layout's extent into
     * the spacing of one item.
     */
    private int itemCount = 0;
    boolean drawOverlay = true;

    /**
     * Current shift of the text along the scroll axis, kept within one item spacing by scrollBy
     * and set back to 0 when a scroll ends.
     */
    private int offset;

    private TextPaint textPaint;
    private StaticLayout layout;
    private GradientDrawable startShadow;
    private GradientDrawable endShadow;

    /**
     * True from a finger down until a release that the gesture detector does not consume; selects
     * the pressed or idle drawing.
     */
    private boolean touched = false;
    private boolean touchable = true;

    /**
     * Set by the first onScroll of a gesture and cleared by endScroll, so start and stop are each
     * reported once per scroll.
     */
    private boolean scrolling;

    private ChangingListener changingListener;
    private ScrollingListener scrollingListener;

    /**
     * Created on each down in ACCELERATE mode and cancelled on release.
     */
    private Timer timer;
    private TimerTask timerTask;

    public WheelView(Context context) {
        super(context);

        // Cached for dpToPx, which is called on every draw and step.
        this.density = context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, gestureListener);
        // Keeps a held finger from being turned into a long press, after which the detector would
        // stop calling onScroll.
        gestureDetector.setIsLongpressEnabled(false);
        // Default scroller, replaced by setInterpolator.
        scroller = new Scroller(context);
        wheelBg = Res.Drawable.scrollbar_bg;
    }

    private int measureTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height; for example, ascent
        // -13.9 and descent 3.7 give ceil(17.6) = 18.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Unrounded, unlike ScrollbarPanel's version; callers round where they need whole pixels.
     */
    private float dpToPx(int dp) {
        return dp * density;
    }

    /**
     * Creates the paint and both edge shades only once, so later changes to textSize or
     * orientation do not reach them. The background set at the end is replaced in onDraw by the
     * one for the touched state.
     */
    private void initDrawables() {
        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);
        }

        if (startShadow == null) {
            if (orientation == 1) {
                startShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
            } else if (orientation == 0) {
                startShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
            }
            if (startShadow != null) {
                startShadow.setCornerRadius(15.0f);
            }
        }

        if (endShadow == null) {
            if (orientation == 1) {
                endShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradientColors);
            } else if (orientation == 0) {
                endShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientColors);
            }
            if (endShadow != null) {
                endShadow.setCornerRadius(15.0f);
            }
        }
        setBackgroundResource(Res.Drawable.scrollbar_bg_pressed);
    }

    /**
     * Dropping the layout makes the next onDraw rebuild it, and zeroing the offset returns the
     * strip to rest.
     */
    private void resetLayout() {
        this.layout = null;
        this.offset = 0;
    }

    private void beginScroll() {
        if (!scrolling) {
            scrolling = true;
            notifyScrollStarted();
        }
    }

    /**
     * Spacing of one item along the scroll axis, found by dividing the layout's height or width by
     * itemCount; an 84 px tall layout with 12 items gives 7. A missing layout yields 0, while an
     * itemCount of 0 throws ArithmeticException to the caller.
     */
    private int getItemSpace() {
        try {
            if (this.orientation == 1) {
                return layout.getHeight() / itemCount;
            } else if (this.orientation == 0) {
                return layout.getWidth() / itemCount;
            }
        } catch (NullPointerException e) {
        }
        return 0;
    }

    /**
     * Drops pending fling steps before posting, so only one chain of step messages runs at a time.
     */
    private void setNextMessage(int message) {
        cancelScrollMessages();
        scrollHandler.sendEmptyMessage(message);
    }

    /**
     * Concatenates the items with no separators; the StaticLayout's width decides where the run
     * breaks into lines.
     */
    private String joinItems() {
        StringBuilder arr = new StringBuilder();
        for (int i = 0; i < itemCount; i++) {
            arr.append(items[i]);
        }
        return arr.toString();
    }

    /**
     * Removes messages whose what is 0, the value onFling posts through startPosition.
     */
    private void cancelScrollMessages() {
        scrollHandler.removeMessages(0);
    }

    /**
     * Keeps the current layout unless none exists or it is wider than the requested width. The
     * 0.38 spacing multiplier packs lines at 38% of normal height, the same factor setItemSize
     * uses to count items.
     */
    private void buildLayout(int width) {
        if (this.layout == null || this.layout.getWidth() > width) {
            this.layout = new StaticLayout(joinItems(), textPaint, width, Layout.Alignment.ALIGN_NORMAL, 0.38f, 0, false);
        }
    }

    /**
     * Applies one step in pixels. An ArithmeticException, such as one from getItemSpace when
     * itemCount is 0, is swallowed, and that step is dropped before anything changes.
     */
    private void scrollBy(int offset) {
        try {
            int itemSpace = getItemSpace();
            this.offset += offset;

            // The wrap keeps the offset inside one item spacing, so the repeated characters look
            // endless. With spacing 7, offset 5 and a step of 4, 9 % 7 leaves 2. Java's remainder
            // keeps the dividend's sign, so a step of -8 from 5 leaves -3. A spacing of 0 is
            // replaced by 1, which pins the offset to 0.
            this.offset = this.offset % (itemSpace == 0 ? 1 : itemSpace);

            // Listeners receive the step itself, not the new offset.
            notifyChanged(offset);
            invalidate();

            int maxOffset = 0;
            if (this.orientation == 1) {
                maxOffset = getHeight() - Math.round(dpToPx(6)) * 2;
            } else if (this.orientation == 0) {
                maxOffset = getWidth() - Math.round(dpToPx(6)) * 2;
            }
            if (this.offset > maxOffset) {
                this.offset %= (maxOffset != 0 ? maxOffset : 1);
                this.offset += maxOffset;
            }
        } catch (ArithmeticException e) {
        }
    }

    /**
     * Shifts the canvas by the offset along the scroll axis before drawing the layout, then
     * restores it so the shift does not leak into later drawing.
     */
    private void drawText(Canvas canvas) {
        canvas.save();
        if (this.orientation == 1) {
            canvas.translate(0, offset);
        } else if (this.orientation == 0) {
            canvas.translate(offset, 0);
        }

        textPaint.setColor(textColor);
        textPaint.drawableState = getDrawableState();
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * The start shade spans up to the first third of the scroll axis and the end shade covers the
     * last third. Both are inset 6 dp from the ends and 7 dp from the sides.
     */
    private void drawShadows(Canvas canvas) {
        int panelTop, panelLeft, panelBottom, panelRight;
        if (this.orientation == 1) {
            panelLeft = Math.round(dpToPx(7));
            panelRight = getWidth() - Math.round(dpToPx(7));
            panelTop = Math.round(dpToPx(6));
            panelBottom = getHeight() - Math.round(dpToPx(6));
            startShadow.setBounds(panelLeft, panelTop, panelRight, getHeight() / 3);
            endShadow.setBounds(panelLeft, getHeight() / 3 * 2, panelRight, panelBottom);
        } else if (this.orientation == 0) {
            panelLeft = Math.round(dpToPx(6));
            panelRight = getWidth() - Math.round(dpToPx(6));
            panelTop = Math.round(dpToPx(7));
            panelBottom = getHeight() - Math.round(dpToPx(7));
            startShadow.setBounds(panelLeft, panelTop, getWidth() / 3, panelBottom);
            endShadow.setBounds(getWidth() / 3 * 2, panelTop, panelRight, panelBottom);
        }

        startShadow.draw(canvas);
        endShadow.draw(canvas);
    }

    /**
     * Called when a fling finishes. It reports a stop only if onScroll had started a scroll, and
     * always resets the layout and offset so the strip snaps back to rest.
     */
    void endScroll() {
        if (scrolling) {
            scrolling = false;
            notifyScrollStopped();
        }
        resetLayout();
        invalidate();
    }

    /**
     * Called by scrollBy with each step delta.
     */
    protected void notifyChanged(int oldValue) {
        if (changingListener != null) {
            changingListener.onChanged(this, oldValue);
        }
    }

    protected void notifyScrollStopped() {
        if (scrollingListener != null) {
            scrollingListener.onScrollStopped(this);
        }
    }

    protected void notifyScrollStarted() {
        if (scrollingListener != null) {
            scrollingListener.onScrollStarted(this);
        }
    }

    /**
     * Takes width and height in dp and reads orientation at call time, so setOrientation must come
     * first; until this runs, items is null and touches are consumed without scrolling.
     * Vertically, with density 1 and a measured text height of 17 px, a height of 100 dp gives 84
     * / (17 * 0.38) = 84 / 6.46, or 13 items, and a width of 30 dp gives a text width of 16 px.
     */
    public void setItemSize(int width, int height) {
        if (this.orientation == 1) {
            textSize = dpToPx(14);
            this.contentLength = Math.round(dpToPx(width - 14));
            itemCount = (int) (dpToPx(height - 16) / (measureTextHeight(textSize) * 0.38f));
        } else if (this.orientation == 0) {
            textSize = dpToPx(10);
            this.contentLength = Math.round(dpToPx(width - 16));
            itemCount = (int) (this.contentLength / (measureTextHeight(dpToPx(14)) * 0.38f));
        }
        items = new String[itemCount];
        for (int index = 0; index < itemCount; index++) {
            if (this.orientation == 1) {
                items[index] = "\u4e00";
            } else if (this.orientation == 0) {
                items[index] = "\u2502";
            }
        }

        this.resetLayout();
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilds drawables and layout whenever resetLayout has cleared the layout.
        if (layout == null) {
            initDrawables();
            buildLayout(contentLength);
        }

        // The idle look uses lighter text, invisible shades and the idle background; the pressed
        // look restores full-strength text, visible shades and the pressed background.
        if (!touched) {
            textColor = 0x50000000;
            startShadow.setAlpha(0);
            endShadow.setAlpha(0);
            setBackgroundResource(wheelBg);
        } else {
            textColor = 0x99000000;
            startShadow.setAlpha(255);
            endShadow.setAlpha(255);
            setBackgroundResource(Res.Drawable.scrollbar_bg_pressed);
        }

        // The content is inset to sit inside the background before drawText applies the offset.
        if (contentLength > 0) {
            canvas.save();
            if (this.orientation == 1) {
                canvas.translate(dpToPx(8), dpToPx(6));
            } else if (this.orientation == 0) {
                canvas.translate(dpToPx(11), dpToPx(9));
            }
            drawText(canvas);
            canvas.restore();
        }

        if (touched) {
            drawShadows(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when touches are disabled leaves the event unconsumed.
        if (!touchable) {
            return false;
        }

        if (items == null) {
            return true;
        }

        // On a release the detector did not consume, the pressed look ends, and in ACCELERATE mode
        // the repeating step stops.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            touched = false;
            invalidate();


            if (mode == ScrollMode.ACCELERATE) {
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // A down during a fling stops the scroller and any pending steps. scrolling stays true, so
        // the next onScroll does not report a second start.
        @Override
        public boolean onDown(MotionEvent e) {
            touched = true;
            invalidate();
            if (mode == ScrollMode.ACCELERATE) {
                timer = new Timer();
            }
            if (scrolling) {

                scroller.forceFinished(true);
                cancelScrollMessages();
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            if (orientation == 1) {
                scroller.fling(0, 0, 0, (int) -velocityY / 2, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            } else if (orientation == 0) {
                scroller.fling(0, 0, 0, (int) -velocityX / 2, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);

            }
            setNextMessage(startPosition);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only the first call of a scroll reports its start.
            beginScroll();
            if (mode == ScrollMode.NORMAL) {
                // distanceY is the previous position minus the current one, so negating it gives
                // movement in the finger's direction.
                if (orientation == 1) {
                    scrollBy((int) -distanceY);
                } else if (orientation == 0) {
                    scrollBy((int) -distanceX);
                }
            } else if (mode == ScrollMode.ACCELERATE) {
                // The step grows with the total distance from the touch-down point, not with the
                // last move; a drag of 95 px gives round(95 / 30.0) = 3 px per tick.
                float y2 = 0;
                float y1 = 0;
                if (orientation == 1) {
                    y2 = e2.getY();
                    y1 = e1.getY();
                } else if (orientation == 0) {
                    y2 = e2.getX();
                    y1 = e1.getX();
                }

                // the drag distance is truncated to whole pixels before scaling
                accelerateStep = Math.round((int) (y2 - y1) / 30.0f);

                // The task is created once per gesture and reads accelerateStep on each run, so
                // later drags change its step without rescheduling it.
                if (timerTask == null) {

                    timerTask = new TimerTask() {

                        @Override
                        public void run() {
                            Message message = new Message();
                            message.arg1 = accelerateStep;
                            uiHandler.sendMessage(message);
                        }
                    };

                    // Runs on the Timer's thread, first at once and then every 50 ms, so each step
                    // is posted to uiHandler and applied on the thread that created the view.
                    timer.scheduleAtFixedRate(timerTask, 0, 50);
                }
            }
            return false;
        }
    };

    private final Handler uiHandler = new Handler(msg -> {
        scrollBy(msg.arg1);
        return true;
    });

    private final int startPosition = 0;
    /**
     * Each message advances the fling by one step and posts itself again with the same what until
     * the scroller finishes, then ends the scroll.
     */
    private final Handler scrollHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = (lastScrollY - currY);
            lastScrollY = currY;
            if (delta != 0) {
                scrollBy(delta);
            }

            // Within one pixel of the end, the fling is forced to finish instead of waiting out
            // its tail.
            if (Math.abs(currY - scroller.getFinalY()) < 1) {
                currY = scroller.getFinalY();
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                scrollHandler.sendEmptyMessage(msg.what);
            } else {
                endScroll();
            }
            return true;
        }
    });


    /**
     * Sets if wheel can respond to user touches
     */
    public void setCanTouch(boolean canTouch) {
        touchable = canTouch;
    }

    /**
     * Sets the listener that will receive notifications every time the wheel x or y value
     * changes.
     *
     * @param listener the listener will receive x and y changes.
     */
    public void setChangingListener(ChangingListener listener) {
        changingListener = listener;
    }

    public void setInterpolator(Interpolator interpolator) {
        // Stops the current scroller before replacing it.
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    /**
     * Affects only what is created afterwards, since setItemSize and the first draw read it, so it
     * must be called before both.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Set the listener that will receive notifications when scrolling starts or finishes.
     *
     * @param listener the listener will be informed about scrolling events.
     */
    public void setScrollingListener(ScrollingListener listener) {
        scrollingListener = listener;
    }

    public void setWheelBg(int wheelBg) {
        // Ignores ids that are zero or negative and keeps the current idle background.
        if (wheelBg > 0) {
            this.wheelBg = wheelBg;
        }
    }
}
