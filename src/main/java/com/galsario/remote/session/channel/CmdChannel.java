package com.galsario.remote.session.channel;

import com.galsario.remote.bean.SessionCmdBean;

/**
 * In CmdChannelImpl every command becomes one SessionCmdBean with plugin id 0, and a command sent
 * while no service is attached is dropped.
 */
public interface CmdChannel {

    void sendAuthAck(int ack);

    void setFrameRate(int frameRate);

    /**
     * Issue a mute(true)/unmute(false) command
     *
     * @param mute true if mute else unmute
     */
    void setMuted(boolean mute);

    void setLocked(boolean lock);

    void setMouseEnabled(boolean enable);

    /**
     * set Remote Desktop session-id
     */
    void setRdpSessionId(int sessionId);

    void setHidden(boolean hidden);

    void setEnabled(boolean enabled);

    void switchMonitor(int monitorIndex);

    void requestRestart();

    void requestDisconnect();

    void sendCommand(SessionCmdBean bean);
}
