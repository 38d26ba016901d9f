/*
 * Collects touch-mode settings through chained setters and, in createTouchListener, turns them
 * into a TouchModeConfig holding a mode number and the listener or handler that will receive
 * touches. The flags are checked in a fixed priority: ar, then annotation, then mouseMode, then
 * multiTouch without oneFingerPan, and otherwise a standard gesture mode. Setter order does not
 * matter; only the field values at the moment of the call count, and the same builder can be
 * called again for a fresh config. equals and hashCode cover the same twelve fields.
 */
package app.touch;

import android.content.Context;

import androidx.annotation.NonNull;

import app.zoom.ZoomController;

import com.galsario.remote.session.gesture.AnnotationGestureListener;
import com.galsario.remote.session.gesture.MetroGestureListener;
import com.galsario.remote.session.gesture.StandardGestureHandler;
import com.galsario.remote.session.gesture.TouchModeGestureListener;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.utils.gesture.GestureTouchHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TouchListenerBuilderImpl implements TouchModes {
    private final Logger log = LoggerFactory.getLogger("ST-Touch");

    /**
     * Read only by the standard branch, where it is passed to StandardGestureHandler.
     */
    private int serverType;
    private boolean multiTouch = false;
    /**
     * Starts true, so unless setNoControl(false) is called the mouse, multi-touch and standard
     * branches all pick mode 2.
     */
    private boolean noControl = true;
    private boolean oneFingerPan;
    /**
     * Read only by the multi-touch branch, where it is passed to MetroGestureListener.
     */
    private boolean remotePinch;
    private ZoomController touchSink;
    private boolean mouseMode;
    private SessionInputListener inputHandler;
    private boolean viewOnly;
    private boolean annotation;
    private boolean ar;

    /**
     * Used only by the ar branch, which passes it to TouchModeGestureListener; the other modes
     * ignore it.
     */
    private ToggleCallback gestureListener;

    @Override
    @NonNull
    public TouchModeConfig createTouchListener(Context context) {
        // SLF4J formats the placeholder only when trace logging is enabled, so toString runs only
        // then; its text leaves out touchSink, inputHandler and gestureListener.
        log.trace("config:{}", this);

        final TouchModeConfig config;
        // ar takes precedence over every other flag, so with ar and annotation both set the
        // annotation branch is never reached; both branches ignore viewOnly and noControl and
        // always yield modes 4 and 5.
        if (ar) {
            final GestureTouchHandler touchHandler = new GestureTouchHandler(context);
            // Long press and scroll are off and fling is on, as in the annotation branch; only the
            // standard branch enables long press.
            touchHandler.setLongPressEnabled(false);
            touchHandler.setScrollEnabled(false);
            touchHandler.setFlingEnabled(true);

            final TouchModeGestureListener listener = new TouchModeGestureListener(
                    context,
                    touchSink,
                    inputHandler,
                    gestureListener);
            listener.setupDetector(touchHandler);

            // The config keeps only the handler; after setupDetector this method holds no other
            // reference to the listener.
            config = new TouchModeConfig(4, touchHandler);
        } else if (annotation) {
            final GestureTouchHandler touchHandler = new GestureTouchHandler(context);
            touchHandler.setLongPressEnabled(false);
            touchHandler.setScrollEnabled(false);
            touchHandler.setFlingEnabled(true);

            final AnnotationGestureListener listener = new AnnotationGestureListener(
                    touchSink,
                    inputHandler);
            listener.setupDetector(touchHandler);

            config = new TouchModeConfig(5, touchHandler);
        } else if (mouseMode) {
            // No listener is built, so the config carries null. Example: mouseMode true, viewOnly
            // false and noControl left at its default true give mode 2; only viewOnly false with
            // noControl set to false gives 3.
            config = new TouchModeConfig((viewOnly || noControl) ? 2 : 3, null);
        } else if (multiTouch && !oneFingerPan) {
            // No GestureTouchHandler here: the MetroGestureListener is wrapped in a
            // HotkeyTouchListener, which also receives touchSink, and that wrapper becomes the
            // config's listener.
            config = new TouchModeConfig(
                    (viewOnly || noControl) ? 2 : 1,
                    new HotkeyTouchListener(
                            new MetroGestureListener(
                                    context,
                                    touchSink,
                                    remotePinch,
                                    inputHandler),
                            touchSink));
        } else {
            final GestureTouchHandler touchHandler = new GestureTouchHandler(context);
            touchHandler.setLongPressEnabled(true);
            touchHandler.setScrollEnabled(false);
            touchHandler.setFlingEnabled(true);

            final StandardGestureHandler listener = new StandardGestureHandler(
                    context,
                    serverType,
                    oneFingerPan,
                    touchSink,
                    inputHandler
            );
            listener.setupDetector(touchHandler);
            // Example: multiTouch true with oneFingerPan true lands here; viewOnly false and
            // noControl false then give mode 0, any other combination mode 2.
            config = new TouchModeConfig((viewOnly || noControl) ? 2 : 0, touchHandler);
        }
        return config;
    }

    /**
     * Each setter stores its value and returns this, so calls can be chained before
     * createTouchListener.
     */
    public TouchListenerBuilderImpl setAnnotation(boolean annotation) {
        this.annotation = annotation;
        return this;
    }

    public TouchListenerBuilderImpl setAr(boolean ar) {
        this.ar = ar;
        return this;
    }

    public TouchListenerBuilderImpl setInputHandler(SessionInputListener inputHandler) {
        this.inputHandler = inputHandler;
        return this;
    }

    public TouchListenerBuilderImpl setMouseMode(boolean mouseMode) {
        this.mouseMode = mouseMode;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TouchListenerBuilderImpl that = (TouchListenerBuilderImpl) o;
        // Compares the same twelve fields that hashCode hashes, so equal builders hash alike;
        // because the setters change those fields, a builder changed while held as a key in a
        // hash-based collection would no longer be found there.
        return serverType == that.serverType &&
                multiTouch == that.multiTouch &&
                noControl == that.noControl &&
                oneFingerPan == that.oneFingerPan &&
                remotePinch == that.remotePinch &&
                mouseMode == that.mouseMode &&
                viewOnly == that.viewOnly &&
                annotation == that.annotation &&
                ar == that.ar &&
                ObjectsExt.nullSafeEquals(inputHandler, that.inputHandler) &&
                ObjectsExt.nullSafeEquals(gestureListener, that.gestureListener) &&
                ObjectsExt.nullSafeEquals(touchSink, that.touchSink);
    }

    public TouchListenerBuilderImpl setMultiTouch(boolean multiTouch) {
        this.multiTouch = multiTouch;
        return this;
    }

    public TouchListenerBuilderImpl setNoControl(boolean noControl) {
        this.noControl = noControl;
        return this;
    }

    public TouchListenerBuilderImpl setOneFingerPan(boolean oneFingerPan) {
        this.oneFingerPan = oneFingerPan;
        return this;
    }

    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(serverType, multiTouch, noControl, oneFingerPan, remotePinch, touchSink, mouseMode, inputHandler, viewOnly, annotation, ar, gestureListener);
    }

    public TouchListenerBuilderImpl setRemotePinch(boolean remotePinch) {
        this.remotePinch = remotePinch;
        return this;
    }

    public TouchListenerBuilderImpl setServerType(int serverType) {
        this.serverType = serverType;
        return this;
    }

    public TouchListenerBuilderImpl setGestureListener(ToggleCallback gestureListener) {
        this.gestureListener = gestureListener;
        return this;
    }

    public TouchListenerBuilderImpl setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;
        return this;
    }

    public TouchListenerBuilderImpl setTouchSink(ZoomController touchSink) {
        this.touchSink = touchSink;
        return this;
    }

    @Override
    public String toString() {
        return "TouchListenerBuilderImpl{" +
                ", serverType=" + serverType +
                ", multiTouch=" + multiTouch +
                ", noControl=" + noControl +
                ", oneFingerPan=" + oneFingerPan +
                ", remotePinch=" + remotePinch +
                ", mouseMode=" + mouseMode +
                ", viewonly=" + viewOnly +
                ", annotation=" + annotation +
                ", ar=" + ar +
                '}';
    }
}
