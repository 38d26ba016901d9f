package com.galsario.remote.session.mvp.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.galsario.remote.utils.AnimationUtils2;

import app.resources4.Res;
import app.zoom.ZoomController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draggable pan icon over the remote session. A plain drag pans the view through the
 * ZoomController, a quick release flings it, and holding for one second moves the icon itself. The
 * parent must be a RelativeLayout, because the icon is placed with its margins.
 */
public class PanIconImageView extends AppCompatImageView implements View.OnTouchListener {

    public static final  String PAN_ICON_TAG                    = "PAN_ICON_IMAGEVIEW_TAG";
    public static final  String LEFT_MARGIN_TO_WIDTH_RATIO_KEY  = "LEFT_MARGIN_TO_WIDTH_RATIO";
    public static final  String TOP_MARGIN_TO_HEIGHT_RATIO_KEY  = "TOP_MARGIN_TO_HEIGHT_RATIO";
    /**
     * After the last touch the icon stays this long before it fades out.
     */
    private static final int    HIDE_DELAY_MS                   = 5000;

    private final Logger      logger = LoggerFactory.getLogger("ST-PanIconImageView");
    /* touch offset */
    private       int         touchOffsetX;
    private       int         touchOffsetY;
    private       float       lastX  = 0.0f;
    private       float       lastY  = 0.0f;
    private       float       currentX = 0.0f;
    private       float       currentY = 0.0f;

    /**
     * Set only by setVisible, so it stays true after the delayed fade hides the icon.
     */
    private       boolean     visible      = false;
    private       boolean     longPressed  = false;

    private       Runnable    longPressRunnable;
    private       Runnable    hideRunnable;
    private       ZoomController  zoomController;

    /* for screen area */
    private       float       leftMarginToWidthRatio;
    private       float       topMarginToHeightRatio;

    private       int         maxFlingVelocity;
    private       int         minFlingVelocity;
    private       ValueAnimator   flingAnimator;
    private       int         cutOutHeight = 0;
    private       boolean     cutOutDevice = false;
    /**
     * Animator value at the previous fling frame. It lets each frame pan only the step since the
     * last one.
     */
    private       float       lastAnimationValue = 0;

    private final Context          context;
    private       VelocityTracker    velocityTracker; //collect the user's velocity and decide whether this gesture is a fling

