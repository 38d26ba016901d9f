package com.galsario.remote.hotkey;

import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.session.input.SessionInputListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends a composition to the session while it is typed: new characters are typed and replaced ones
 * are backspaced, instead of waiting for commit.
 */
public class LegacyComposingInputConnection extends ComposingInputConnection {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Keyboard");
    private boolean composing = false;
    private char lastChar;
    /**
     * Length of the previous composing text, used to work out how the composition changed.
     */
    private int lastLength = 0;

    private int getLastLength() {
        return lastLength;
    }

    private void setLastLength(int lastLength) {
        this.lastLength = lastLength;
    }

    // set while the composed characters were already sent, so the next commit sends nothing
    private boolean pendingCommit = false;

    public LegacyComposingInputConnection(View targetView, boolean fullEditor,
                                          SessionInputListener listener) {
        super(targetView, fullEditor, listener);
        LOG.info("KeyMode connection legacy");
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (pendingCommit) {
            // the composed characters were already sent one by one
            composing = false;
            setLastLength(0);
            text = "";
        }
        pendingCommit = false;
        return super.commitText(text, newCursorPosition);
    }

    @Override
    public boolean finishComposingText() {
        // reset how many characters we had sent as composing
        setLastLength(0);
        pendingCommit = false;
        // Cleared before the superclass runs, so it sends nothing; these characters were already
        // sent in setComposingText.
        setComposingTextInternal(null);
        return super.finishComposingText();
    }


    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        final int len = getLastLength();
        // text must be non-null. diff is the growth since the last update; for example, "ab" to
        // "abc" gives 1.
        int diff = text.length() - len;
        if (text.length() == 0 && diff == 0) {
            // an empty composition that did not change leaves nothing pending
            pendingCommit = false;
        } else {
            pendingCommit = true;
        }
        setLastLength(text.length());
        // composing is false at the start of a new composition, so its first update never erases
        // anything.
        if (composing && (diff == 0 || diff == -1) && pendingCommit) {
            // same length or one shorter than before: erase the previous character
            sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            sendKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
        }
        try {
            if (diff >= 0 && text.length() > 0) {
                // send only the newest characters of the composition
                CharSequence s = text.subSequence(text.length() - 1, text.length());
                // lastChar is the last character sent by the previous update; it is compared with
                // the second-to-last character of the new text.
                if (text.length() >= 2) {
                    char ch = text.charAt(text.length() - 2);
                    if (lastChar != ch) {
                        // the character before the last one changed: erase one and resend the last two
                        sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        sendKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                        sendText(text.subSequence(text.length() - 2, text.length()));
                    } else {
                        sendText(s);
                    }
                } else {
                    sendText(s);
                }
                lastChar = text.charAt(text.length() - 1);
            } else if (diff == -1 && text.length() > 0) {
                // composition shrank by one: erase and resend the last character
                sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                sendKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                sendText(text.subSequence(text.length() - 1, text.length()));
                lastChar = text.charAt(text.length() - 1);
            }
        } catch (IndexOutOfBoundsException e) {
            LOG.error("setComposingText exception:\n", e);
        }
        composing = true;
        // The superclass keeps the text as the composition, so getExtractedText and
        // getTextBeforeCursor reflect it.
        return super.setComposingText(text, newCursorPosition);
    }
}
