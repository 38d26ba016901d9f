package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.hotkey.PointerPosition;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.DesktopLayoutRoot;
import com.galsario.remote.session.hints.SessionHintsDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The older player screen (DesktopActivity), which runs the engine's current session itself: it
 * shows the computer's desktop with its control panel, its gesture hints once, the trackpad and the
 * soft keyboard; Back closes them before it asks to quit; and the screen closes when the session
 * ends: at once, or, when the computer drops it while the screen is paused, once it comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OlderDesktopScreenTest {
    @Rule
    public final StartRunner.SignedInApp app = new StartRunner.SignedInApp();
    private ServerSocket computer;
    private Socket connection;
    private ActivityController<DesktopActivity> controller;
    private DesktopActivity screen;

    @Before
    public void connect() throws Exception {
        app.signIn();
        // the computer: the engine's session is its one connection
        computer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ServerBean server = new ServerBean().setIp("127.0.0.1").setPort(computer.getLocalPort()).setMacName("office");
        ServerInfoBean info = new ServerInfoBean();
        assertEquals(0, JNILib.nativeConnectToServer(server, false, info));
        connection = computer.accept();
        // the extras the older connect path hands the screen
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesktopActivity.class)
                .putExtra(ServerBean.class.getCanonicalName(), server)
                .putExtra(ServerInfoBean.class.getCanonicalName(), info)
                .putExtra("server_name", "office");
        controller = Robolectric.buildActivity(DesktopActivity.class, intent).setup();
        screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() throws Exception {
        PointerPosition.getInstance().reset();
        JNILib.nativeSessionStop();
        connection.close();
        computer.close();
    }

    /** Gives the screen's session worker time to tell the screen that the session ended. */
    private void waitForTheEnd() throws Exception {
        for (int i = 0; i < 20 && !screen.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsTheDesktopWithItsControlPanel() {
        assertTrue(shadowOf(screen).getContentView() instanceof DesktopLayoutRoot);
        screen.findViewById(R.id.controlicon_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.controlpanel_disconnect).isShown());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theControlPanelsTrackpadSwitchesToTheTrackpadAndShowsItsHint() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(SessionHintsDialog.TAG)).dismiss();
        screen.findViewById(R.id.controlicon_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.controlpanel_trackpad).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the trackpad's own hint (the single-mode hints dialog)
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("SessionGestureToastDialogFragment").isAdded());
        assertNotNull(OlderSessionScreenTest.shown(screen.getWindow().getDecorView(), R.id.imageLButton));
    }

    @Test
    public void theGestureHintsShowOnceAfterTheScreenFirstComesUp() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        DialogFragment hints = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(SessionHintsDialog.TAG);
        assertTrue(hints.isAdded());
        hints.dismiss();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(SessionHintsDialog.TAG));
    }

    @Test
    public void backClosesTheSoftKeyboardThenFoldsTheControlPanelThenAsksToQuit() {
        screen.findViewById(R.id.controlicon_keyboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow hotkeys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(hotkeys.isShowing());
        screen.findViewById(R.id.controlicon_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        screen.onBackPressed();
        assertFalse(hotkeys.isShowing());
        assertTrue(screen.findViewById(R.id.controlpanel_disconnect).isShown());
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.findViewById(R.id.controlpanel_disconnect).isShown());
        assertNull(shadowOf(screen).getLastShownDialogId());
        screen.onBackPressed();
        // the screen's quit dialog (DIALOG_EXIT_CONFIRM)
        assertEquals(100, (int) shadowOf(screen).getLastShownDialogId());
    }

    @Test
    public void theEndOfTheSessionClosesTheScreen() throws Exception {
        JNILib.nativeSessionStop();
        waitForTheEnd();
        assertTrue(screen.isFinishing());
        assertEquals(DesktopActivity.RESULT_DISCONNECT, shadowOf(screen).getResultCode());
    }

    @Test
    public void aSessionDroppedWhileTheScreenIsPausedClosesItToReconnectWhenItComesBack() throws Exception {
        controller.pause();
        connection.close();
        waitForTheEnd();
        assertFalse(screen.isFinishing());
        controller.resume();
        assertTrue(screen.isFinishing());
        // the engine's drop (-3) asks the connect path to continue
        assertEquals(DesktopActivity.RESULT_CONTINUE, shadowOf(screen).getResultCode());
        assertEquals(-3, shadowOf(screen).getResultIntent().getIntExtra("exit_code", 0));
    }
}
