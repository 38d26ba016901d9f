package com.galsario.remote.session.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;

import com.galsario.remote.ViewInfo;
import com.galsario.remote.bean.TouchInputEvent;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.session.input.key.KeyData;
import com.galsario.remote.session.input.key.SessionKeyPacket;
import com.galsario.remote.session.input.mouse.MouseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputEventSenderTest {
    private final List<Object> sent = new ArrayList<>();
    private final InputHandlerSelector selector = new InputHandlerSelector();
    private final InputEventSender sender = new InputEventSender(selector);
    private ClientServiceApi service;

    @Before
    public void setUp() {
        // The client service only records what the sender hands it for session 7.
        service = (ClientServiceApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ClientServiceApi.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("doSend") && (Long) args[0] == 7L) {
                        sent.add(args[1]);
                    }
                    return null;
                });
        sender.bind(7L, service);
    }

    private static KeyData key(int action, int keyCode) {
        return new KeyData.Builder(new KeyEvent(action, keyCode), false).build();
    }

    @Test
    public void viewPositionsAreMappedThroughTheZoomToTheRemoteScreen() {
        sender.update(new ViewInfo().setZoomRatio(2f).setOffsetLeft(100).setOffsetTop(50));

        sender.onMouseEvent(new MouseData.MouseDataBuilder().setFlag(MouseData.LBUTTON_DOWN).setX(300).setY(250).build());
        // A wheel turn carries distances, not a position, and is not mapped.
        sender.onMouseEvent(new MouseData.MouseDataBuilder().setFlag(MouseData.WHEELMOVE).setY(3).setEnabled(false).build());

        TouchInputEvent press = (TouchInputEvent) sent.get(0);
        assertEquals(5, press.positionX);
        assertEquals((100 << 16) | 100, press.buttonState);
        assertEquals(3 << 16, ((TouchInputEvent) sent.get(1)).positionY);
    }

    @Test
    public void keyboardModeDecidesThePacketType() {
        sender.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        selector.setManualMode(true);
        sender.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));

        assertEquals(1, ((SessionKeyPacket) sent.get(0)).type);
        assertEquals(65, ((SessionKeyPacket) sent.get(1)).type);
        assertTrue(sender.isActive());
    }

    @Test
    public void codePointServersGetTextPacketsAndKeyIntervalSpacesThem() {
        sender.setCodePointsEnabled(true);
        sender.setKeyInterval(65L);

        sender.typeText("hé");
        assertTrue(sent.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(1, sent.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
        assertEquals(2, sent.size());
        SessionKeyPacket second = (SessionKeyPacket) sent.get(1);
        assertEquals(64, second.type);
        assertEquals('é', second.unicode);
    }

    @Test
    public void lockedInputAndAnUnboundSenderSendNothing() {
        sender.setKeyboardEnabled(false);
        sender.setMouseEnabled(false);
        sender.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        sender.onMouseEvent(new MouseData.MouseDataBuilder().setFlag(MouseData.MOVE).build());
        assertTrue(sent.isEmpty());

        sender.setKeyboardEnabled(true);
        // Unbinding another session leaves this one bound; unbinding this one stops the input.
        sender.unbind(8L, service);
        sender.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        sender.unbind(7L, service);
        sender.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        assertEquals(1, sent.size());
    }

    @Test
    public void pressOnAnotherDisplayMovesTheInputThere() {
        final List<Integer> targets = new ArrayList<>();
        sender.update(new ViewInfo().setDisplayId(0));
        sender.setListener(new SessionInputListener.TargetListener() {
            @Override
            public void onTargetChanged(int displayId) {
                targets.add(displayId);
            }

            @Override
            public ViewInfo getTargetAt(int x, int y) {
                return new ViewInfo().setDisplayId(x > 500 ? 2 : 0);
            }
        });

        sender.onMouseEvent(new MouseData.MouseDataBuilder().setFlag(MouseData.LBUTTON_DOWN).setX(100).build());
        sender.onMouseEvent(new MouseData.MouseDataBuilder().setFlag(MouseData.LBUTTON_DOWN).setX(900).build());

        assertEquals(List.of(2), targets);
    }
}
