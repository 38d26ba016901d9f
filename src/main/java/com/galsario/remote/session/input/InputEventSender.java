package com.galsario.remote.session.input;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.ViewInfo;
import com.galsario.remote.bean.TouchInputEvent;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.input.key.KeyData;
import com.galsario.remote.session.input.key.SessionKeyPacket;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.session.input.mouse.MouseEventConverter;
import com.galsario.remote.session.input.mtouch.TouchData;
import com.galsario.remote.session.input.mtouch.TouchEventConverter;
import com.galsario.remote.session.input.stylus.SessionStylusBean;
import com.galsario.remote.session.input.stylus.StylusEvent;
import com.galsario.remote.utils.ObjectsExt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the session's local input into packets through the converters that the
 * {@link InputHandlerSelector} picks, and sends them to the bound session through the client
 * service. Positions are mapped from view pixels to the remote screen with the last
 * {@link ViewInfo} (surface = offset + zoomRatio * remote), unless the event says they are not
 * positions. Input sent while unbound is dropped.
 */
public class InputEventSender implements SessionInputListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Input");

    private final InputHandlerSelector selector;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private long sessionId;
    private ClientServiceApi sessionService;
    @Nullable
    private TargetListener listener;
    @Nullable
    private ViewInfo viewInfo;
    private boolean codePointsEnabled;
    private boolean keyboardEnabled = true;
    private boolean mouseEnabled = true;
    /**
     * Milliseconds between key packets; at 0 they go out at once.
     */
    private long keyInterval;
    private long nextKeyTime;

    public InputEventSender(@NonNull InputHandlerSelector selector) {
        this.selector = selector;
    }

    public void bind(long sessionId, @NonNull ClientServiceApi service) {
        this.sessionId = sessionId;
        this.sessionService = service;
    }

    /**
     * Ignored unless both match the current binding.
     */
    public void unbind(long sessionId, ClientServiceApi service) {
        if (this.sessionId == sessionId && ObjectsExt.nullSafeEquals(this.sessionService, service)) {
            this.sessionId = 0L;
            this.sessionService = null;
        }
    }

    public void setListener(@Nullable TargetListener listener) {
        this.listener = listener;
    }

    public void setCodePointsEnabled(boolean enabled) {
        this.codePointsEnabled = enabled;
    }

    public void setKeyInterval(long interval) {
        this.keyInterval = interval;
    }

    public void update(@NonNull ViewInfo info) {
        this.viewInfo = info;
    }

    @Override
    public void onMouseEvent(MouseData data) {
        if (!mouseEnabled) {
            return;
        }
        if (data.enabled) {
            if (data.flag == MouseData.LBUTTON_DOWN || data.flag == MouseData.RBUTTON_DOWN
                    || data.flag == MouseData.MBUTTON_DOWN) {
                checkTarget(data.x, data.y);
            }
            data.x = toRemoteX(data.x);
            data.y = toRemoteY(data.y);
        }
        send(MouseEventConverter.PLAIN_CONVERTER.convert(data));
    }

    @Override
    public void onMultiTouchEvent(TouchData data) {
        if (!mouseEnabled) {
            return;
        }
        data.x = toRemoteX(data.x);
        data.y = toRemoteY(data.y);
        send(TouchEventConverter.CONVERTER.convert(data));
    }

    @Override
    public void onStylusEvent(StylusEvent event) {
        if (!mouseEnabled) {
            return;
        }
        event.positionX = toRemoteX(event.positionX);
        event.positionY = toRemoteY(event.positionY);
        send(selector.getStylusMapper().convert(event));
    }

    @Override
    public void sendPointerEvent(int code, int slot, int value) {
        send(new InputPacket[]{new TouchInputEvent(code, slot, value)});
    }

    @Override
    public void onKeyEvent(KeyData data) {
        if (!keyboardEnabled) {
            return;
        }
        sendKeys(selector.getKeyConverter().convert(data), keyInterval);
    }

    @Override
    public void typeText(CharSequence text) {
        typeText(text, keyInterval);
    }

    @Override
    public void typeTextImmediately(String text) {
        typeText(text, 0L);
    }

    @Override
    public void setKeyboardEnabled(boolean enabled) {
        this.keyboardEnabled = enabled;
    }

    @Override
    public void setMouseEnabled(boolean enabled) {
        this.mouseEnabled = enabled;
    }

    @Override
    public boolean isActive() {
        return selector.isManualMode();
    }

    /**
     * Servers that take code points get one text packet a character; others get the key events
     * of the virtual keyboard, and text packets for characters it has no keys for.
     */
    private void typeText(@Nullable CharSequence text, long interval) {
        if (text == null || !keyboardEnabled) {
            return;
        }
        final KeyCharacterMap charMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (int i = 0; i < text.length(); ) {
            final int codePoint = Character.codePointAt(text, i);
            i += Character.charCount(codePoint);
            final KeyEvent[] events = codePointsEnabled ? null : charMap.getEvents(Character.toChars(codePoint));
            if (events == null) {
                final KeyData textData = new KeyData.Builder()
                        .setAction(KeyData.ACTION_TEXT)
                        .setUnicode(codePoint)
                        .build();
                sendKeys(selector.getKeyConverter().convert(textData), interval);
            } else {
                for (KeyEvent event : events) {
                    sendKeys(selector.getKeyConverter().convert(new KeyData.Builder(event, false).build()), interval);
                }
            }
        }
    }

    private void sendKeys(@Nullable InputPacket[] packets, long interval) {
        if (packets == null) {
            return;
        }
        if (interval <= 0) {
            send(packets);
            return;
        }
        for (final InputPacket packet : packets) {
            final long now = SystemClock.uptimeMillis();
            final long time = Math.max(now, nextKeyTime);
            nextKeyTime = time + interval;
            handler.postAtTime(() -> send(new InputPacket[]{packet}), time);
        }
    }

    private void send(@Nullable InputPacket[] packets) {
        final ClientServiceApi service = sessionService;
        if (packets == null) {
            return;
        }
        if (service == null) {
            logger.trace("not bound, input dropped");
            return;
        }
        for (InputPacket packet : packets) {
            if (packet instanceof SessionKeyPacket) {
                service.doSendKdb(sessionId, (SessionKeyPacket) packet);
            } else if (packet instanceof TouchInputEvent) {
                service.doSendMouse(sessionId, (TouchInputEvent) packet);
            } else if (packet instanceof SessionStylusBean) {
                final Session session = service.getSession(sessionId);
                if (session instanceof SessionDesktop) {
                    ((SessionDesktop) session).sendStylus((SessionStylusBean) packet);
                }
            }
        }
    }

    /**
     * A press on another display moves the input there.
     */
    private void checkTarget(float x, float y) {
        final TargetListener targetListener = listener;
        final ViewInfo current = viewInfo;
        if (targetListener == null || current == null) {
            return;
        }
        final ViewInfo target = targetListener.getTargetAt((int) x, (int) y);
        if (target != null && target.getDisplayId() != current.getDisplayId()) {
            targetListener.onTargetChanged(target.getDisplayId());
        }
    }

    private float toRemoteX(float x) {
        final ViewInfo info = viewInfo;
        return info == null ? x : (x - info.getOffsetLeft()) / info.getZoomRatio();
    }

    private float toRemoteY(float y) {
        final ViewInfo info = viewInfo;
        return info == null ? y : (y - info.getOffsetTop()) / info.getZoomRatio();
    }
}
