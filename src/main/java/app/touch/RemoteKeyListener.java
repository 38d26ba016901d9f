/*
 * Key listener that handles keys before the inherited delegate. Mapped shortcuts become calls on
 * an action handler, left Ctrl can be sent to the session as a Windows key, and back or menu keys
 * from a mouse are swallowed. Keys that match none of these go to the delegate. The three setters
 * only affect key events that arrive after they are called.
 */
package app.touch;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.session.KeyShortcutMapper;
import com.galsario.remote.session.input.MotionEventUtils;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.key.KeyData;
import com.galsario.remote.utils.DeviceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes shortcut keys and the left Ctrl remapping before passing keys on
 */
public class RemoteKeyListener extends DelegatingKeyListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-View");

    /**
     * Receives only the remapped Windows key events; this class sends no other keys to it.
     */
    private final SessionInputListener inputSink;
    private ActionHandler actionHandler;
    /**
     * Left Ctrl is remapped only when ctrlEnabled and keyModeEnabled are both true.
     */
    private boolean ctrlEnabled;
    private boolean keyModeEnabled;

    public RemoteKeyListener(View.OnKeyListener delegate, SessionInputListener sink) {
        super(delegate);
        this.inputSink = sink;
    }

    public void setCtrlEnabled(boolean value) {
        this.ctrlEnabled = value;
    }

    public void setActionHandler(ActionHandler value) {
        this.actionHandler = value;
    }

    public void setKeyModeEnabled(boolean enable) {
        keyModeEnabled = enable;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Shortcuts are checked only while an action handler is set; without one, the raw key code
        // is used throughout.
        if (actionHandler != null) {
            // keyCode is overwritten with the mapped code, so the Ctrl check, the mouse check and
            // the delegate all see the mapped value while a handler is set.
            keyCode = KeyShortcutMapper.mapShortcut(keyCode, event);
            switch (keyCode) {
                case KeyShortcutMapper.SHORTCUT_DPAD_RIGHT:
                    // Right and left shortcuts pass only a state, true for right and false for
                    // left, together with a null action.
                    actionHandler.onAction(null, true);
                    return true;

                case KeyShortcutMapper.SHORTCUT_DPAD_LEFT:
                    actionHandler.onAction(null, false);
                    return true;

                // Digit shortcuts pass their number, 1 to 9, as the action with a null state. The
                // handler's return value is ignored and the key is consumed.
                case KeyShortcutMapper.SHORTCUT_DIGIT_1:
                    actionHandler.onAction(1, null);
                    return true;

                case KeyShortcutMapper.SHORTCUT_DIGIT_2:
                    actionHandler.onAction(2, null);
                    return true;

                case KeyShortcutMapper.SHORTCUT_DIGIT_3:
                    actionHandler.onAction(3, null);
                    return true;

                case KeyShortcutMapper.SHORTCUT_DIGIT_4:
                    actionHandler.onAction(4, null);
                    return true;

                case KeyShortcutMapper.SHORTCUT_DIGIT_5:
                    actionHandler.onAction(5, null);
                    return true;

                case KeyShortcutMapper.SHORTCUT_DIGIT_6:
                    actionHandler.onAction(6, null);
                    return true;

                case KeyShortcutMapper.SHORTCUT_DIGIT_7:
                    actionHandler.onAction(7, null);
                    return true;

                case KeyShortcutMapper.SHORTCUT_DIGIT_8:
                    actionHandler.onAction(8, null);
                    return true;

                case KeyShortcutMapper.SHORTCUT_DIGIT_9:
                    actionHandler.onAction(9, null);
                    return true;

                // Codes that are not shortcuts fall through to the remap and mouse checks.
                default:
                    break;
            }
        }

        // Send left Ctrl as the Windows key when the device supports it and both options are on
        if (DeviceUtils.isKeyRemapSupported(v.getContext())) {
            // If the device lacks remap support or either option is off, left Ctrl falls through
            // to the delegate unchanged.
            if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT && ctrlEnabled) {
                if (keyModeEnabled) {
                    // The new event keeps only the original action (down or up) and the new key
                    // code. Time, repeat count and meta state from the original are not copied.
                    KeyEvent newEvent = new KeyEvent(event.getAction(), KeyEvent.KEYCODE_WINDOW);
                    KeyData key = new KeyData.Builder(newEvent, false).build();
                    inputSink.onKeyEvent(key);
                    return true;
                }

            }
        }

        // Back and menu keys from a mouse are consumed here
        if (MotionEventUtils.hasSourceBits(event.getSource(), InputDevice.SOURCE_MOUSE)) {
            // Back and menu from a mouse source are consumed here and never reach the delegate.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU:
                    return true;
            }
        }

        // All other keys go to the delegate, which returns false when none is set.
        return super.onKey(v, keyCode, event);
    }

    /**
     * Callback for shortcut keys; in every call from onKey exactly one of the two arguments is
     * non-null.
     */
    public interface ActionHandler {
        /**
         * @param action action code, or null
         * @param state  key state, or null
         */
        boolean onAction(Integer action, Boolean state);
    }
}
