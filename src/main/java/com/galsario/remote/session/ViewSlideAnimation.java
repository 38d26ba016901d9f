/*
 * Slides a view with a 300 ms TranslateAnimation and then moves it there for real. When the
 * animation ends, the listener clears it and lays out the target shifted by the integer toX and
 * toY deltas. This way the view stays at the new position instead of returning to its old bounds.
 * start() runs the animation on the target itself.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewSlideAnimation extends TranslateAnimation {

    private View target;
    /**
     * Integer copies of toX and toY, added to the view's bounds at the end. The cast drops any
     * fraction, so 12.7 becomes 12.
     */
    private int offsetX, offsetY;

    private AnimationListener endListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The new bounds keep the current width and height and add the offsets to the current
            // left and top. For example, a 100-pixel-wide view at left 0 with toX 200 ends
            // spanning 200 to 300.
            int fromX = target.getLeft() + offsetX;
            int fromY = target.getTop() + offsetY;
            int width = target.getWidth();
            int height = target.getHeight();

            // Removes the finished animation from the target before its bounds are changed.
            target.clearAnimation();
            target.layout(fromX, fromY, fromX + width, fromY + height);
        }
    };

    public ViewSlideAnimation(View target, float fromX, float toX, float fromY, float toY) {
        super(fromX, toX, fromY, toY);
        this.target = target;
        this.offsetX = (int) toX;
        this.offsetY = (int) toY;

        setAnimationListener(endListener);
        setDuration(300);
    }

    /**
     * This constructor sets no target and no end listener. start() and the end handling depend on
     * the target set by the five-argument constructor.
     */
    public ViewSlideAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts by handing this animation to the target view rather than starting it directly.
     */
    @Override
    public void start() {
        target.startAnimation(this);
    }
}
