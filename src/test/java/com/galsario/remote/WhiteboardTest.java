package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.whiteboard.WhiteboardConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The whiteboard on a tablet's session screen (a tap on the main screen's row, the engine stand-in, a computer on
 * loopback): the toolbar's options ask the computer's whiteboard to start, its acknowledgements are answered, and the
 * drawing canvas shows when the computer switches it on; the picked pen's and shape's colour and style reach it; a
 * refused start is told and not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class, qualifiers = "sw600dp-land")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WhiteboardTest extends SessionScreenCase {
    /** Connected; the options panel -> whiteboard (message 110): the whiteboard plugin's start request (command 21). */
    private void startTheWhiteboard() throws Exception {
        SessionScreenTest.bound(connect());
        tap(R.id.action_six);
        tap(resources.AppResourceIds.id.s5);
        assertEquals("cmd 0 21 0 1", receive("cmd 0 21"));
    }

    /** The computer's whiteboard answers a feature command (plugin 0, message 21) with cliFeatMust. */
    private void featureAck(int wparam, int cliFeatMust) throws Exception {
        WhiteboardConstants.PluginFeatureCmd ack = new WhiteboardConstants.PluginFeatureCmd();
        ack.cliFeatMust = cliFeatMust;
        LoopbackComputer.command(computer.commands, 0, 21, wparam, 1, ack.toBytes());
    }

    /** Started; the computer runs it and switches its canvas on: the drawing canvas shows. */
    private void canvasOn() throws Exception {
        startTheWhiteboard();
        featureAck(0, 2);
        assertEquals("cmd 0 21 1 1", receive("cmd 0 21"));
        featureAck(1, 2);
        assertEquals(List.of("cmd 16 1 0 0", "cmd 16 1 2 1"), List.of(receive("cmd 16"), receive("cmd 16")));

        View canvas = screen.findViewById(R.id.wb_canvas);
        assertFalse(canvas.isShown());
        WhiteboardConstants.ToolbarStateCmd on = new WhiteboardConstants.ToolbarStateCmd();
        on.state = 1;
        LoopbackComputer.command(computer.commands, 16, 1, 0, 1, on.toBytes());
        WebScreens.await(canvas::isShown);
    }

    @Test
    public void startIsAcknowledgedAndTheCanvasShowsWhenTheComputerSwitchesItOn() throws Exception {
        canvasOn();
    }

    /** The menu a whiteboard tool's button opens (a popup window over the session screen). */
    private static View menu() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The data of the next whiteboard style the computer receives, its first 10 bytes (hex): subType, spacing, size, colour. */
    private String style() throws Exception {
        return receive("cmd-data ").substring(9, 29);
    }

    @Test
    public void aShapeTabShowsItsPanelAndItsShapeColourAndLineAreSentWhenTheMenuCloses() throws Exception {
        startTheWhiteboard();
        tap(R.id.shapesButton);
        // the rectangle's tab: its panel shows in place of the oval's
        assertTrue(tap(menu().findViewById(R.id.shape_rect_tab)).isSelected());
        View rect = menu().findViewById(R.id.shape_rect_panel);
        assertTrue(rect.isShown());
        assertFalse(menu().findViewById(R.id.shape_oval_panel).isShown());
        assertTrue(((RadioButton) tap(rect.findViewWithTag("blue"))).isChecked());
        tap(rect.findViewWithTag("dashed"));
        // closed: the computer's shape is the rectangle (type 3), dashed (spacing 1), size 11, blue
        tap(R.id.shapesButton);
        assertEquals("cmd 16 1 1 3", receive("cmd 16"));
        assertEquals("000001000b00ff0000ff", style());
    }

    @Test
    public void theIconPickedInTheShapeMenuIsSentWhenItCloses() throws Exception {
        startTheWhiteboard();
        tap(R.id.shapesButton);
        tap(menu().findViewById(R.id.shape_icon_tab));
        tap(menu().findViewById(R.id.shape_icon_panel).findViewWithTag("brush_1"));
        // closed: an icon (type 6), the first one's (subType 2), size 40
        tap(R.id.shapesButton);
        assertEquals("cmd 16 1 1 6", receive("cmd 16"));
        assertEquals("020000002800ff010101", style());
    }

    @Test
    public void theEraserToolsMenuClearsTheComputersCanvas() throws Exception {
        canvasOn();
        tap(R.id.eraserToolButton);
        // its undo clears the computer's canvas (command 0, type 4)
        tap(menu().findViewById(R.id.undo_button));
        assertEquals("cmd 16 1 0 4", receive("cmd 16 1 0 "));
    }

    @Test
    public void theEraserMenusClearAllReachesTheComputer() throws Exception {
        canvasOn();
        tap(R.id.eraserButton);
        // a single tap once the double tap's wait is over opens the eraser's menu: its size bar and its Clear all
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(menu().findViewById(R.id.eraser_size_seekbar).getHeight() > 0);
        tap(menu().findViewById(R.id.eraser_clear_button));
        assertEquals("cmd 16 1 19 1", receive("cmd 16 1 19"));
    }

    @Test
    public void theEraserMenuWrapsItsRowsAndItsSizeBarIsInReach() throws Exception {
        canvasOn();
        tap(R.id.eraserButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View window = screen.getWindow().getDecorView(), popup = menu().getRootView();
        assertTrue(popup.getWidth() < window.getWidth() && popup.getHeight() < window.getHeight());
        // a finger presses the size bar's far end, inside the window: the biggest size
        SeekBar bar = menu().findViewById(R.id.eraser_size_seekbar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getWidth() - 1, y = at[1] + bar.getHeight() / 2f;
        assertTrue(((WindowManager.LayoutParams) popup.getLayoutParams()).x + x < window.getWidth());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            popup.dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(bar.getMax(), bar.getProgress());
    }

    @Test
    public void thePickedPenIsSelectedAndItsColourSentWhenItsMenuCloses() throws Exception {
        startTheWhiteboard();
        assertTrue(tap(R.id.penButton).isSelected());
        assertTrue(((RadioButton) tap(menu().findViewWithTag("red"))).isChecked());
        // closed: the pen (mode 0), size 0 (2 px), red
        tap(R.id.penButton);
        assertEquals("cmd 16 1 1 0", receive("cmd 16"));
        assertEquals("000000000200ffff0000", style());
    }

    @Test
    public void theLastColourOfThePenHighlighterAndTextMenusIsInReachAndSent() throws Exception {
        startTheWhiteboard();
        // each menu is as wide as its colour row, inside the window; closed, the tool (pen 0, highlighter 1, text 5)
        // is sent with its last colour: yellow, red (the highlighter's alpha 60), yellow
        Object[][] menus = {{R.id.penButton, "yellow", "cmd 16 1 1 0", "000000000200ffffff00"},
                {R.id.highlighterButton, "red", "cmd 16 1 1 1", "00000000200060ff0000"},
                {R.id.text_button, "yellow", "cmd 16 1 1 5", "000000003200ffffff00"}};
        for (Object[] tool : menus) {
            tap((int) tool[0]);
            View popup = menu().getRootView();
            assertTrue(((WindowManager.LayoutParams) popup.getLayoutParams()).x + popup.getWidth() <= screen.getWindow().getDecorView().getWidth());
            assertTrue(((RadioButton) tap(menu().findViewWithTag(tool[1]))).isChecked());
            tap((int) tool[0]);
            assertEquals(tool[2], receive("cmd 16"));
            assertEquals(tool[3], style());
        }
    }

    @Test
    public void onceTheCanvasIsOnThePensMenuOpensAndItsColourIsSent() throws Exception {
        canvasOn();
        // the canvas takes the last tool, the pen, in its style: black
        assertEquals("cmd 16 1 1 0", receive("cmd 16"));
        assertEquals("000000000200ff000000", style());
        // the page menu the canvas shows leaves the toolbar's pen free to tap
        tap(R.id.penButton);
        assertTrue(((RadioButton) tap(menu().findViewWithTag("red"))).isChecked());
        tap(R.id.penButton);
        assertEquals("cmd 16 1 1 0", receive("cmd 16"));
        assertEquals("000000000200ffff0000", style());
    }

    @Test
    public void theBarIsSwipedToItsFarButtonsAndTheUndoReachesTheComputer() throws Exception {
        startTheWhiteboard();
        // the bar is wider than the screen: a finger swipes it leftwards from near the window's right edge, 20 ms a
        // step, and rests before it lifts (no fling: a tap during one only stops it)
        View root = screen.getWindow().getDecorView();
        int[] at = new int[2];
        screen.findViewById(R.id.toolbar_container).getLocationInWindow(at);
        float x = root.getWidth() * 0.9f, y = at[1] + 20 * screen.getResources().getDisplayMetrics().density;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x - Math.min(i, 9) * x * 0.08f, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 9 ? 300 : 20));
        }
        // the undo (command 17, mode 1)
        tap(R.id.undo_button);
        assertEquals("cmd 16 1 17 1", receive("cmd 16 1 17"));
    }

    @Test
    public void aRefusedStartIsToldOnTheSessionScreenAndNotRun() throws Exception {
        startTheWhiteboard();
        featureAck(0, 0);
        WebScreens.await(() -> screen.getString(R.string.msg_whiteboard_closed).equals(ShadowToast.getTextOfLatestToast()));
        // closed: never run (0 21 1), deactivated at the computer (16 1, state 0)
        assertTrue(computer.received.toString(), computer.received.stream().noneMatch(line -> line.startsWith("cmd 0 21 1")));
        assertEquals("cmd 16 1 0 0", receive("cmd 16"));
    }
}
