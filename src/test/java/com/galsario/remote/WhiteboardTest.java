package com.galsario.remote.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import app.zoom.ZoomController;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.session.channel.CmdChannel;
import com.galsario.remote.session.input.RecordingInput;
import com.galsario.remote.session.receiver.CmdMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * The whiteboard on the remote computer: the client asks the computer's whiteboard to start,
 * answers its acknowledgements, and shows the drawing canvas when the computer switches it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WhiteboardTest {
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private final LinkedBlockingQueue<SessionCmdBean> fromComputer = new LinkedBlockingQueue<>();
    private final CmdMessageReceiver receiver = new CmdMessageReceiver(fromComputer);
    private final Thread receiverThread = new Thread(receiver);
    private final WhiteboardController2 whiteboard = new WhiteboardController2();
    /** What the whiteboard tells the session screen (the presenter's handler). */
    private final List<Integer> toSession = new CopyOnWriteArrayList<>();
    private RelativeLayout root;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new RelativeLayout(activity);
        View touch = new View(activity);
        root.addView(touch);
        activity.setContentView(root);
        CmdChannel channel = (CmdChannel) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CmdChannel.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendCommand")) {
                        SessionCmdBean cmd = (SessionCmdBean) args[0];
                        sent.add(cmd.getPluginId() + "/" + cmd.getMsgType() + "/" + cmd.getWparam() + "/" + cmd.getLparam());
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        ZoomController zoom = new ZoomController();
        zoom.setSurfaceSize(1920, 1080);
        zoom.setVideoSize(1920, 1080);

        whiteboard.attach(root, touch, new ServerInfoBean(), zoom, channel, new RecordingInput());
        whiteboard.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                toSession.add(msg.what);
            }
        });
        whiteboard.registerReceivers(receiver);
        receiverThread.start();
    }

    @After
    public void tearDown() {
        receiverThread.interrupt();
    }

    /** The computer's whiteboard answers a feature command (plugin 0, message 21) with cliFeatMust. */
    private void featureAck(int wparam, int cliFeatMust) throws InterruptedException {
        WhiteboardConstants.PluginFeatureCmd ack = new WhiteboardConstants.PluginFeatureCmd();
        ack.cliFeatMust = cliFeatMust;
        fromComputer.put(new SessionCmdBean().setPluginId((short) 0).setMsgType((short) 21).setWparam(wparam).setRes(ack.toBytes()));
    }

    /** Runs the main looper until the condition holds (the receiver thread answers on its own). */
    private void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startIsAcknowledgedAndTheCanvasShowsWhenTheComputerSwitchesItOn() throws Exception {
        whiteboard.resume();
        assertEquals(List.of("0/21/0/1"), sent);

        featureAck(0, 2);
        settle(() -> sent.size() >= 2);
        assertEquals("0/21/1/1", sent.get(1));

        featureAck(1, 2);
        settle(() -> sent.size() >= 4);
        assertEquals(List.of("0/21/0/1", "0/21/1/1", "16/1/0/0", "16/1/2/1"), sent);

        View canvas = root.findViewById(R.id.wb_canvas);
        assertFalse(canvas.isShown());
        WhiteboardConstants.ToolbarStateCmd on = new WhiteboardConstants.ToolbarStateCmd();
        on.state = 1;
        fromComputer.put(new SessionCmdBean().setPluginId((short) 16).setMsgType((short) 1).setWparam(0).setLparam(1).setRes(on.toBytes()));
        settle(canvas::isShown);
        assertTrue(canvas.isShown());
        assertTrue(whiteboard.isDrawable());
    }

    @Test
    public void thePickedPenIsSelectedAndItsStyleSentWhenItsMenuCloses() {
        whiteboard.resume();
        View pen = root.findViewById(R.id.penButton);

        pen.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pen.isSelected());
        assertEquals(List.of("0/21/0/1"), sent);

        pen.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("0/21/0/1", "16/1/1/0"), sent);
    }

    @Test
    public void aRefusedStartIsReportedToTheSessionAndNotRun() throws Exception {
        whiteboard.resume();
        featureAck(0, 0);
        settle(() -> !toSession.isEmpty());

        assertEquals(List.of(602), toSession);
        assertEquals(List.of("0/21/0/1"), sent);
    }
}