    private       int         surfaceWidth  = 0;
    private       int         surfaceHeight = 0;
    private final SharedPreferences preferences;
    private View.OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            setImageResource(hasFocus ? Res.Drawable2.ic_pan_focused :
                    Res.Drawable2.ic_pan_normal);
        }
    };

    public PanIconImageView(Context context, @NonNull SharedPreferences preferences) {
        super(context);
        this.context = context;
        this.preferences = preferences;
        // Fling thresholds are scaled to the device density, so the same swipe counts as a fling
        // on any screen.
        final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();

        // Each fling always runs from 0 to 100 over 500 ms and slows near the end. Only the start
        // velocity changes how far it pans.
        flingAnimator = ValueAnimator.ofFloat(0.0f, 100.0f).setDuration(500);
        flingAnimator.setInterpolator(new DecelerateInterpolator());

        init();
    }

    /**
     * Removing the pending hide first keeps one hide at a time and restarts the full 5 s wait.
     */
    private void scheduleHide() {
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    private float getLastRandomValue() {
        return lastAnimationValue;
    }

    private boolean isLongPressed() {
        return longPressed;
    }

    private void setIsLongPress(boolean isLongPress) {
        longPressed = isLongPress;
    }

    public boolean isCutOutDevice() {
        return cutOutDevice;
    }

    private void setLastRandomValue(float lastValue) {
        this.lastAnimationValue = lastValue;
    }

    public int getCutOutHeight() {
        return cutOutHeight;
    }

    public float getLeftMarginToWidthRatio() {
        return leftMarginToWidthRatio;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public float getTopMarginToHeightRatio() {
        return topMarginToHeightRatio;
    }

    public void init() {
        setImageResource(Res.Drawable2.ic_pan_normal);
        setOnTouchListener(this);
        setOnFocusChangeListener(focusChangeListener);
        setFocusable(true);
        // Without focus in touch mode, requestFocus on touch-down would do nothing and the focused
        // icon would never show.
        setFocusableInTouchMode(true);
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                setImageResource(Res.Drawable2.ic_pan_long_press);
                setIsLongPress(true);
            }
        };
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                AnimationUtils2.animateVisibility(PanIconImageView.this, AnimationUtils2.ViewState.STATE_HIDDEN, 1000L);
            }
        };
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The speed is in px/s. The whole fling pans 100 * velocity / 500, which is velocity / 5: 2000
     * px/s moves the view 400 px, mostly early on. zoomController must be set first.
     */
    public boolean fling(float velocityX, float velocityY) {
        // A fling that is still running is dropped, and the start value goes back to 0 so the new
        // one begins clean.
        if (flingAnimator.isRunning()) {
            flingAnimator.cancel();
            setLastRandomValue(0);
        }

        final float xCoef = velocityX * 1.0f / 500;
        final float yCoef = velocityY * 1.0f / 500;

        // Remove the old listener so only this fling's speeds drive the pan.
        flingAnimator.removeAllUpdateListeners();
        flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final Float number = (Float) animation.getAnimatedValue();
                final float diff = number - getLastRandomValue();
                setLastRandomValue(number);
                final float moveX = diff * xCoef;
                final float moveY = diff * yCoef;
                zoomController.pan(moveX, moveY);
                // restart from zero once the animation reaches its end value
                setLastRandomValue((getLastRandomValue() == 100.0f) ? 0 : number);
            }
        });
        flingAnimator.start();
        return true;
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * Showing the icon also starts the 5 s timer to fade it out. Hiding it is instant and does not
     * stop a pending fade.
     */
    public void setVisible(boolean isVisible) {
        if (isVisible) {
            setVisibility(VISIBLE);
            scheduleHide();
        } else {
            setVisibility(INVISIBLE);
        }
        visible = isVisible;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Margins use screen coordinates, which stay fixed while the icon moves. Pan steps use
        // event.getX/getY relative to the icon.
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
                        .getLayoutParams();

                // offset of the touch point from the icon's top-left corner
                touchOffsetX = x - layoutParams.leftMargin;
                touchOffsetY = y - layoutParams.topMargin;

                // The icon must not fade while a finger is on it. Holding still for 1000 ms turns
                // on drag mode.
                removeCallbacks(hideRunnable);
                postDelayed(longPressRunnable, 1000L);
                requestFocus();
                lastX = event.getX();
                lastY = event.getY();
            }
                break;

            case MotionEvent.ACTION_MOVE: {
                currentX = event.getX();
                currentY = event.getY();
                // In drag mode the icon follows the finger and the view does not pan. The margins
                // are clamped to [0, surface size - icon size].
                if (isLongPressed()) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    final int width = getSurfaceWidth();
                    final int height = getSurfaceHeight();
                    layoutParams.leftMargin = (x - touchOffsetX) >= 0 ? (x - touchOffsetX) : 0;
                    layoutParams.topMargin = (y - touchOffsetY) >= 0 ? (y - touchOffsetY) : 0;
                    if (layoutParams.leftMargin > width - v.getWidth()) {
                        layoutParams.leftMargin = width - v.getWidth();
                    }
                    if (layoutParams.topMargin > height - v.getHeight()) {
                        layoutParams.topMargin = height - v.getHeight();
                    }
                    // The position is saved as a share of the surface, so it can be put back at
                    // another surface size. setSurfaceSize must have been called with non-zero
                    // values.
                    setLeftMarginToWidthRatio(layoutParams.leftMargin * 1f / width);
                    setTopMarginToHeightRatio(layoutParams.topMargin * 1f / height);
                    v.setLayoutParams(layoutParams);

                } else if (Math.abs(currentX - lastX) > 5f
                        || Math.abs(currentY - lastY) > 5f) {
                    removeCallbacks(longPressRunnable);
                    zoomController.pan(currentX - lastX, currentY - lastY);
                }

                // Updated on every move, even ignored ones, so each pan step is the change since
                // the last event.
                lastX = currentX;
                lastY = currentY;
            }

                break;

            case MotionEvent.ACTION_UP: {
                if (!isLongPressed()) {
                    VelocityTracker tracker = velocityTracker;
                    int pointerId = event.getPointerId(0);
                    // px per second, capped at the device maximum. A fling starts if either axis
                    // goes over the minimum.
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocityY = tracker.getYVelocity(pointerId);
                    float velocityX = tracker.getXVelocity(pointerId);
                    if ((Math.abs(velocityY) > minFlingVelocity)
                            || (Math.abs(velocityX) > minFlingVelocity)) {
                        fling(velocityX, velocityY);
                    }
                }

                ((ImageView) v).setImageResource(Res.Drawable2.ic_pan_normal);
                removeCallbacks(longPressRunnable);
                scheduleHide();
                setIsLongPress(false);
                // Focus goes back to the parent so key input leaves the icon after the gesture.
                clearFocus();
                if (getParent() != null) {
                    ((View) getParent()).requestFocus();
                }
            }
                break;

            case MotionEvent.ACTION_CANCEL:
                ((ImageView) v).setImageResource(Res.Drawable2.ic_pan_normal);
                removeCallbacks(longPressRunnable);
                scheduleHide();
                setIsLongPress(false);
                break;
        }

        // Every event is consumed so touches on the icon never reach the session view below.
        return true;
    }

    public void setCutOutHeight(int cutOutHeight) {
        this.cutOutHeight = cutOutHeight;
    }

    public void setIsCutOutDevice(boolean cutOutDevice) {
        this.cutOutDevice = cutOutDevice;
    }

    /**
     * Every call also writes SharedPreferences, once for each drag move.
     */
    public void setLeftMarginToWidthRatio(float leftMarginToWidthRatio) {
        this.leftMarginToWidthRatio = leftMarginToWidthRatio;
        preferences.edit().putFloat(LEFT_MARGIN_TO_WIDTH_RATIO_KEY, leftMarginToWidthRatio).
                apply();
    }

    public void setTopMarginToHeightRatio(float topMarginToHeightRatio) {
        this.topMarginToHeightRatio = topMarginToHeightRatio;
        preferences.edit().putFloat(TOP_MARGIN_TO_HEIGHT_RATIO_KEY, topMarginToHeightRatio).
                apply();
    }

    public void setZoomControl(ZoomController zoomController) {
        this.zoomController = zoomController;
    }

}
