/*
 * Routes soft-keyboard (IME) input for a remote session: typed characters, modified keys and raw
 * key events go to a KeyboardInputHandlerImpl model, which init binds to a frame buffer code and
 * the session input listener. The view records the keyboard size reported through onSizeChanged
 * and treats a positive height as "shown". createInputConnection rewrites the focused editor's
 * EditorInfo and then builds either a legacy composing connection or a text-mode connection,
 * depending on callback.getSize(). init must run before createInputConnection, because callback
 * stays null until then. canAnchor and isAnchored hide or show the system soft input and always
 * return false.
 */
package com.galsario.remote.keyboard.mvp.view.impl;

import android.content.Context;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.hotkey.ComposingInputConnection;
import com.galsario.remote.hotkey.LegacyComposingInputConnection;
import com.galsario.remote.hotkey.TextModeInputConnection;
import com.galsario.remote.keyboard.mvp.model.impl.KeyboardInputHandlerImpl;
import com.galsario.remote.session.input.SessionInputListener;

import model.KeyboardInputHandler;
import session.control.SessionControl;
import session.control.SessionListener;
import app.keyboard.KeyboardInputHandler.SizeListener;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImeKeyboardView implements app.keyboard.KeyboardInputHandler, ComposingInputConnection.KeyInterceptor, SizeListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Keyboard");

    private int height;
    private int width;
    /**
     * Fixed to NORMAL, so every EditorInfo starts from TYPE_CLASS_TEXT and the per-IME flag lookup
     * in getInputTypeFlags always runs.
     */
    private final ImeKeyboardType keyboardType = ImeKeyboardType.KEYBOARD_TYPE_NORMAL;

    private SessionControl callback;
    /**
     * init casts this field to KeyboardInputHandlerImpl, so it must keep that concrete type.
     */
    private final KeyboardInputHandler keyboardModel = new KeyboardInputHandlerImpl();

    private final SessionInputListener sessionInput;

    public ImeKeyboardView(SessionInputListener sessionInput) {
        this.sessionInput = sessionInput;
    }

    @Override
    public boolean handleChar(char keyChar) {
        return keyboardModel.typeChar(keyChar);
    }


    @Override
    public boolean handleKey(int keyCode, int modifier) {
        return keyboardModel.sendModifiedKey(keyCode, modifier);
    }

    @Override
    public void onSizeChanged(int suggestedWidth, int suggestedHeight) {
        // Width and height are stored unchecked; height alone decides isShown and whether
        // getOffset returns a point.
        width = suggestedWidth;
        height = suggestedHeight;
    }

    @Override
    public void init(Context context, int frameBufferCode, SessionControl callback) {
        this.callback = callback;
        ((KeyboardInputHandlerImpl) keyboardModel).init(frameBufferCode, sessionInput);
    }

    @Override
    public void attach(Context context) {
        keyboardModel.clearKeys();
    }

    @Override
    public void loadKeys(List<Keyboard.Key> keys, SessionListener listener) {
        keyboardModel.setKeys(keys, listener);
    }

    @Override
    public boolean isShown() {
        // Before any onSizeChanged call, height is 0 and the keyboard counts as hidden; a zero or
        // negative height reported later hides it again.
        return height > 0;
    }

    @Override
    public Point getOffset() {
        // Callers must handle null. For example, after onSizeChanged(1080, 600) this returns
        // Point(1080, 600), and after onSizeChanged(1080, 0) it returns null.
        return isShown() ? new Point(width, height) : null;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return keyboardModel.onKey(v, keyCode, event);
    }

    @Override
    public boolean canAnchor(@NonNull View view) {
        LOG.trace("");
        // Failures from the input method manager are only logged, and the method returns false
        // whether or not hiding worked.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            try {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                LOG.error("hideSoftInputFromWindow Exception:\n", e);
            }
        }
        return false;
    }

    @Override
    public boolean isAnchored(@NonNull View view) {
        LOG.trace("");
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested before showSoftInput, because the input method manager shows the
        // keyboard for the view that has input focus.
        view.requestFocus();
        if (imm != null) {
            try {
                imm.showSoftInput(view, 0);
            } catch (Exception e) {
                LOG.error("showSoftInput Exception:\n", e);
            }
        }
        return false;
    }

    @Override
    public InputConnection createInputConnection(View focusView, EditorInfo editorInfo, SessionInputListener sessionInputListener) {
        // The mode is true only when callback.getSize() is 1 or 2; that selects both the fire flag
        // table and LegacyComposingInputConnection. Any other size uses the default table and
        // TextModeInputConnection.
        final InputConnection connection = ImeInputConnectionFactory.createConnection(
                callback.getSize() == 1 || callback.getSize() == 2, keyboardType, focusView, editorInfo, sessionInputListener);

        // Only composing connections get this view as their key interceptor, so a text-mode
        // connection does not route keys through it.
        if (connection != null && connection instanceof ComposingInputConnection) {
            ((ComposingInputConnection) connection).setListener(this);
        }

        return connection;
    }

    @Override
    public SizeListener getSizeListener() {
        return this;
    }

    private static class ImeInputConnectionFactory {

        @NonNull
        private static InputConnection createConnection(boolean connectionMode, ImeKeyboardType keyboardType, View focusView, EditorInfo editorInfo, SessionInputListener sessionInputListener) {
            ImeEditorInfoUpdater computer = new ImeEditorInfoUpdater(connectionMode, keyboardType);
            computer.update(focusView.getContext(), editorInfo);
            return connectionMode
                    ? new LegacyComposingInputConnection(focusView, false, sessionInputListener)
                    : new TextModeInputConnection(focusView, false, sessionInputListener);
        }

        private static class ImeEditorInfoUpdater {
            private final ImeKeyboardType keyboardType;
            private final boolean useFire;

            private static class ImeEntry {
                private final String imeName;
                private final int flags;

                private ImeEntry(String imeName, int flags) {
                    this.imeName = imeName;
                    this.flags = flags;
                }
            }
            // Extra input type flags, picked by the first entry whose name occurs in the default IME id
            private static final ImeEntry[] fireEntries = {
                    new ImeEntry(".FireKeyboard", InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD),
                    new ImeEntry("latin.LatinIME", InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS),
                    new ImeEntry(".", InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            };
            /**
             * Both tables are searched in order and the first match wins. ".FireKeyboard" must
             * come before ".", because "." matches any id that contains a dot and acts as the
             * catch-all.
             */
            private static final ImeEntry[] defaultEntries  = {
                    new ImeEntry(".FireKeyboard", InputType.TYPE_TEXT_FLAG_MULTI_LINE),
                    new ImeEntry(".", 0)
            };

            @Nullable
            private static ImeEntry findEntry(String imId, ImeEntry[] entries) {
                // A null id, for example when the secure setting is missing, finds no entry, and
                // getInputTypeFlags then adds no extra flags.
                if (imId == null || entries == null || entries.length == 0) {
                    return null;
                }

                LOG.trace("imeName:{}", imId);
                for (int i = 0; i < entries.length; i++) {
                    ImeEntry entry = entries[i];
                    // Matching is by substring. An id containing "latin.LatinIME" but not
                    // ".FireKeyboard" matches the second fire entry and gets only NO_SUGGESTIONS,
                    // even though it also contains ".".
                    if (imId.indexOf(entry.imeName) != -1) {
                        return entry;
                    }
                }
                return null;
            }

            private int getInputTypeFlags(Context context) {
                // Reads the id of the user's default input method from secure settings; the result
                // can be null.
                String imeName = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                // Only the NORMAL type receives IME-specific flags; URL, password and number types
                // get 0.
                if (keyboardType == ImeKeyboardType.KEYBOARD_TYPE_NORMAL) {
                    ImeEntry entry = findEntry(imeName, useFire ? fireEntries : defaultEntries);
                    return entry != null ? entry.flags : 0;
                }
                return 0;
            }

            public void update(@NonNull Context context, @NonNull EditorInfo editorInfo) {

                LOG.trace("before update, editorInfo inputType=0x{}, imeOptions=0x{}, privateImeOptions={}",
                        Integer.toHexString(editorInfo.inputType), Integer.toHexString(editorInfo.imeOptions), editorInfo.privateImeOptions);

                // The original inputType and imeOptions are overwritten rather than merged: the
                // result is the type's class bits plus the matched flags, and imeOptions becomes
                // "done" with fullscreen and the enter action suppressed.
                editorInfo.inputType = keyboardType.value | getInputTypeFlags(context);
                editorInfo.imeOptions =  EditorInfo.IME_ACTION_DONE
                        | EditorInfo.IME_FLAG_NO_FULLSCREEN
                        | EditorInfo.IME_FLAG_NO_ENTER_ACTION;

                LOG.trace("after update, editorInfo inputType=0x{}, imeOptions=0x{}, privateImeOptions={}",
                        Integer.toHexString(editorInfo.inputType), Integer.toHexString(editorInfo.imeOptions), editorInfo.privateImeOptions);
            }

            private ImeEditorInfoUpdater(boolean useFire, @NonNull ImeKeyboardType keyboardType) {
                this.useFire = useFire;
                this.keyboardType = keyboardType;
            }
        }
    }

    /**
     * Each constant holds InputType class and variation bits that form the base of
     * EditorInfo.inputType.
     */
    public enum ImeKeyboardType {
        KEYBOARD_TYPE_NORMAL(InputType.TYPE_CLASS_TEXT),
        KEYBOARD_TYPE_URL(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI),
        KEYBOARD_TYPE_PASSWORD(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD),
        KEYBOARD_TYPE_NUMBER(InputType.TYPE_CLASS_NUMBER);

        private final int value;

        ImeKeyboardType(int value) {
            this.value = value;
        }
    }
}
