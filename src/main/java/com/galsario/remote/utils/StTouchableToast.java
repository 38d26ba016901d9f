/*
 * View shown as a timed overlay. show adds it to the parent with the stored layout params, plays
 * the enter animation and schedules the timed dismiss. dismiss removes it, plays the exit
 * animation and notifies the listener. setParentView must be called before show, cancelDismiss or
 * any dismiss, and setView supplies the content.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Toast-like {@link View} that is added to a parent view and removed again
 * after the configured duration.
 */
public class StTouchableToast extends FrameLayout {

    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    private int duration;
    private int enterAnimation;
    private int exitAnimation;
    /**
     * Package-visible and null until setParentView; show and dismiss both dereference it.
     */
    ViewGroup parentView;

    /**
     * Handed to the parent in show and never applied to this view directly.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private Timer dismissTimer;
    private OnToastDismissListener dismissListener;

    public interface OnToastDismissListener {
        void onDismiss();
    }

    public StTouchableToast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public StTouchableToast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public StTouchableToast(Context context) {
        super(context);
    }

    public void setOnToastDismissListener(OnToastDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setParentView(ViewGroup parent) {
        this.parentView = parent;
    }

    public void setAnimation(int enter, int exit) {
        this.enterAnimation = enter;
        this.exitAnimation = exit;
    }

    /**
     * Each call starts a new Timer, whose task posts the dismiss to this view's UI thread. A
     * negative duration makes Timer.schedule throw.
     */
    private void scheduleDismiss() {
        dismissTimer = new Timer();
        TimerTask dismiss = new TimerTask() {
            public void run() {
                post(StTouchableToast.this::dismiss);
            }
        };
        dismissTimer.schedule(dismiss, duration);
    }

    public void cancelDismiss() {
        // Dismisses right away, then cancels the Timer so a dismiss that has not yet fired is
        // dropped.
        dismiss();
        if (dismissTimer != null)
            dismissTimer.cancel();
    }

    final void dismiss() {
        parentView.removeView(this);
        if (exitAnimation > 0) {
            Animation animation = AnimationUtils.loadAnimation(parentView.getContext(), exitAnimation);
            this.startAnimation(animation);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Overloads rather than overrides View.setLayoutParams because its parameter type is narrower,
     * so it only records the params used by show.
     */
    public void setLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void setView(View view) {
        // Adds a child on every call, so repeated calls stack views rather than replace one.
        this.addView(view);
    }

    public void show() {
        parentView.addView(this, layoutParams);
        // Resource ids are positive, so 0, the default, means no animation.
        if (enterAnimation > 0) {
            Animation animation = AnimationUtils.loadAnimation(parentView.getContext(), enterAnimation);
            this.startAnimation(animation);
        }
        scheduleDismiss();
    }

}
