/*
 * Implements the command channel by turning each setting into a SessionCmdBean and forwarding it
 * through an attached ClientServiceApi for the stored session id. attachService and detachService
 * set and clear that pair; while nothing is attached, sendCommand drops commands without a trace,
 * whereas sendAuthAck buffers the latest ack with its timestamp. attachService then applies a
 * buffered ack to the session once and clears the buffer.
 */
package com.galsario.remote.session.channel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.utils.ObjectsExt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmdChannelImpl implements CmdChannel {
    protected final Logger logger = LoggerFactory.getLogger("ST-CmdChannel");

    /**
     * Both are 0 and null until attachService, and again after a matching detachService.
     */
    private long sessionId;
    private ClientServiceApi sessionService;
    /**
     * pendingTime 0 with pendingResult null means nothing is buffered; only one ack is held, so a
     * second sendAuthAck before attach replaces the first.
     */
    private long pendingTime = 0;
    private Integer pendingResult = null;

    /**
     * Hands the ack and its original timestamp to the session, and clears the buffer even when the
     * session lookup returned null, so an ack for a removed session is dropped rather than
     * retried.
     */
    private void applyPending(@Nullable Session session, int ack, long time) {
        if (null != session) {
            session.setActiveDisplay(ack, time);
        } else {
            logger.trace("session already removed");
        }

        clearPending();
    }

    private void clearPending() {
        pendingResult = null;
        pendingTime = 0;
    }

    private void setPending(int status, long time) {
        pendingResult = status;
        pendingTime = time;
    }

    @Override
    @UiThread
    public void sendAuthAck(int ack) {
        // Taken at call time, so a buffered ack keeps the moment it was issued rather than the
        // later attach time; the field is read once so the null check and the use see the same
        // reference.
        final long timestamp = System.currentTimeMillis();
        final ClientServiceApi service = sessionService;
        if (service != null) {
            applyPending(service.getSession(sessionId), ack, timestamp);
        } else {
            setPending(ack, timestamp);
        }
    }

    @Override
    public final void setFrameRate(int rate) {
        logger.trace("value:{}", rate);
        SessionCmdBean session_cmd_bean;
        {
            // 0 falls back to the default rate
            if (rate == 0) {
                rate = 30;
            }
            session_cmd_bean = new SessionCmdBean();
            // Both params carry the rate; for example setFrameRate(0) sends msgType 2 with lparam
            // and wparam 30, while negative rates pass through unchanged.
            session_cmd_bean.setPluginId((short) 0)
                    .setMsgType((short) 2)
                    .setLparam(rate)
                    .setWparam(rate);
        }
        sendCommand(session_cmd_bean);
    }

    @Override
    public void setMuted(boolean mute) {
        logger.trace("");

        SessionCmdBean session_cmd_bean = new SessionCmdBean();

        // msgType 23 is shared by several setters in this class, told apart by wparam (4, 5, 6, 7,
        // 8, 13); lparam carries the value, 1 or 0 for flags.
        session_cmd_bean.setPluginId((short) 0)
                .setMsgType((short) 23)
                .setLparam(mute ? 1 : 0)
                .setWparam(7);

        sendCommand(session_cmd_bean);
    }

    @Override
    public void setLocked(boolean lock) {
        logger.trace("");

        SessionCmdBean session_cmd_bean = new SessionCmdBean();

        session_cmd_bean.setPluginId((short) 0)
                .setMsgType((short) 23)
                .setLparam(lock ? 1 : 0)
                .setWparam(6);

        sendCommand(session_cmd_bean);
    }

    @Override
    public void setMouseEnabled(boolean enabled) {
        logger.trace("");

        SessionCmdBean session_cmd_bean = new SessionCmdBean();

        // lparam is inverted here: enabled sends 0, disabled sends 1.
        session_cmd_bean.setPluginId((short) 0)
                .setMsgType((short) 23)
                .setWparam(13)
                .setLparam(!enabled ? 1 : 0);

        sendCommand(session_cmd_bean);
    }

    @Override
    public void setRdpSessionId(int sessionId) {
        logger.trace("rdp session id = {}", sessionId);

        SessionCmdBean session_cmd_bean = new SessionCmdBean();

        session_cmd_bean.setPluginId((short) 0)
                .setMsgType((short) 23)
                .setLparam(sessionId)
                .setWparam(4);

        sendCommand(session_cmd_bean);
    }

    @Override
    public void setHidden(boolean hidden) {
        logger.trace("hide:{}", hidden);

        SessionCmdBean session_cmd_bean = new SessionCmdBean();

        // Uses msgType 3 and carries the inverted flag in wparam, so hidden sends 0; lparam is not
        // set.
        session_cmd_bean.setPluginId((short) 0)
                .setMsgType((short) 3)
                .setWparam(!hidden ? 1 : 0);

        sendCommand(session_cmd_bean);
    }

    @Override
    public void setEnabled(boolean enabled) {
        logger.trace("enable:{}", enabled);
        SessionCmdBean session_cmd_bean = new SessionCmdBean();
        session_cmd_bean.setPluginId((short) 0)
                .setMsgType((short) 23)
                .setLparam(enabled ? 1 : 0)
                .setWparam(8);

        sendCommand(session_cmd_bean);
    }

    @Override
    public void switchMonitor(int monitorHandle) {
        logger.info("doRequest switch video monitor to {}", monitorHandle);
        SessionCmdBean session_cmd_bean = new SessionCmdBean();

        session_cmd_bean.setPluginId((short) 0)
                .setMsgType((short) 23)
                .setLparam(monitorHandle)
                .setWparam(5);

        sendCommand(session_cmd_bean);
    }

    @Override
    public void requestRestart() {
        logger.trace("");
        SessionCmdBean session_cmd_bean = new SessionCmdBean();

        // Neither restart nor disconnect (msgType 14) sets lparam or wparam; the type alone
        // selects the action.
        session_cmd_bean.setPluginId((short) 0)
                .setMsgType((short) 13);

        sendCommand(session_cmd_bean);
    }

    @Override
    public void requestDisconnect() {
        {
            final SessionCmdBean session_cmd_bean = new SessionCmdBean();
            session_cmd_bean.setPluginId((short) 0).setMsgType((short) 14);
            sendCommand(session_cmd_bean);
        }
    }

    @Override
    public void sendCommand(SessionCmdBean cmdBean) {
        // With no service attached the bean is dropped without logging; nothing queues it for
        // later.
        final ClientServiceApi service = sessionService;
        if (service != null) {
            service.doSendCommand(sessionId,cmdBean);
        }
    }

    public final void attachService(long sessionId, @NonNull ClientServiceApi service) {
        this.sessionId = sessionId;
        this.sessionService = service;

        // The timestamp check skips the flush when nothing is buffered; a flushed ack is applied
        // only once because applyPending resets both fields.
        long timestamp = pendingTime;
        Integer ack = pendingResult;

        if (timestamp > 0 && ack != null) {
            applyPending(service.getSession(sessionId), ack, timestamp);
        }
    }

    public final void detachService(long sessionId, ClientServiceApi service) {
        // Clears only when sessionId matches and ObjectsExt.nullSafeEquals accepts the service, so
        // a detach for an earlier session does not unhook a newer attach; afterwards commands are
        // dropped and acks buffer again.
        if (this.sessionId == sessionId && ObjectsExt.nullSafeEquals(this.sessionService, service)) {
            this.sessionId = 0L;
            this.sessionService = null;
        }
    }
}
