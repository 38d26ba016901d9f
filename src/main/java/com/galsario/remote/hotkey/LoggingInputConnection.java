/*
 * Decorates another input connection so that each IME call is traced through SLF4J under "ST-View"
 * and then handled unchanged by the wrapped connection. Calls whose result is worth seeing
 * delegate first and log the returned value, while the others log their arguments before
 * delegating. setComposingRegion also logs the wrapped connection's Editable before and after the
 * change, read through a cast reference to the same target object.
 */
package com.galsario.remote.hotkey;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import com.galsario.remote.session.input.KeyCodeNames;
import com.galsario.remote.session.input.key.KeyEventUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingInputConnection extends InputConnectionWrapper {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");
    /**
     * The same object as the wrapped target, held with its concrete type so that getEditable can
     * be read for logging.
     */
    private BaseInputConnection baseConnection;

    /**
     * The target must be a BaseInputConnection, or the cast throws ClassCastException during
     * construction; mutable passes straight to InputConnectionWrapper.
     */
    public LoggingInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
        baseConnection = (BaseInputConnection) target;
    }

    /**
     * Delegates before logging so that the trace line can include the return value; endBatchEdit,
     * finishComposingText and the getters follow the same order.
     */
    @Override
    public boolean beginBatchEdit() {
        final boolean result = super.beginBatchEdit();
        LOG.trace("result:{}", result);
        return result;
    }

    @Override
    public boolean clearMetaKeyStates(int states) {
        LOG.trace("states:{}", states);
        return super.clearMetaKeyStates(states);
    }

    @Override
    public boolean commitCompletion(CompletionInfo text) {
        LOG.trace("text:{}", text);
        return super.commitCompletion(text);
    }

    /**
     * Only the call itself is traced, not its arguments; deleteSurroundingTextInCodePoints and
     * requestCursorUpdates do the same.
     */
    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        LOG.trace("");
        return super.commitContent(inputContentInfo, flags, opts);
    }

    @Override
    public boolean commitCorrection(CorrectionInfo correctionInfo) {
        LOG.trace("correctionInfo:{}", correctionInfo);
        return super.commitCorrection(correctionInfo);
    }

    /**
     * Logs text, cursor position and result together, once the target has handled the commit.
     */
    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        final boolean result = super.commitText(text, newCursorPosition);

        LOG.trace("text:{}, position:{}, return:{}",
                text,
                newCursorPosition,
                result
        );
        return result;
    }

    /**
     * The labels say left and right for the lengths before and after the cursor.
     */
    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        LOG.trace(
                "leftLength:{}, rightLength:{}",
                beforeLength,
                afterLength);
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        LOG.trace("");
        return super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    @Override
    public boolean endBatchEdit() {
        final boolean result = super.endBatchEdit();
        LOG.trace("result:{}", result);
        return result;
    }

    @Override
    public boolean finishComposingText() {
        final boolean result = super.finishComposingText();
        LOG.trace("result:{}", result);
        return result;
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        final int modes = super.getCursorCapsMode(reqModes);
        LOG.trace("reqmodes:{}, mode:{}", reqModes, modes);
        return modes;
    }

    /**
     * Flags are traced before the call, and the extracted text and selection after it, only when
     * the target returns a non-null result.
     */
    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        LOG.trace("flags:{}", flags);
        final ExtractedText result = super.getExtractedText(request, flags);
        if (result != null) {
            LOG.trace("text:{}, start:{}, end:{}",
                    result.text,
                    result.selectionStart,
                    result.selectionEnd);
        }
        return result;
    }

    @Override
    public CharSequence getSelectedText(int flags) {
        final CharSequence text = super.getSelectedText(flags);
        LOG.trace("flags:{}, cs:{}", flags, text);
        return text;
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        final CharSequence text = super.getTextAfterCursor(n, flags);
        LOG.trace("n:{}, flags:{}, cs:{}", n, flags, text);
        return text;
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        final CharSequence text = super.getTextBeforeCursor(n, flags);
        LOG.trace("n:{}, flags:{}, cs:{}", n, flags, text);
        return text;
    }

    @Override
    public boolean performContextMenuAction(int id) {
        LOG.trace("id:{}", id);
        return super.performContextMenuAction(id);
    }

    @Override
    public boolean performEditorAction(int editorAction) {
        LOG.trace("editorAction:{}", editorAction);
        return super.performEditorAction(editorAction);
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        LOG.trace("action:{}, data:{}", action, data);
        return super.performPrivateCommand(action, data);
    }

    @Override
    public boolean reportFullscreenMode(boolean enabled) {
        LOG.trace("enabled:{}", enabled);
        return super.reportFullscreenMode(enabled);
    }

    @Override
    public boolean requestCursorUpdates(int cursorUpdateMode) {
        LOG.trace("");
        return super.requestCursorUpdates(cursorUpdateMode);
    }

    /**
     * Logs code and action both as numbers and as readable names from KeyCodeNames and
     * KeyEventUtils, plus the event's Unicode character and characters string, before passing the
     * event on.
     */
    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        LOG.trace("keycode:{}({}), action:{}({}), unicodeChar:{}, characters:<{}>",
                event.getKeyCode(),
                KeyCodeNames.keyCodeName(event.getKeyCode()),
                event.getAction(),
                KeyEventUtils.keyActionName(event),
                event.getUnicodeChar(),
                event.getCharacters()
        );
        return super.sendKeyEvent(event);
    }

    /**
     * The Editable is logged before and after delegation, so the trace shows how setting the
     * composing region changed the text.
     */
    @Override
    public boolean setComposingRegion(int start, int end) {
        LOG.trace("start:{}, end:{}", start, end);
        LOG.trace("before content:{}", baseConnection.getEditable());
        final boolean result = super.setComposingRegion(start, end);
        LOG.trace("after content:{}", baseConnection.getEditable());
        return result;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        LOG.trace("text:{}, newCursorPosition:{}", text, newCursorPosition);
        return super.setComposingText(text, newCursorPosition);
    }

    @Override
    public boolean setSelection(int start, int end) {
        LOG.trace("start:{}, end:{}", start, end);
        return super.setSelection(start, end);
    }
}
