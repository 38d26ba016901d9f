package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.galsario.remote.hotkey.PointerPosition;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.player.RemoteInputView;
import com.galsario.video.CanvasVideoOutput;
import com.galsario.video.VideoViewBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Touches on the computer's picture on the session screen (the main screen's connect, the engine
 * stand-in, a computer on loopback, the app's own decoder): the presenter's zoom maps them to the
 * computer's pixels, two fingers zoom the picture, and the toolbar's annotation mode draws on the computer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SessionPictureInputTest extends SessionScreenCase {
    @After
    public void resetPointer() {
        // the tap leaves the computer's pointer in the process-wide hotkey position
        PointerPosition.getInstance().reset();
    }

    private static Object field(Object of, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** The canvas output the app's decoder draws the picture through, or null before the picture's view shows. */
    private CanvasVideoOutput output() throws Exception {
        TextureView view = (TextureView) SessionScreenTest.ofType(screen.getWindow().getDecorView(), TextureView.class);
        return view == null ? null : (CanvasVideoOutput) field(view.getSurfaceTextureListener(), VideoViewBase.class, "layoutInterceptor");
    }

    /** The scale at which the canvas output draws the picture. */
    private float scale() throws Exception {
        Object draw = field(output(), CanvasVideoOutput.class, "drawTask");
        return (float) field(draw, draw.getClass(), "scale");
    }

    /** Connects; the computer sends its 160x120 all-red screen until the session screen holds it. Returns the picture's view. */
    private View picture() throws Exception {
        connect();
        return pictureShown();
    }

    /** The computer, connected, sends its 160x120 all-red screen until the session screen holds it. Returns the picture's view. */
    private View pictureShown() throws Exception {
        computer.next("cmd 0 2 ");
        for (int i = 0; i < 100 && (output() == null || field(output(), CanvasVideoOutput.class, "bitmap") == null); i++) {
            LoopbackComputer.keyFrame(computer.commands, KEY_FRAME, 40L * i);
            Thread.sleep(20);
            StartRunner.idle();
        }
        // Robolectric gives a TextureView no surface (it draws no hardware layer), so Android's size callback,
        // which tells the picture's view its size, is made here
        TextureView view = (TextureView) SessionScreenTest.ofType(screen.getWindow().getDecorView(), TextureView.class);
        view.getSurfaceTextureListener().onSurfaceTextureSizeChanged(new SurfaceTexture(false), view.getWidth(), view.getHeight());
        return SessionScreenTest.ofType(screen.getWindow().getDecorView(), RemoteInputView.class);
    }

    /** Sends the screen a touch of one or more fingers at these points (x, y pairs in the picture's view). */
    private void touch(View picture, int action, float... points) {
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        int count = points.length / 2;
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + points[2 * i];
            coords[i].y = at[1] + points[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, fingers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        screen.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aTapOnThePictureClicksTheComputerWhereItWasTapped() throws Exception {
        View picture = picture();
        touch(picture, MotionEvent.ACTION_DOWN, 100, 200);
        touch(picture, MotionEvent.ACTION_UP, 100, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        // the 160x120 picture fits the 320x470 view at twice its size, 115 pixels down: the tap is the computer's
        // (50, 42); left button down (5) and up (6), y in the high 16 bits
        int point = 42 << 16 | 50;
        assertEquals("mouse 5 0 " + point, computer.next("mouse "));
        assertEquals("mouse 6 0 " + point, computer.received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aTapReachesTheComputerAfterTheFingerprintLockWentOnAndOff() throws Exception {
        // a device with a fingerprint enrolled: the settings' lock turned on, then off, each by an accepted finger
        office();
        Activity main = mainScreen();
        ((ShadowBiometricManager) Shadow.extract(main.getSystemService(android.hardware.biometrics.BiometricManager.class)))
                .setCanAuthenticate(true);
        StartRunner.openDrawer(main);
        StartRunner.tap(main.findViewById(R.id.settingLayout));
        FragmentActivity settings = (FragmentActivity) StartRunner.launch(shadowOf(main).getNextStartedActivity());
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) ((NavHostFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getChildFragmentManager().getPrimaryNavigationFragment();
        String lock = settings.getString(R.string.pref_key_fingerprint_lock);
        for (boolean on : new boolean[]{true, false}) {
            StartRunner.tap(general, lock);
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            StartRunner.idle();
            assertEquals(on, ((TwoStatePreference) general.findPreference(lock)).isChecked());
        }
        settings.getOnBackPressedDispatcher().onBackPressed();
        StartRunner.frames(main);

        // the computer's row connects; a finger's tap on the picture clicks the computer (left button down, 5)
        tapTheRow(main);
        connected();
        View picture = pictureShown();
        touch(picture, MotionEvent.ACTION_DOWN, 100, 200);
        touch(picture, MotionEvent.ACTION_UP, 100, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        assertNotNull(computer.next("mouse 5 "));
    }

    @Test
    public void twoFingersSpreadOnThePictureZoomIt() throws Exception {
        View picture = picture();
        float fitted = scale();
        touch(picture, MotionEvent.ACTION_DOWN, 130, 230);
        touch(picture, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 130, 230, 190, 230);
        for (int spread = 30; spread <= 90; spread += 30) {
            touch(picture, MotionEvent.ACTION_MOVE, 130 - spread, 230, 190 + spread, 230);
        }
        touch(picture, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 40, 230, 280, 230);
        touch(picture, MotionEvent.ACTION_UP, 40, 230);
        StartRunner.idle();
        // the picture is drawn larger than it was fitted
        assertTrue(fitted + " -> " + scale(), scale() > fitted);
    }

    @Test
    public void aStrokeInTheToolbarsDrawingModeIsDrawnOnTheComputer() throws Exception {
        View picture = picture();
        resumedAgain();
        // the input panel -> its annotation settings -> drawing (message 621, mode 1): the computer is asked
        // (command 23, 12) and grants it in its settings
        tap(R.id.action_seven);
        tap(R.id.annotation_settings_icon);
        tap(R.id.checked_two);
        StartRunner.idle();
        assertNotNull(computer.next("cmd 0 23 12 "));
        LoopbackComputer.push(computer.commands, 7, "{\"Annotation\":1}");
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            StartRunner.idle();
        }
        touch(picture, MotionEvent.ACTION_DOWN, 100, 200);
        touch(picture, MotionEvent.ACTION_MOVE, 120, 210);
        touch(picture, MotionEvent.ACTION_MOVE, 140, 220);
        touch(picture, MotionEvent.ACTION_UP, 140, 220);
        StartRunner.idle();
        // the pen goes down at the computer's (50, 42), moves and lifts at (70, 52): left down (5), move (10), up (6)
        assertEquals("mouse 5 0 " + (42 << 16 | 50), computer.next("mouse "));
        assertEquals("mouse 10 0 " + (52 << 16 | 70), computer.received.poll(5, TimeUnit.SECONDS));
        assertEquals("mouse 6 0 " + (52 << 16 | 70), computer.received.poll(5, TimeUnit.SECONDS));
    }
}
