/*
 * Collects key, motion and soft-keyboard input for a remote session and passes it to one session
 * input listener. Hardware keys go straight to dispatchKeyEvent ahead of the IME unless they came
 * from the soft keyboard or a keyboard preference reports size zero. Gamepad handling is wrapped
 * around key and generic-motion listeners when preference 20 or the xpad feature is on.
 * setSoftkeyboard must be called before the system asks this view for an input connection.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.keyboard.KeyboardInputHandler;
import app.zoom.ZoomController;
import com.galsario.remote.AppComponent;
import com.galsario.remote.RemotePreferences;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.session.gesture.GestureOverlay;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.joystick.AlternateJoystickMapper;
import com.galsario.remote.session.input.joystick.JoystickMapper;
import session.control.SessionControl;

/**
 * Remote input View
 */

public class RemoteInputView extends RelativeLayout {
    private final SessionInputListener inputHandler;
    private final JoystickMapper joystickHandler;
    private final GestureOverlay gesturePad;

    /**
     * Optional; while null, only the soft-keyboard flag decides whether a key takes the normal
     * pre-IME path.
     */
    private SessionControl keyboardPreference;
    private KeyboardInputHandler softkeyboard;
    private final RemotePreferences settings;

    public RemoteInputView(Context context, int serverType, @NonNull ZoomController zoomController, SessionInputListener inputListener) {
        super(context);
        settings = AppComponent.AppComponentLocator.find(context.getApplicationContext()).registerPrefListener(null);
        inputHandler = inputListener;
        joystickHandler = new AlternateJoystickMapper();
        // The gesture overlay gets this view and the same input listener, so gestures and keys end
        // up at the same place.
        gesturePad = new GestureOverlay(this, serverType, zoomController, inputHandler);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Example: a hardware key with no preference set skips the IME and goes to
        // dispatchKeyEvent; a key flagged FLAG_SOFT_KEYBOARD, or any key while the preference size
        // is 0, takes the normal path.
        if ((keyboardPreference != null && keyboardPreference.getSize() == 0) || (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) != 0) {
            return super.dispatchKeyEventPreIme(event);
        } else {
            return dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @NonNull
    public GestureOverlay getGesturePad() {
        return gesturePad;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Relies on setSoftkeyboard having been called; with no handler set this call throws.
        return softkeyboard.createInputConnection(this, outAttrs, inputHandler);
    }

    public void setKeyboardPreference(SessionControl preference) {
        keyboardPreference = preference;
    }

    // Preference 20 or the xpad (gamepad) feature enables joystick handling
    @Override
    public void setOnGenericMotionListener(OnGenericMotionListener l) {
        // The condition is checked only when a listener is set, so a later change to the
        // preference or feature leaves an existing listener as it is; unboxing throws if the
        // setting holds null.
        if ((Boolean) settings.get(20) || FeatureViewModel.getInstance().getFeatureSet().isXpadEnabled())
            super.setOnGenericMotionListener(joystickHandler.wrapGenericMotion(l, inputHandler));
        else
            super.setOnGenericMotionListener(l);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        // Same rule as for generic motion, so keys and sticks are wrapped or left alone together
        // at the time each listener is set.
        if ((Boolean) settings.get(20) || FeatureViewModel.getInstance().getFeatureSet().isXpadEnabled())
            super.setOnKeyListener(joystickHandler.wrapKey(l, inputHandler));
        else
            super.setOnKeyListener(l);
    }

    public void setSoftkeyboard(KeyboardInputHandler softkeyboard) {
        this.softkeyboard = softkeyboard;
    }
}
