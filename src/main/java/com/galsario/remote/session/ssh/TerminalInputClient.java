package com.galsario.remote.session.ssh;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.view.TerminalView;
import com.galsario.terminal.view.extrakeys.ExtraKeysView;

/**
 * Turns what the user types on the terminal view, with the CTRL and ALT of the extra keys, into
 * the bytes that the terminal sends to the remote side, and shows the soft keyboard.
 */
public class TerminalInputClient {

    private final SshSessionHost host;
    private final SshSessionController controller;

    public TerminalInputClient(SshSessionHost host, SshSessionController controller) {
        this.host = host;
        this.controller = controller;
    }

    public void init() {
        host.getTerminalView().requestFocus();
    }

    /**
     * Applies the settings, which may have changed on the SSH settings screen.
     */
    public void onStart() {
        SshConfig.init(host.getActivity());
        host.updateExtraKeysVisibility();
    }

    /**
     * The keyboard comes up once, when the screen first shows.
     */
    public void onResume() {
        if (host.isResumePending()) {
            host.getTerminalView().post(this::showSoftKeyboard);
        }
    }

    public void onStop() {
        TerminalView view = host.getTerminalView();
        inputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void onSingleTapUp() {
        if (host.isTerminalPage()) {
            showSoftKeyboard();
        }
    }

    private void showSoftKeyboard() {
        TerminalView view = host.getTerminalView();
        view.requestFocus();
        inputMethodManager().showSoftInput(view, 0);
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) host.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                return send("\r");
            case KeyEvent.KEYCODE_DEL:
                return send("\u007f");
            case KeyEvent.KEYCODE_TAB:
                return send("\t");
            case KeyEvent.KEYCODE_ESCAPE:
                return send("\u001b");
            case KeyEvent.KEYCODE_DPAD_UP:
                return send("\u001b[A");
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return send("\u001b[B");
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return send("\u001b[C");
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return send("\u001b[D");
            default:
                int codePoint = event.getUnicodeChar(event.getMetaState() & ~KeyEvent.META_CTRL_MASK);
                if (codePoint == 0) {
                    return false;
                }
                onCodePoint(codePoint, event.isCtrlPressed(), event.isAltPressed());
                return true;
        }
    }

    /**
     * Text committed by the soft keyboard.
     */
    public void onText(String text) {
        text.codePoints().forEach(codePoint -> onCodePoint(codePoint, false, false));
    }

    private void onCodePoint(int codePoint, boolean ctrl, boolean alt) {
        ExtraKeysView extraKeys = host.getExtraKeysView();
        if (extraKeys != null) {
            ctrl |= extraKeys.readSpecialButton(ExtraKeysView.CTRL);
            alt |= extraKeys.readSpecialButton(ExtraKeysView.ALT);
        }
        if (codePoint == '\n') {
            codePoint = '\r';
        }
        if (ctrl && ((codePoint >= 'a' && codePoint <= 'z') || (codePoint >= '@' && codePoint <= '_'))) {
            codePoint &= 0x1f;
        }
        send((alt ? "\u001b" : "") + new String(Character.toChars(codePoint)));
    }

    boolean send(String text) {
        TerminalEmulator emulator = host.getTerminalSession();
        if (emulator == null) {
            return false;
        }
        if (!emulator.isRunning()) {
            controller.onEmulatorStopped(emulator);
            return true;
        }
        emulator.write(text);
        return true;
    }
}
