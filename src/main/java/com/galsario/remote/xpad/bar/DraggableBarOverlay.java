/*
 * Floats an inflated toolbar over a RelativeLayout and lets the user long-press it to drag it
 * anywhere, with a full-screen view stacked above it receiving the drag events. Each drag location
 * moves the bar through positionListener, which centres the bar on the point and keeps it inside
 * the overlay. When the drag ends, the point is saved in shared preferences as fractions of the
 * overlay size. Those fractions are read back and reapplied whenever the bar or the overlay
 * changes size. Taps on the bar's icons are forwarded as numeric message codes to the Handler
 * given to the constructor.
 */
package com.galsario.remote.xpad.bar;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galsario.remote.session.SizeObserverableLinearLayout;
import com.galsario.remote.utils.PreferenceUtils;
import com.galsario.remote.utils.ResourceUtils;

import app.resources4.Res;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DraggableBarOverlay {
    private static final Logger log = LoggerFactory.getLogger("ST-View");
    private final DragIconView dragIcon;
    private final SizeObserverableLinearLayout barLayout;
    private final RelativeLayout parentLayout;
    private final Context context;
    private Handler handler;
    /**
     * Receives overlay coordinates and turns them into the bar's top-left margins, centring the
     * bar on the point.
     */
    private PositionListener positionListener = new PositionListener() {
        @Override
        public void onPositionChanged(int x, int y) {
            // layout bar to position
            int barW = barLayout.getWidth();
            int barH = barLayout.getHeight();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // (-1, -1) is the "no position" value that lastX and lastY start with; it pins the bar
            // to the top-left corner.
            if (x == -1 && y == -1) {
                x = 0;
                y = 0;
            }
            // Example with a 200px-wide bar on a 1080px overlay: x=500 gives left 400, x=50 gives
            // -50 and is raised to 0, and x=1050 gives 950 and is lowered to 880.
            int left = x - barW / 2;
            if (left < 0) {
                left = 0;
            }
            // The upper bound is checked last, so it decides the result when the overlay is
            // narrower than the bar.
            if (left > dragIcon.getWidth() - barW) {
                left = dragIcon.getWidth() - barW;
            }
            int top = y - barH / 2;
            if (top < 0) {
                top = 0;
            }
            if (top > dragIcon.getHeight() - barH) {
                top = dragIcon.getHeight() - barH;
            }
            // The bar's own size is passed as negative right and bottom margins, and the params
            // carry no alignment rules.
            layoutParams.setMargins(left, top, -barW, -barH);
            barLayout.setLayoutParams(layoutParams);
        }
    };

    public interface PositionListener {
        void onPositionChanged(int x, int y);
    }

    /**
     * A full-size view over the parent that only reacts to drags started by this overlay and shows
     * a highlight band while one is in progress. width, height and halfHeight hold the bar's size,
     * not this view's.
     */
    class DragIconView extends View {
        private boolean dragging = false;
        private PositionListener listener;
        private int width;
        private int height;
        private int halfWidth;
        private int halfHeight;
        private float lastX = -1;
        private float lastY = -1;
        private Paint highlightPaint = new Paint();
        private Rect highlightRect = new Rect();
        /**
         * Converts the saved fractions back to pixels using this view's current size. A saved 0.5
         * on a 1080px-wide view gives x=540. With nothing saved, both fractions default to 0.
         */
        private Runnable positionRunnable = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    SharedPreferences prefs = PreferenceUtils.getPreferences(getContext());
                    float percentX = prefs.getFloat("PROFILE_BAR_ICON_POSITION_HORIZONTAL", 0);
                    float percentY = prefs.getFloat("PROFILE_BAR_ICON_POSITION_VERTICAL", 0);
                    PointF position = clampPosition(DragIconView.this.getWidth() * percentX,
                            DragIconView.this.getHeight() * percentY);
                    listener.onPositionChanged((int)position.x, (int)position.y);
                }
            }
        };

        public DragIconView(Context context, Bitmap bitmapDrawable) {
            super(context);
            highlightPaint.setColor(0x88FF6C00);
        }

        /**
         * Only y is limited: a value beyond halfHeight in either direction becomes +halfHeight,
         * and x passes through unchanged.
         */
        private PointF clampPosition(float x, float y) {
            PointF pointF = new PointF(x, y);
            if (Math.abs(y) > halfHeight) {
                pointF.y = halfHeight;
            }
            return pointF;
        }

        public void schedulePositionUpdate() {
            // post queues the runnable on the view's message queue, so the saved position is
            // applied after the current callback returns rather than inside it.
            this.post(positionRunnable);
        }


        public void setSize(int w, int h) {
            width = w;
            height = h;
            // w - w / 2 rounds half the size up, so a 101px bar gives 51.
            halfWidth = w - w / 2;
            halfHeight = h - h / 2;
            schedulePositionUpdate();
        }

        public void setPositionListener(PositionListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onDragEvent(DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // startDrag passes the overlay itself as local state. Any other drag is
                    // declined, and the last point is reset so the end of that drag saves nothing.
                    if (DraggableBarOverlay.this.equals(event.getLocalState())) {
                        dragging = true;
                        invalidate();
                    } else {
                        lastX = -1;
                        lastY = -1;
                        return false;
                    }
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Each location both moves the bar and is remembered, so the final point is
                    // available when the drag ends.
                    PointF position = clampPosition(event.getX(), event.getY());
                    if (listener != null)
                        listener.onPositionChanged((int)position.x, (int)position.y);
                    lastX = position.x;
                    lastY = position.y;
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    dragging = false;
                    invalidate();

                    // The saved values are fractions of this view's size, e.g. lastX 540 on a
                    // 1080px view stores 0.5. They are read back in positionRunnable.
                    if (lastX >= 0 || lastY >= 0) {
                        PreferenceUtils.getPreferences(getContext()).edit()
                                .putFloat("PROFILE_BAR_ICON_POSITION_HORIZONTAL",
                                        lastX / getWidth())
                                .putFloat("PROFILE_BAR_ICON_POSITION_VERTICAL",
                                        lastY / getHeight())
                                .apply();
                    }
                    break;
            }

            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (dragging) {
                // The band spans the full width but uses the stored bar height, not this view's
                // height.
                highlightRect.set(0, 0, getWidth(), height);
                canvas.drawRect(highlightRect, highlightPaint);
            }
            super.onDraw(canvas);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Reapplies the saved position against the new size of the overlay.
            schedulePositionUpdate();
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public DraggableBarOverlay(Context context, RelativeLayout parentLayout, Handler eventHandler) {
        this.context = context;
        this.parentLayout = parentLayout;
        this.handler = eventHandler;
        // inflate xpad bar layout
        Activity activity = (Activity) context;
        // The context must be an Activity, because its layout inflater is used; any other Context
        // fails this cast.
        barLayout = (SizeObserverableLinearLayout) activity.getLayoutInflater().inflate(Res.layout.xpad_bar, null);
        // dragIcon is assigned further down, but this listener only runs once the bar is laid out,
        // by which time the field is set.
        barLayout.setOnSizeChangeListener(new SizeObserverableLinearLayout.OnSizeChangeListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                dragIcon.setSize(w, h);
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The bar is added before dragIcon, so dragIcon lies above it until setBarVisibility
        // brings the bar to the front.
        parentLayout.addView(barLayout, layoutParams);

        // add a layout above the entire screen
        // that will listen to drag & drop events
        dragIcon = new DragIconView(context, null);
        dragIcon.setPositionListener(positionListener);
        parentLayout.addView(dragIcon, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // a long press on the bar layout starts drag & drop
        barLayout.setOnTouchListener(new View.OnTouchListener() {
            // The detector needs the whole touch sequence to recognise a long press. That is why
            // onTouch returns true for every event, including ACTION_DOWN.
            private GestureDetector gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            startDrag();
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Message 5 is sent on every touch-down on the bar's own area, whether or not
                    // the touch later becomes a drag.
                    handler.sendEmptyMessage(5);
                }
                return true;
            }
        });

        final View profileManagerIcon = barLayout.findViewById(Res.id.profile_manager_icon);
        profileManagerIcon.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            startDrag();
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            handler.sendEmptyMessage(1);
                            return false;
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        final View touchModeIcon = barLayout.findViewById(Res.id.touch_mode_icon);
        touchModeIcon.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            startDrag();
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            // Same pattern as the profile manager icon: a confirmed tap sends
                            // message 2, and a long press drags the whole bar.
                            handler.sendEmptyMessage(2);
                            return false;
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        final View openKeyboardIcon = barLayout.findViewById(Res.id.open_keyboard_icon);
        openKeyboardIcon.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            startDrag();
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            // A confirmed tap on the keyboard icon sends message 3.
                            handler.sendEmptyMessage(3);
                            return false;
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        final View closeOverlayIcon = barLayout.findViewById(Res.id.close_overlay_icon);
        closeOverlayIcon.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            startDrag();
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            // A confirmed tap on the close icon sends message 6.
                            handler.sendEmptyMessage(6);
                            return false;
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    public void startDrag() {
        // The clip is an empty plain-text item. The drag carries no data of its own; only the
        // local state argument (this overlay) identifies it.
        ClipData data = null;
        ClipData.Item item = new ClipData.Item("");
        data = new ClipData("", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
        // startDragAndDrop is used from API level N onward, and the older startDrag below that;
        // both use a shadow drawn from the bar.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            barLayout.startDragAndDrop(data, new View.DragShadowBuilder(barLayout), this, 0x100);
        } else {
            barLayout.startDrag(data, new View.DragShadowBuilder(barLayout), this, 0x100);
        }
    }

    public View findChildView(int id) {
        return barLayout != null ? barLayout.findViewById(id) : null;
    }

    public int getBarHeight() {
        // INVISIBLE and GONE both report 0, so callers see no height while the bar is hidden.
        if (barLayout.getVisibility() == View.VISIBLE) {
            return barLayout.getHeight();
        } else {
            return 0;
        }
    }

    /**
     * Does nothing. Setup happens entirely in the constructor.
     */
    public void onAttached() {
    }

    /**
     * Removes both views from the parent and drops the handler reference. onAttached does not add
     * the views back.
     */
    public void detach() {
        parentLayout.removeView(barLayout);
        parentLayout.removeView(dragIcon);
        handler = null;
    }

    /**
     * Only the left margin is rescaled; the top margin is kept as it is.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) barLayout.getLayoutParams();

        int leftMargin = params.leftMargin;
        int currentHeight = parentLayout.getHeight();
        int currentWidth = parentLayout.getWidth();

        int newWidthPx = ResourceUtils.dpToPxRounded(barLayout.getContext(), newConfig.screenWidthDp);
        // Example: a 400px margin with the parent at 1080px and a new width of 2160px gives ratio
        // 2, so the margin becomes 800. If the parent's width is 0, the ratio is infinite (or
        // NaN), and the int cast yields Integer.MAX_VALUE, or 0 when the margin is 0.
        float ratio = (float) newWidthPx / currentWidth;

        params.leftMargin = (int) (leftMargin * ratio);
        barLayout.setLayoutParams(params);
    }

    public void setBarVisibility(int visibility) {
        barLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Raises the bar above dragIcon in the parent's drawing order, since dragIcon was
            // added after it.
            barLayout.bringToFront();
        }
    }
}
