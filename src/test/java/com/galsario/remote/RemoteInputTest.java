package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManagerGlobal;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.keyboard.KeyBitSet;
import com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPresenter;
import com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPreferences;
import com.galsario.remote.keyboard.mvp.view.impl.ImeKeyboardView;
import com.galsario.remote.keyboard.mvp.view.impl.StKeyboardView;
import com.galsario.remote.player.RemoteInputView;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.SessionView;
import com.galsario.remote.session.gesture.GestureOverlay;
import com.galsario.remote.session.input.InputEventSender;
import com.galsario.remote.session.input.InputHandlerSelector;
import com.galsario.remote.session.trackpad.TrackpadController;
import com.galsario.remote.session.trackpad.TrackpadPreferences;
import com.galsario.remote.session.trackpad.TrackpadPreferences2;
import com.galsario.remote.session.toolbar.ToolbarStates;
import com.galsario.remote.utils.SparseCounter;
import com.galsario.remote.xpad.bar.ToolbarController;

import org.junit.After;
import org.junit.Before;
import com.galsario.braravik.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.zoom.ZoomController;
import standin.web.WebServicesStandIn;

/**
 * The session's input reaching the remote computer: ClientService connects to a computer listening
 * on loopback (through the builder chain, JNILib2 and the engine, the stand-in iris-jni), the
 * session's input sender is bound to it as the session presenter binds it, and the computer reads
 * what the engine sends it, one line an event ("key type keycode unicode specialKey").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteInputTest {
    @Rule
    public final SignedIn.StandIn ann = new SignedIn.StandIn();
    private LoopbackComputer computer;
    private ServiceController<ClientService> controller;
    private InputEventSender sender;

    @Before
    public void setUp() throws Exception {
        StartRunner.launcherIntent();
        computer = new LoopbackComputer();

        controller = StartRunner.clientService();
        ClientService service = controller.get();
        service.registerBuilderListener(computer.callback);
        StartRunner.signedIn(ann.web, "ann@example.org", "secret");
        WebServicesStandIn.Computer office = ann.web.addComputer("ann@example.org", "office");
        office.wolPort = computer.socket.getLocalPort();
        long id = service.doConnectorStart(new ServerBean().setUuid(office.uuid), new SessionConfig.SessionConfigBuilder().build());
        for (int i = 0; i < 200 && !computer.statuses.contains("FINISH"); i++) {
            StartRunner.idle();
            Thread.sleep(50);
        }
        assertNotNull(computer.statuses.toString(), service.getSession(id));
        sender = new InputEventSender(new InputHandlerSelector());
        sender.bind(id, service);
    }

    @After
    public void tearDown() throws Exception {
        // a service left running keeps its session's connection to the computer and takes the
        // process-wide server commands (BraravikCommandCenter)
        if (controller != null) StartRunner.destroy(controller);
        computer.close();
    }

    /** The next line the computer reads that starts with prefix. */
    private String receive(String prefix) throws InterruptedException {
        for (String line = computer.received.poll(5, TimeUnit.SECONDS); line != null; line = computer.received.poll(5, TimeUnit.SECONDS)) {
            if (line.startsWith(prefix)) return line;
        }
        return null;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theGamepadShowsTheDefaultProfileAndItsButtonPressReachesTheComputer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the session's picture with its input, as the session presenter creates it; left out of the window, where
        // the profile list's scroll animation would lay out again and again on Robolectric's frozen clock
        RemoteInputView playerView = new RemoteInputView(activity, 0, new ZoomController(), sender);
        ToolbarController xpad = new ToolbarController(activity, playerView, new Handler(Looper.getMainLooper()),
                new ServerInfoBean(), null, sender);
        xpad.show();
        for (int i = 0; i < 100 && StartRunner.withText(playerView, "Enter") == null; i++) {
            StartRunner.idle();
            Thread.sleep(50);
        }
        View enter = StartRunner.withText(playerView, "Enter");
        assertNotNull("the Office profile's Enter button shows", enter);
        assertTrue(xpad.isBarShown());
        for (View v = enter; v != playerView; v = (View) v.getParent()) assertEquals(View.VISIBLE, v.getVisibility());

        playerView.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        playerView.layout(0, 0, 1280, 720);
        touch(enter, MotionEvent.ACTION_DOWN);
        touch(enter, MotionEvent.ACTION_UP);

        assertEquals(List.of("key 1 66 -1 0", "key 2 66 -1 0"), List.of(receive("key"), receive("key")));
    }

    @Test
    public void aTapOnTheSessionPictureClicksTheComputerThere() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZoomController zoom = new ZoomController();
        // the computer's 640x480 screen fitted into a 1920x1080 view
        zoom.setSurfaceSize(1920, 1080);
        zoom.setVideoSize(640, 480);
        GestureOverlay overlay = new GestureOverlay(new RelativeLayout(activity), 0, zoom, sender);

        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 960, 540, 0);
            overlay.getTouchListener().onTouch(null, event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));

        // left button down (5) and up (6) at the tapped point, y in the high 16 bits (the view's mapping to the
        // computer's pixels is the session presenter's ViewInfo, which it hands the sender)
        int point = 540 << 16 | 960;
        assertEquals(List.of("mouse 5 0 " + point, "mouse 6 0 " + point), List.of(receive("mouse"), receive("mouse")));
    }

    @Test
    public void theTrackpadMovesTheComputersPointerAndClicksWhereItIs() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        SharedPreferences settings = activity.getSharedPreferences("trackpad", Context.MODE_PRIVATE);
        ZoomController zoom = new ZoomController();
        zoom.setSurfaceSize(1920, 1080);
        zoom.setVideoSize(1920, 1080);
        TrackpadController trackpad = new TrackpadController(new Handler(Looper.getMainLooper()), new TrackpadPreferences2(settings));
        trackpad.init(root, new ServerInfoBean(), zoom, new SparseCounter(zoom), settings, sender);
        // without the on-screen mouse keys, whose left key takes the clicks
        trackpad.setValue(TrackpadPreferences.TrackpadOption.MOUSEPANEL, 0);
        trackpad.show();
        StartRunner.idle();
        View pad = root.findViewById(R.id.trackpad_touch_area);

        long now = SystemClock.uptimeMillis();
        int[][] drag = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 140}, {MotionEvent.ACTION_MOVE, 180},
                {MotionEvent.ACTION_MOVE, 220}, {MotionEvent.ACTION_UP, 220}};
        for (int[] step : drag) {
            MotionEvent event = MotionEvent.obtain(now, now, step[0], step[1], 100, 0);
            pad.dispatchTouchEvent(event);
            event.recycle();
        }
        String first = receive("mouse 10 ");
        String last = first;
        for (String line = first; line != null; line = computer.received.poll(1, TimeUnit.SECONDS)) {
            if (line.startsWith("mouse 10 ")) last = line;
        }
        // the pointer (y in the high 16 bits, x in the low ones) went right on the computer, on the same row
        int from = Integer.parseInt(first.split(" ")[3]);
        int to = Integer.parseInt(last.split(" ")[3]);
        assertTrue(first + " -> " + last, (to & 0xFFFF) > (from & 0xFFFF));
        assertEquals(from >> 16, to >> 16);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 500, 500, 0);
            pad.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        // a tap clicks where the pointer is, not where the finger was
        assertEquals(List.of("mouse 5 0 " + to, "mouse 6 0 " + to), List.of(receive("mouse 5"), receive("mouse 6")));
    }

    @Test
    public void textTypedOnTheSoftKeyboardReachesTheComputer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeyboardPreferences settings = new KeyboardPreferences(context.getSharedPreferences("keyboard", Context.MODE_PRIVATE));
        ImeKeyboardView keyboard = new ImeKeyboardView(sender);
        keyboard.init(context, 0, settings);

        keyboard.createInputConnection(new View(context), new EditorInfo(), sender).commitText("hi", 1);

        // the characters go out as the virtual keyboard's keys
        assertEquals(List.of("key 1 36 -1 0", "key 2 36 -1 0", "key 1 37 -1 0", "key 2 37 -1 0"),
                List.of(receive("key"), receive("key"), receive("key"), receive("key")));
    }

    /** The keyboard view on the screen whose keyboard has a key with that label. */
    @SuppressWarnings("unchecked")
    private static StKeyboardView keyboardWith(String label) throws ReflectiveOperationException {
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        for (View root : (List<View>) views.get(WindowManagerGlobal.getInstance())) {
            StKeyboardView found = keyboardWith(root, label);
            if (found != null) return found;
        }
        return null;
    }

    private static StKeyboardView keyboardWith(View view, String label) {
        if (view instanceof StKeyboardView && key((StKeyboardView) view, label) != null) return (StKeyboardView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                StKeyboardView found = keyboardWith(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Keyboard.Key key(StKeyboardView keyboard, String label) {
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (label.contentEquals(key.label)) return key;
        }
        return null;
    }

    /** A finger taps the key as the keyboard view sees it. */
    private static void tap(StKeyboardView keyboard, String label) {
        Keyboard.Key key = key(keyboard, label);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, key.x + key.width / 2f, key.y + key.height / 2f, 0);
            keyboard.onTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void ctrlAltDelAndTheShortcutKeysOfTheSessionKeyboardReachTheComputer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        Context context = RuntimeEnvironment.getApplication();
        KeyboardPreferences settings = new KeyboardPreferences(context.getSharedPreferences("keyboard", Context.MODE_PRIVATE));
        SessionView.ViewPressListener toolbar = new SessionView.ViewPressListener() {
            @Override public void onPress(View v) { }
            @Override public void onRelease(View v) { }
        };
        // the session's keyboards as the session presenter creates them (a Windows computer: type 4)
        KeyboardPresenter keyboards = new KeyboardPresenter();
        keyboards.init(activity, container, 4, new ImeKeyboardView(sender), toolbar, new Handler(Looper.getMainLooper()),
                settings, new ToolbarStates.SingleIntState.SingleIntStateImpl(), sender, new KeyBitSet(0));
        keyboards.showToolbarAndCustomized();
        StartRunner.idle();
        StKeyboardView keys = keyboardWith("Del");
        assertNotNull("the keyboard with Ctrl, Alt and Del shows", keys);

        // Ctrl and Alt held (sticky), then Del: the Del press, then the special key, then the modifiers let go
        tap(keys, "Ctrl");
        tap(keys, "Alt");
        tap(keys, "Del");
        assertEquals(List.of("key 1 113 -1 0", "key 1 57 -1 0", "key 1 112 -1 0", "key 66 0 -1 1", "key 2 113 -1 0", "key 2 57 -1 0"),
                List.of(receive("key"), receive("key"), receive("key"), receive("key"), receive("key"), receive("key")));

        // the shortcut keys
        tap(keys, "Ctrl+Alt+Del");
        assertEquals("key 66 0 -1 1", receive("key"));
        tap(keys, "Ctrl+C");
        assertEquals(List.of("key 1 113 -1 0", "key 1 31 -1 0", "key 2 113 -1 0", "key 2 31 -1 0"),
                List.of(receive("key"), receive("key"), receive("key"), receive("key")));
    }
}
