package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.channel.CmdChannelImpl;
import com.galsario.remote.session.gesture.GestureOverlay;
import com.galsario.remote.session.input.InputEventSender;
import com.galsario.remote.session.input.InputHandlerSelector;
import com.galsario.remote.session.input.stylus.SessionStylusBean;
import com.galsario.remote.utils.thread.ThreadHelper;
import com.galsario.remote.whiteboard.WhiteboardConstants;
import com.galsario.remote.whiteboard.WhiteboardController2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.zoom.ZoomController;
import standin.web.WebServicesStandIn;

/**
 * Pens on a tablet in a connected session, joined as the session presenter joins the session's parts (its command
 * channel and receiver, its input sender): a stroke on the whiteboard, once the computer's whiteboard has started and
 * switched its canvas on, reaches the computer as a left-button drag; a stylus on the session's picture reaches it as
 * stylus input with its pressure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class, qualifiers = "sw600dp-land")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SessionPenInputTest {
    @Rule
    public final StartRunner.SignedInApp app = new StartRunner.SignedInApp();
    private LoopbackComputer computer;
    private SessionDesktop session;
    private final CmdChannelImpl channel = new CmdChannelImpl();
    private final InputEventSender sender = new InputEventSender(new InputHandlerSelector());
    private final ZoomController zoom = new ZoomController();
    private RelativeLayout playerView;
    private View touch;

    @Before
    public void setUp() throws Exception {
        app.signIn();
        computer = new LoopbackComputer();
        WebServicesStandIn.Computer office = app.web.addComputer("ann@example.org", "office");
        office.wolPort = computer.socket.getLocalPort();
        ClientService service = app.service.get();
        service.registerBuilderListener(computer.callback);
        long id = service.doConnectorStart(new ServerBean().setUuid(office.uuid), new SessionConfig.SessionConfigBuilder().build());
        settle(() -> computer.statuses.contains("FINISH"));
        session = (SessionDesktop) service.getSession(id);
        assertNotNull(session);

        // as the session presenter: its command channel and input sender bound to the session, the session's command
        // receiver running, the session started, its picture (1920x1080, shown whole) with a touch view over it
        channel.attachService(id, service);
        sender.bind(id, service);
        ThreadHelper.execute(session.cmdReceiver);
        service.doSessionStart(id);
        zoom.setSurfaceSize(1920, 1080);
        zoom.setVideoSize(1920, 1080);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        playerView = new RelativeLayout(activity);
        touch = new View(activity);
        playerView.addView(touch);
        activity.setContentView(playerView);
    }

    @After
    public void tearDown() throws Exception {
        computer.close();
    }

    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            StartRunner.idle();
            Thread.sleep(20);
        }
    }

    /** The computer sends a session command with its data. */
    private void fromComputer(int plugin, int type, int wparam, int lparam, byte[] data) throws Exception {
        DataOutputStream out = new DataOutputStream(computer.commands.getOutputStream());
        out.writeByte('C');
        out.writeByte(0);
        out.writeInt(12 + data.length);
        out.writeLong(0);
        out.write(ByteBuffer.allocate(12).putShort((short) plugin).putShort((short) type).putInt(wparam).putInt(lparam).array());
        out.write(data);
        out.flush();
    }

    /** The next line the computer reads that starts with prefix (the session's callbacks run on the main looper meanwhile). */
    private String receive(String prefix) throws Exception {
        for (int i = 0; i < 250; i++) {
            StartRunner.idle();
            for (String line = computer.received.poll(20, TimeUnit.MILLISECONDS); line != null; line = computer.received.poll()) {
                if (line.startsWith(prefix)) return line;
            }
        }
        return null;
    }

    private void touch(View view, int action, float x, float y) {
        touch(view, action, x, y, MotionEvent.TOOL_TYPE_FINGER);
    }

    private void touch(View view, int action, float x, float y, int tool) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = tool;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 0.5f;
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[]{pointer},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, 0, 0,
                tool == MotionEvent.TOOL_TYPE_STYLUS ? InputDevice.SOURCE_STYLUS : InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        StartRunner.idle();
    }

    @Test
    public void aStrokeOnTheWhiteboardReachesTheComputer() throws Exception {
        WhiteboardController2 whiteboard = new WhiteboardController2();
        whiteboard.attach(playerView, touch, new ServerInfoBean(), zoom, channel, sender);
        whiteboard.setHandler(new Handler(Looper.getMainLooper()));
        whiteboard.registerReceivers(session.cmdReceiver);
        whiteboard.resume();
        assertEquals("cmd 0 21 0 1", receive("cmd"));
        WhiteboardConstants.PluginFeatureCmd accepted = new WhiteboardConstants.PluginFeatureCmd();
        accepted.cliFeatMust = 2;
        fromComputer(0, 21, 0, 1, accepted.toBytes());
        assertEquals("cmd 0 21 1 1", receive("cmd"));
        fromComputer(0, 21, 1, 1, accepted.toBytes());
        assertEquals("cmd 16 1 0 0", receive("cmd"));

        // the computer's whiteboard reports it runs (mode 0, streamer state on), then switches its canvas on (mode 1)
        WhiteboardConstants.ToolbarStateCmd on = new WhiteboardConstants.ToolbarStateCmd();
        on.state = 1;
        on.data[0] = 1;
        fromComputer(16, 1, 0x8000, 0, on.toBytes());
        fromComputer(16, 1, 0, 1, on.toBytes());
        View canvas = playerView.findViewById(R.id.wb_canvas);
        settle(canvas::isShown);
        assertTrue(canvas.isShown());

        // a stroke with the pen on the board
        View board = (View) playerView.findViewById(R.id.wb_canvas_container).getParent();
        touch(board, MotionEvent.ACTION_DOWN, 100, 100);
        touch(board, MotionEvent.ACTION_MOVE, 150, 120);
        touch(board, MotionEvent.ACTION_MOVE, 200, 150);
        touch(board, MotionEvent.ACTION_UP, 200, 150);
        // the pen drags with the left button at the computer: down (5) where the stroke leaves its start, move (10), up (6)
        // at its end; each point y << 16 | x
        assertEquals(List.of("mouse 5 0 " + (120 << 16 | 150), "mouse 10 0 " + (150 << 16 | 200), "mouse 6 0 " + (150 << 16 | 200)),
                List.of(receive("mouse"), receive("mouse"), receive("mouse")));
    }

    @Test
    public void aStylusOnTheSessionPictureReachesTheComputer() throws Exception {
        // the session's gesture overlay takes the picture's touches, as RemoteInputView puts it over the picture
        GestureOverlay overlay = new GestureOverlay(playerView, 0, zoom, sender);
        touch.setOnTouchListener(overlay.getTouchListener());
        touch(touch, MotionEvent.ACTION_DOWN, 100, 200, MotionEvent.TOOL_TYPE_STYLUS);
        touch(touch, MotionEvent.ACTION_MOVE, 110, 210, MotionEvent.TOOL_TYPE_STYLUS);
        touch(touch, MotionEvent.ACTION_UP, 110, 210, MotionEvent.TOOL_TYPE_STYLUS);

        // the pen comes down (a new pointer), moves and lifts, each with its pressure (0.5)
        assertEquals(List.of("stylus 100 200 " + (SessionStylusBean.CONTROL_POINTER_FLAG_DOWN | SessionStylusBean.CONTROL_POINTER_FLAG_NEW) + " 500",
                "stylus 110 210 " + SessionStylusBean.CONTROL_POINTER_FLAG_UPDATE + " 500",
                "stylus 110 210 " + SessionStylusBean.CONTROL_POINTER_FLAG_UP + " 500"),
                List.of(receive("stylus"), receive("stylus"), receive("stylus")));
    }
}
