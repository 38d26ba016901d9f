/*
 * Acts as an input connection that keeps the IME's composing text locally instead of in an editor,
 * and forwards finished text and key events to a SessionInputListener. setComposingText only
 * stores the composition, and finishComposingText or setComposingRegion later sends it as typed
 * text, while commitText drops it and sends the committed text instead. A backspace press first
 * trims the local composition, and pendingKeys then swallows the matching release. An optional
 * KeyInterceptor sees single committed characters and forwarded functional keys.
 */
package com.galsario.remote.hotkey;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.key.KeyData;

import java.util.BitSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComposingInputConnection extends BaseInputConnection {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");
    /**
     * Kept only in this object, never written to the target view; it is null or empty when nothing
     * is being composed.
     */
    protected CharSequence composingText = null;
    /**
     * Key codes whose next ACTION_UP must be swallowed because the matching ACTION_DOWN was
     * absorbed locally; the BitSet grows if a code above 255 is set.
     */
    protected BitSet pendingKeys = new BitSet(256);
    /**
     * Optional; while null, commits and key events go straight to inputSink.
     */
    private KeyInterceptor listener;
    private final SessionInputListener inputSink;

    public ComposingInputConnection(View targetView, boolean fullEditor,
                                    SessionInputListener inputSink) {
        super(targetView, fullEditor);
        this.inputSink = inputSink;
    }

    private CharSequence getComposingText() {
        return composingText;
    }

    /**
     * Returns true at most once per mark because the bit is cleared as it is read, so a second
     * ACTION_UP for the same key is forwarded.
     */
    protected boolean consumePendingKey(final int keyCode) {
        if (pendingKeys.get(keyCode)) {
            pendingKeys.clear(keyCode);
            return true;
        }
        return false;
    }

    /**
     * Goes to inputSink only and bypasses the interceptor; the KeyEvent carries just action and
     * code, with no meta state.
     */
    protected void sendKey(final int action, final int keyCode) {
        final KeyEvent keyEvent = new KeyEvent(action, keyCode);
        KeyData keyData = new KeyData.Builder(keyEvent, false).build();
        inputSink.onKeyEvent(keyData);
    }

    /**
     * Any composing text is discarded, not sent, because the commit replaces it. A single
     * character that the interceptor reports as handled is swallowed; anything else, including
     * multi-character text, is typed through inputSink. Always returns true.
     */
    @Override
    public boolean commitText(final CharSequence text, final int newCursorPosition) {
        setComposingTextInternal(null);
        if (null != text && text.length() == 1 &&
                null != listener && listener.handleChar(text.charAt(0))) {
            return true;
        }
        sendText(text);
        return true;
    }

    /**
     * The sink always receives the event first; the interceptor sees it only for functional keys,
     * and its return value is ignored.
     */
    protected void sendKeyWithListener(final int action, final int keyCode,
                                       final boolean isFunctional) {
        sendKey(action, keyCode);
        if (null != listener) {
            if (isFunctional) {
                listener.handleKey(keyCode, action);
            }
        }
    }

    /**
     * Each deleted character becomes its own press and release, e.g. (2, 1) sends DEL down, up,
     * down, up, then FORWARD_DEL down, up; zero or negative lengths send nothing. The interceptor
     * is not told about these keys.
     */
    @Override
    public boolean deleteSurroundingText(final int leftLength, final int rightLength) {
        for (int i = 0; i < leftLength; i++) {
            sendKeyWithListener(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, false);
            sendKeyWithListener(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, false);
        }
        for (int i = 0; i < rightLength; i++) {
            sendKeyWithListener(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL, false);
            sendKeyWithListener(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FORWARD_DEL, false);
        }

        return true;
    }

    protected void sendText(CharSequence text) {
        inputSink.typeText(text);
    }

    /**
     * Flushes the pending composition to the sink as typed text, then clears it; with nothing
     * composing it sends nothing but still returns true.
     */
    @Override
    public boolean finishComposingText() {
        if (null != composingText) {
            sendText(composingText);
            setComposingTextInternal(null);
        }
        return true;
    }

    void setComposingTextInternal(CharSequence text) {
        composingText = text;
    }

    /**
     * Reports the composing text as the whole field with the caret at its end, e.g. "abc" gives
     * selection 3..3; with no composition the field is empty at 0..0.
     */
    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        final CharSequence text = TextUtils.isEmpty(composingText) ? "" : composingText;
        final ExtractedText et = new ExtractedText();
        et.text = text;
        et.selectionStart = text.length();
        et.selectionEnd = et.text.length();
        return et;
    }

    /**
     * Always a single space, whatever n and flags are.
     */
    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        return " ";
    }

    /**
     * Reads only the composing text: its last n characters, clamped to its length, e.g. "hello"
     * with n 3 gives "llo" and with n 10 gives "hello"; a null or empty result becomes a single
     * space.
     */
    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        String result = null;
        if (null != composingText) {
            final int len = composingText.length();
            if (n >= len) {
                n = len;
            }
            result = TextUtils.substring(composingText, len - n, len);
        }
        return TextUtils.isEmpty(result) ? " " : result;
    }

    protected void markPendingKey(final int keyCode) {
        pendingKeys.set(keyCode);
    }

    public void setListener(KeyInterceptor listener) {
        this.listener = listener;
    }

    /**
     * Key code 0 is refused with false. A backspace press while composing text exists only trims
     * its last character and marks DEL pending, so the release is swallowed too. Every forwarded
     * key counts as functional, so the interceptor sees it.
     */
    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        final int action = event.getAction();
        if (keyCode != 0) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (action == KeyEvent.ACTION_UP) {
                    if (consumePendingKey(KeyEvent.KEYCODE_DEL)) {
                        return true;
                    }
                } else {
                    if (!TextUtils.isEmpty(composingText)) {
                        composingText = composingText.subSequence(0, composingText.length() - 1);
                        markPendingKey(KeyEvent.KEYCODE_DEL);
                        return true;
                    }
                }
            }
            // Also reached by a DEL release with no pending mark and by a DEL press while the
            // composition is empty.
            sendKeyWithListener(action, keyCode, true);
            return true;
        }
        return false;
    }

    /**
     * With no composition this does nothing and returns true.
     */
    @Override
    public boolean setComposingRegion(int start, int end) {
        if (composingText != null) {
            final int ns;
            final int ne;
            // Bounds may arrive reversed; they are put in order first and then clamped into
            // 0..length.
            if (start > end) {
                ns = end;
                ne = start;
            } else {
                ns = start;
                ne = end;
            }
            final int len = composingText.length();
            int n1 = ns;
            int n2 = ne;
            if (n1 > len) {
                n1 = len;
            }
            if (n2 > len) {
                n2 = len;
            }
            if (n1 < 0) {
                n1 = 0;
            }
            if (n2 < 0) {
                n2 = 0;
            }
            // Text outside the region is sent as typed text, and the region becomes the new
            // composition, e.g. "hello" with (3, 1) sends "hlo" and keeps "el".
            CharSequence region = composingText.subSequence(n1, n2);
            CharSequence texts = composingText.subSequence(0, n1);
            texts = TextUtils.concat(texts, composingText.subSequence(n2, composingText.length()));
            sendText(texts);
            setComposingTextInternal(region);
        }
        return true;
    }

    /**
     * Only stores the text; nothing reaches the sink until finishComposingText or
     * setComposingRegion flushes it.
     */
    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        setComposingTextInternal(text);
        return true;
    }

    /**
     * A true result from handleChar consumes the committed character; the result of handleKey is
     * not used here.
     */
    public interface KeyInterceptor {
        boolean handleKey(int keyCode, int action);

        boolean handleChar(char c);
    }
}
