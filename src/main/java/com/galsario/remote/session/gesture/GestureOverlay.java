/*
 * Owns a plain full-size view inside a container and decides how touches on it are handled. The
 * setters only record options and return this for chaining; nothing changes until apply() builds a
 * TouchListenerBuilderImpl from all of them. When that builder differs from the one already
 * installed, apply creates a new touch listener, chains it with a stylus motion listener on the
 * overlay view, and reports the resulting mode to the ServerTypeListener. Touches arriving at
 * other views can be routed in through getTouchListener.
 */
package com.galsario.remote.session.gesture;

import app.touch.ChainedTouchListener;
import app.touch.MotionListeners;
import app.touch.StylusMotionListener;
import app.touch.TouchListenerBuilderImpl;
import app.touch.TouchModes;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.zoom.ZoomController;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.utils.ObjectsExt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GestureOverlay {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    /**
     * Callback on state changed
     */
    public interface ServerTypeListener {
        /**
         * Notify changed
         */
        void onServerTypeChanged(int st);
    }

    private final ZoomController controller;
    private final SessionInputListener inputSender;

    /**
     * Created once and chained after each newly built touch listener, so stylus handling survives
     * every apply.
     */
    private final MotionListeners.TouchAndMotionListener motionListener;
    private final Context context;
    /**
     * Receives every touch this class handles, whether it lands directly or is forwarded by
     * touchListener.
     */
    private final View overlayView;
    private TouchModes.ToggleCallback modeListener;

    private boolean annotation;
    private boolean aspectRatio;
    private boolean mouseMode;
    private boolean touchEnabled = false;
    private boolean noControl = false;
    private boolean oneFingerPan;
    private boolean remotePinch = false;
    private boolean viewOnly;

    private int serverType;

    private ServerTypeListener listener;

    /**
     * The last builder whose listener was installed; apply compares against it to skip rebuilding
     * when no option changed.
     */
    private TouchListenerBuilderImpl touchProcessor;

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Forwards the event to the overlay view and always reports it consumed, so the view
            // using this listener never handles it itself.
            overlayView.dispatchTouchEvent(motionEvent);
            return true;
        }
    };

    public GestureOverlay(RelativeLayout containerLayout, int stype, @NonNull ZoomController controller, SessionInputListener inputSender) {
        this.controller = controller;
        this.context = containerLayout.getContext();
        this.overlayView = new View(context);
        this.inputSender = inputSender;

        this.motionListener = new StylusMotionListener(inputSender,controller);

        // Added at index 0 with match-parent size, so it is drawn beneath the container's other
        // children.
        containerLayout.addView(overlayView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The first apply runs here, before any ServerTypeListener can be set, so the initial mode
        // is not reported.
        setServerType(stype).apply();
    }

    /**
     * Set to annotation mode or not
     *
     * @param ann true:annotation false:none_annotation
     * @return {@link GestureOverlay}
     */
    public GestureOverlay setAnnotation(boolean ann) {
        if (this.annotation != ann) {
            LOG.trace("annotation:{}", ann);
            this.annotation = ann;
        }
        return this;
    }

    /**
     * Apply touch settings
     */
    public void apply() {
        // A fresh builder carries every current option; calling the setters alone changes no
        // behaviour.
        TouchListenerBuilderImpl tpc = new TouchListenerBuilderImpl()
                .setMultiTouch(touchEnabled)
                .setNoControl(noControl)
                .setOneFingerPan(oneFingerPan)
                .setRemotePinch(remotePinch)
                .setServerType(serverType)
                .setMouseMode(mouseMode)
                .setTouchSink(controller)
                .setInputHandler(inputSender)
                .setAr(aspectRatio)
                .setGestureListener(modeListener)
                .setViewOnly(viewOnly)
                .setAnnotation(annotation);

        // If the options are unchanged, the installed listener stays and no notification is sent.
        // Changing any option and then calling apply replaces the listener.
        if (!ObjectsExt.nullSafeEquals(tpc, touchProcessor)) {
            touchProcessor = tpc;
            TouchModes.TouchModeConfig config = tpc.createTouchListener(context);
            overlayView.setOnTouchListener(new ChainedTouchListener(config.listener,motionListener));
            if (listener != null) {
                // Reports the mode from the created config, which comes from the builder and not
                // directly from serverType.
                listener.onServerTypeChanged(config.mode);
            }
        }
    }

    public GestureOverlay setAspectRatio(boolean isAr) {
        if (this.aspectRatio != isAr) {
            LOG.trace("isAr:{}", isAr);
            this.aspectRatio = isAr;
        }
        return this;
    }

    /**
     * Give this to another view so its touches are handled as if they hit the overlay.
     */
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * Set mouse mode
     *
     * @param enabled true:mouse mode; false:touch mode
     * @return {@link GestureOverlay}
     */
    public GestureOverlay setMouseMode(boolean enabled) {
        if (this.mouseMode != enabled) {
            LOG.trace("mouseMode:{}", enabled);
            this.mouseMode = enabled;
        }
        return this;
    }

    public GestureOverlay setTouchEnabled(boolean isEnable) {
        if (this.touchEnabled != isEnable) {
            // Stored only; it reaches setMultiTouch on the next apply.
            this.touchEnabled = isEnable;
        }
        return this;
    }

    /**
     * Set no control mode
     *
     * @param b true:no control; false:control
     * @return {@link GestureOverlay}
     */
    public GestureOverlay setNoControl(boolean b) {
        if (this.noControl != b) {
            LOG.trace("noControl:{}", b);
            this.noControl = b;
        }
        return this;
    }

    /**
     * Set one finger pan
     *
     * @param b true:enable; false:disable
     * @return {@link GestureOverlay}
     */
    public GestureOverlay setOneFingerPan(boolean b) {
        if (this.oneFingerPan != b) {
            LOG.trace("oneFingerPan:{}", b);
            this.oneFingerPan = b;
        }
        return this;
    }

    /**
     * Set remote pinch
     *
     * @param remotePinch true:remote pinch, false:local pinch
     * @return {@link GestureOverlay}
     */
    public GestureOverlay setRemotePinch(boolean remotePinch) {
        if (this.remotePinch != remotePinch) {
            LOG.trace("remotePinch:{}", remotePinch);
            this.remotePinch = remotePinch;
        }
        return this;
    }

    /**
     * Set Server Type
     *
     * @return {@link GestureOverlay}
     */
    public GestureOverlay setServerType(int serverType) {
        if (this.serverType != serverType) {
            LOG.trace("serverType:{}", serverType);
            this.serverType = serverType;
        }
        return this;
    }

    public void setListener(GestureOverlay.ServerTypeListener l) {
        this.listener = l;
    }

    public void setMargin(int pos, int size) {
        // New params are made on each call, so a margin from an earlier call is dropped. For
        // example, setMargin(Gravity.TOP, 120) leaves only a 120 px top margin.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Positions other than TOP and BOTTOM get no margin, which returns the overlay to full
        // size.
        switch (pos) {
            case Gravity.TOP:
                rlp.topMargin = size;
                break;
            case Gravity.BOTTOM:
                rlp.bottomMargin = size;
                break;
        }
        overlayView.setLayoutParams(rlp);
    }

    public GestureOverlay setModeListener(TouchModes.ToggleCallback listener) {
        // Compared by reference. Like the other options, the new callback only takes effect on the
        // next apply.
        if (this.modeListener != listener) {
            this.modeListener = listener;
        }
        return this;
    }

    /**
     * Set view only mode
     *
     * @param b true:view only
     * @return {@link GestureOverlay}
     */
    public GestureOverlay setViewOnly(boolean b) {
        if (this.viewOnly != b) {
            LOG.trace("viewonly:{}", b);
            this.viewOnly = b;
        }
        return this;
    }
}
