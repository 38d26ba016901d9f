/*
 * Fades a view in or out with an AlphaAnimation and keeps its visibility in step with the fade. A
 * show makes the view VISIBLE as the animation starts, and a hide makes it INVISIBLE when it ends.
 * The listener then clears the animation, so the view's own visibility decides what is drawn, not
 * the retained end alpha.
 */
package com.galsario.remote.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnimationUtils2 {
    private static final Logger logger = LoggerFactory.getLogger("ST-AnimationUtils");
    public enum ViewState {
        STATE_SHOW, STATE_HIDDEN
    }
    public static void animateVisibility(final View view, final ViewState state, long duration) {
        float fromAlpha, toAlpha;
        if (state == ViewState.STATE_SHOW) {
            fromAlpha = 0.0f;
            toAlpha = 1.0f;
        }
        else if (state == ViewState.STATE_HIDDEN) {
            fromAlpha = 1.0f;
            toAlpha = 0.0f;
        }
        else {
            // Only a null state reaches this branch, since the enum has two values; both alphas
            // stay 0 and the listener changes no visibility.
            fromAlpha = 0.0f;
            toAlpha = 0.0f;
        }
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        // The end alpha is held only until clearAnimation runs in onAnimationEnd.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (state == ViewState.STATE_SHOW) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (state == ViewState.STATE_HIDDEN) {
                    view.setVisibility(View.INVISIBLE);
                }
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

}
