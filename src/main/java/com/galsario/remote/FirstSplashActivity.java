/*
 * Plays a splash animation and closes itself when it ends. onStart posts the animation start 600
 * ms later, onStop cancels a start that has not run yet, and the listener hides the splash view
 * and finishes when the animation ends. If starting throws, the view is hidden and the activity
 * finishes at once.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirstSplashActivity extends BaseActivity {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");

    private Animation splashAnimation;
    /**
     * Created with no looper argument, so it posts to the thread that builds the activity.
     */
    private final Handler handler = new Handler();

    /**
     * Returns null for a null activity, so callers must check the result.
     */
    public static Intent createIntent(Activity activity) {
        if (activity == null) {
            return null;
        }
        return new Intent(activity, FirstSplashActivity.class);
    }

    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            finishSplash();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private final Runnable startAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // The animation is loaded in onCreate, so it exists by the time this delayed start
                // runs.
                findViewById(AppResources.Id.splashView).startAnimation(splashAnimation);
            } catch (Exception e) {
                LOG.warn("Can not start animation, jump directly\n", e);
                finishSplash();
            }
        }
    };

    private void finishSplash() {
        LOG.trace("");
        try {
            // Hiding is best effort; finish still runs if the lookup throws.
            findViewById(AppResources.Id.splashView).setVisibility(View.GONE);
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.trace("");

        setContentView(AppResources.Layout2.splashLayout);

        splashAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AppResources.AnimRes.splashAnim);
        splashAnimation.setAnimationListener(animationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LOG.trace("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart schedules a fresh delayed start.
        LOG.trace("");

        // Start the splash animation after a short delay
        handler.postDelayed(startAnimationRunnable, 600);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOG.trace("");

        // Drops a start still waiting, so an activity stopped within 600 ms does not begin
        // animating; an animation already running is not stopped.
        handler.removeCallbacks(startAnimationRunnable);
    }
}
