package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.player.RemoteInputView;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.concurrent.TimeUnit;


/**
 * The session screen with its presenter (SessionFragment creates it): the main screen connects to a
 * computer on loopback, the presenter puts the session's view and toolbar on the screen, the
 * toolbar's actions reach the computer through it, and a session whose connection is lost is connected again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SessionPresenterTest extends SessionScreenCase {
    private MainActivity main;

    @After
    public void forgetTheChat() throws Exception {
        // the computer's chat answer stays unread in the app's database, which outlives the test
        ServerRoomDatabase.EXECUTOR.submit(() -> ServerRoomDatabase.getInstance(RuntimeEnvironment.getApplication())
                .getOpenHelper().getWritableDatabase().execSQL("DELETE FROM t_chat_messages")).get();
    }

    /** A tap on the computer's row of the main screen; returns the session screen's fragment. */
    private Fragment sessionFragment() throws Exception {
        office();
        tapTheRow(main = (MainActivity) mainScreen());
        Fragment session = null;
        for (int i = 0; i < 200 && (session = screen.getSupportFragmentManager().findFragmentByTag("SessionFragment")) == null; i++) {
            StartRunner.idle();
            Thread.sleep(50);
        }
        assertNotNull(session);
        StartRunner.idle();
        return session;
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void thePresenterShowsTheSessionAndItsToolbar() throws Exception {
        Fragment session = sessionFragment();
        assertNotNull(find(session.requireView(), RemoteInputView.class));
        View menu = screen.findViewById(R.id.action_nine);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // the menu button reads at 3:1 over a white and over a black picture
        Bitmap drawn = Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888);
        menu.draw(new Canvas(drawn));
        int icon = drawn.getPixel(menu.getWidth() / 2, menu.getHeight() / 2);
        assertTrue(ColorUtils.calculateContrast(icon, Color.WHITE) >= 3 && ColorUtils.calculateContrast(icon, Color.BLACK) >= 3);
    }

    @Test
    public void aToolbarActionReachesTheComputerThroughThePresenter() throws Exception {
        sessionFragment();
        tap(R.id.action_four);
        String line = computer.received.poll(5, TimeUnit.SECONDS);
        while (line != null && !line.startsWith("cmd 0 29")) line = computer.received.poll(5, TimeUnit.SECONDS);
        // the session command (type 29) with action 0, as the toolbar's third action sends it
        assertEquals("cmd 0 29 0 0", line);
    }

    @Test
    public void theToolbarsSecondActionShowsTheSessionsProgress() throws Exception {
        View progress = find(sessionFragment().requireView(), android.widget.ProgressBar.class);
        assertFalse(progress.isShown());
        tap(R.id.action_two);
        assertTrue(progress.isShown());
    }

    @Test
    public void aSessionWhoseConnectionIsLostIsConnectedAgain() throws Exception {
        long lost = connect().sessionId;
        for (int i = 0; i < 100 && computer.commands == null; i++) Thread.sleep(20);
        computer.commands.close();
        // the screen connects again: the retry's first try comes 16 s later, and reaches the computer
        for (int i = 0; i < 200 && screen.getSupportFragmentManager().findFragmentByTag("DIALOG_CONNECTION_PROGRESS_TAG") == null; i++) settle(1);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("DIALOG_CONNECTION_PROGRESS_TAG"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        for (int i = 0; i < 200 && screen.getSupportFragmentManager().findFragmentByTag("SessionFragment") == null; i++) settle(1);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("SessionFragment"));
        assertNotEquals(lost, SessionScreenTest.session(screen).sessionId);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aKeyTypedOnTheSessionReachesTheComputer() throws Exception {
        Fragment session = sessionFragment();
        View player = find(session.requireView(), RemoteInputView.class);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        StartRunner.idle();
        String line = computer.received.poll(5, TimeUnit.SECONDS);
        while (line != null && !line.startsWith("key")) line = computer.received.poll(5, TimeUnit.SECONDS);
        // the key's press, as the presenter's key listener hands the device's keys to the session
        assertEquals("key 1 29 -1 0", line);
    }

    @Test
    public void aLineSentFromTheChatBarReachesTheComputer() throws Exception {
        sessionFragment();
        BadgeDrawable badge = ((BottomNavigationView) main.findViewById(R.id.bottomNavView)).getBadge(R.id.nav_recent);
        View window = screen.getWindow().getDecorView();
        // the chat bar shows once the options panel's Chat (message 213) opens it, not at the session's start
        assertFalse(window.findViewById(R.id.edit_text).isShown());
        tap(R.id.action_six);
        tap(resources.AppResourceIds.id.E4);
        ((EditText) window.findViewById(R.id.edit_text)).setText("are you there?");
        tap(window.findViewById(R.id.button));
        assertEquals("chat are you there?", computer.next("chat "));
        // the chat bar's close icon hides it
        tap(window.findViewById(R.id.image_button));
        assertFalse(window.findViewById(R.id.edit_text).isShown());
        // the computer's user answers the line: it shows as unread on the main screen's recent tab
        LoopbackComputer.answer(computer.connections.get("chat"), 'H', "yes, here");
        for (int i = 0; i < 200 && (badge == null || !badge.isVisible()); i++) {
            StartRunner.idle();
            Thread.sleep(25);
            badge = ((BottomNavigationView) main.findViewById(R.id.bottomNavView)).getBadge(R.id.nav_recent);
        }
        assertTrue(badge != null && badge.isVisible());
    }
}
