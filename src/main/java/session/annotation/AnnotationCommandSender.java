/*
 * Turns annotation mode requests into session commands sent through the native client for one
 * session. Each named method only picks a mode number. sendMode builds a SessionCmdBean with fixed
 * plugin id, message type and wparam, puts the mode in lparam, and sends it for the stored session
 * id.
 */
package session.annotation;

import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.SessionCmdBean;

/**
 * @see AnnotationCommands
 */
public class AnnotationCommandSender implements AnnotationCommands {
    private final JNILib2 client;
    private final long sessionId;

    public AnnotationCommandSender(JNILib2 client, long sessionId) {
        this.client = client;
        this.sessionId = sessionId;

        // The fields are assigned before this check, but the exception still stops construction,
        // so no sender exists with a null client.
        if (client == null) {
            throw new IllegalArgumentException("IllegalArgument, jniClient should not be null");
        }
    }

    @Override
    public void sendModeTwo() {
        sendMode(2);
    }

    @Override
    public void sendModeZero() {
        sendMode(0);
    }

    @Override
    public void sendModeThree() {
        sendMode(3);
    }

    @Override
    public void sendModeOne() {
        sendMode(1);
    }

    @Override
    public void sendMode(int mode) {
        SessionCmdBean scb = new SessionCmdBean();
        // Only lparam changes between calls. Example: sendModeTwo sends plugin 0, type 23, lparam
        // 2 and wparam 12.
        scb.setPluginId((short) 0)
                .setMsgType((short) 23)
                .setLparam(mode)
                .setWparam(12);
        client.sendSessionCmd(sessionId, scb);
    }
}
