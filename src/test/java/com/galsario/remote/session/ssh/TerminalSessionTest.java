package com.galsario.remote.session.ssh;

import static com.galsario.remote.SessionScreenCase.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.viewpager.widget.ViewPager;

import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.view.TerminalView;
import com.galsario.terminal.view.extrakeys.ExtraKeysView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A terminal screen as SSHActivity and CmptV2Activity wire it: controller, input client, view,
 * extra keys and the session's emulator. The host stands in for the activity and records what
 * would go to the remote session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TerminalSessionTest {

    private Host host;
    private TerminalEmulator emulator;

    private static class Host implements SshSessionHost {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final TerminalView terminalView = new TerminalView(activity, null);
        final SshSessionController controller = new SshSessionController(this);
        final TerminalInputClient client = new TerminalInputClient(this, controller);
        final SshControls controls = new SshControls(terminalView, client, controller);
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        ExtraKeysView extraKeysView;
        int columns;
        int rows;

        @Override public Activity getActivity() { return activity; }
        @Override public TerminalView getTerminalView() { return terminalView; }
        @Override public TerminalEmulator getTerminalSession() { return terminalView.getCurrentSession(); }
        @Override public ExtraKeysView getExtraKeysView() { return extraKeysView; }
        @Override public void setExtraKeysView(ExtraKeysView view) { extraKeysView = view; }
        @Override public SshControls getKeyboardHelper() { return controls; }
        @Override public SshSessionController getSshSession() { return controller; }
        @Override public SshConfig getSshSettings() { return null; }
        @Override public ViewPager getPager() { return null; }
        @Override public View getContentView() { return terminalView; }
        @Override public boolean isVisible() { return true; }
        @Override public boolean isTerminalPage() { return true; }
        @Override public boolean isResumePending() { return false; }
        @Override public void updateExtraKeysVisibility() { }
        @Override public void resize(int columns, int rows) { this.columns = columns; this.rows = rows; }
        @Override public void write(byte[] data, int offset, int count) { written.write(data, offset, count); }

        String sent() {
            return new String(written.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Before
    public void setUp() {
        host = new Host();
        host.terminalView.setTerminalViewClient(host.client);
        host.activity.setContentView(host.terminalView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emulator = new TerminalEmulator(100, host.controller);
        host.controller.setTerminal(emulator);
        ShadowLooper.idleMainLooper();
    }

    private void receive(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        emulator.appendData(data, 0, data.length);
    }

    private String screenRow(int row) {
        return emulator.getLine(emulator.getLineCount() - emulator.getRows() + row);
    }

    @Test
    public void showsWhatTheRemoteSendsAndSendsWhatTheUserTypes() {
        receive("login: \u001b[1mroot\u001b[0m\r\n$ ");
        assertEquals("login: root", screenRow(0));
        assertEquals("$ ", screenRow(1));

        host.terminalView.onCreateInputConnection(new EditorInfo()).commitText("ls", 1);
        host.terminalView.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("ls\r", host.sent());
    }

    @Test
    public void terminalSizeGoesToTheSession() {
        host.terminalView.layout(0, 0, 800, 480);
        ShadowLooper.idleMainLooper();
        assertTrue(host.columns > 0 && host.rows > 0);
        assertEquals(host.columns, emulator.getColumns());
        assertEquals(host.rows, emulator.getRows());
    }

    @Test
    public void extraKeysSendSequencesAndCtrlAppliesToTheNextKey() {
        ExtraKeysView keys = new ExtraKeysView(host.activity, null);
        keys.setExtraKeysViewClient(host.controls);
        keys.reload(host.controls.getExtraKeysInfo());
        host.setExtraKeysView(keys);
        host.activity.addContentView(keys, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        clickKey(keys, "UP");
        clickKey(keys, ExtraKeysView.CTRL);
        host.client.onText("c");
        host.client.onText("c");
        assertEquals("\u001b[A\u0003c", host.sent());
    }

    private static void clickKey(ExtraKeysView keys, String name) {
        ViewGroup row = (ViewGroup) keys.getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            View button = row.getChildAt(i);
            if (name.contentEquals(((android.widget.TextView) button).getText())) {
                tap(button);
                return;
            }
        }
        throw new AssertionError("no key " + name);
    }

    @Test
    public void cursorMovesAndErasesRewriteTheScreen() {
        receive("abcdef\r\nline2\u001b[1;3H\u001b[K");
        assertEquals("ab", screenRow(0));
        receive("\u001b[2;1HX\u001b[2J");
        assertEquals("", screenRow(0));
        assertEquals("", screenRow(1));
        receive("\u001b[5;4Hz\u001b]0;box title\u0007");
        assertEquals("   z", screenRow(4));
        assertEquals("box title", emulator.getTitle());
    }

    @Test
    public void aCharacterSetSelectionIsNotShownAsText() {
        receive("\u001b(B\u001b[mok");
        assertEquals("ok", screenRow(0));
    }

    @Test
    public void characterSplitBetweenTwoChunksIsKept() {
        byte[] euro = "\u20ac".getBytes(StandardCharsets.UTF_8);
        emulator.appendData(euro, 0, 1);
        emulator.appendData(euro, 1, 2);
        assertEquals("\u20ac", screenRow(0));
    }

    @Test
    public void scrolledRowsAreKeptUpToTheTranscriptSize() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 150; i++) {
            text.append("line").append(i).append("\r\n");
        }
        receive(text.toString());
        assertEquals(100, emulator.getLineCount());
        assertEquals("line149", screenRow(emulator.getRows() - 2));
    }

    @Test
    public void scrolledBackToTheOldestRowTheScreenStillDrawsWhenTheViewGrowsTaller() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 150; i++) {
            text.append("line").append(i).append("\r\n");
        }
        receive(text.toString());
        host.terminalView.layout(0, 0, 800, 480);
        ShadowLooper.idleMainLooper();
        int rows = emulator.getRows();
        long now = SystemClock.uptimeMillis();
        host.terminalView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 10, 0));
        host.terminalView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 400, 5000, 0));
        host.terminalView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 400, 5000, 0));

        host.terminalView.layout(0, 0, 800, 1600);
        host.terminalView.draw(new Canvas(Bitmap.createBitmap(800, 1600, Bitmap.Config.ARGB_8888)));
        assertTrue(emulator.getRows() > rows);
    }

    @Test
    public void afterTheSessionEndsTypingClosesTheScreenInsteadOfSending() {
        emulator.setExitStatus(0);
        assertFalse(emulator.isRunning());
        host.client.onText("x");
        assertEquals("", host.sent());
        assertTrue(host.activity.isFinishing());
    }
}
