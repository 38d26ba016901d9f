/*
 * Wraps an AudioSink so that opening the microphone first goes through a remote init step. Status
 * is driven from outside through setStatus. At status 2, open marks an open as pending, sends an
 * init session command through the native client and moves to 3. When setStatus later reaches 4
 * with an open still pending, open runs again and this time opens the delegate. Prepare, mute,
 * format, buffers, audio listener and close pass straight to the delegate.
 */
package com.galsario.remote.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.media.audio.CaptureSource;
import com.galsario.media.audio.PacketInfo;
import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.SessionCmdBean;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RedirectMicClient implements RedirectMic.Client {

    private final Logger        logger = LoggerFactory.getLogger("ST-Mic");
    private final AudioSink     delegate;
    private final long          sessionId;
    private final JNILib2       jniClient;

    @Nullable
    private RedirectMic.StatusListener listener;
    // 2 opened, 3 initializing, 4 ready
    private int                 status = 0;

    private boolean             openPending;

    /**
     * Both jniClient and delegate are required; a null one throws IllegalArgumentException after
     * the fields have been assigned.
     */
    public RedirectMicClient(long sessionId, @NonNull JNILib2 jniClient, AudioSink delegate) {
        this.jniClient = jniClient;
        this.sessionId = sessionId;
        this.delegate = delegate;

        if (jniClient == null) {
            throw new IllegalArgumentException("RedirectMicClientImpl's jniClient should not null");
        }

        if (delegate == null) {
            throw new IllegalArgumentException("RedirectMicClientImpl's delegate should not null");
        }
    }

    /**
     * Acts only from status 2. It sends one session command for this session and sets status 3
     * without waiting for any reply.
     */
    private void initMicrophone() {
        logger.trace("");

        if (2 != status) {
            logger.warn("current srs mic status is {}, can not init.", status);
            return;
        }
        // microphone init command
        final SessionCmdBean cmd = new SessionCmdBean();
        cmd.setPluginId((short) 0)
                .setMsgType((short) 27)
                .setWparam(2);

        logger.trace("MICROPHONE_INIT");
        jniClient.sendSessionCmd(sessionId, cmd);

        setStatus(3);
    }

    /**
     * Clears the pending open, so a later move to 4 does not reopen the delegate; the status value
     * itself is left unchanged.
     */
    @Override
    public void close() {
        logger.trace("");
        delegate.close();
        openPending = false;
    }

    /**
     * The listener hears the new status before a pending open runs; reaching 4 with openPending
     * set calls open, which then opens the delegate.
     */
    @Override
    public void setStatus(int status) {
        logger.trace("status:{}", status);
        if (this.status != status) {
            this.status = status;
            if (this.listener != null) {
                this.listener.onChange(status);
            }
            if (status==4 && openPending) {
                this.open();
            }
        }

    }

    @Override
    public void setMuted(boolean mute) {
        logger.trace("");
        delegate.setMuted(mute);
    }

    /**
     * A newly set listener at once receives the current status.
     */
    @Override
    public void setStatusListener(RedirectMic.StatusListener listener) {
        if (this.listener != listener) {
            this.listener = listener;

            if (this.listener != null) {
                this.listener.onChange(status);
            }
        }
    }

    @Override
    public void setAudioListener(@Nullable AudioSink.StatusListener listener) {
        delegate.setAudioListener(listener);
    }

    @Override
    public AudioSink prepare(AudioFormat format, @Nullable final CaptureSource source) {
        delegate.prepare(format, source);
        return this;
    }

    @Override
    public void onFormat(int sampleRate, int bitsPerSample, int frameSize, int channelNum) {
        delegate.onFormat(sampleRate, bitsPerSample, frameSize, channelNum);
    }

    @Override
    public void onBuffer(@NonNull PacketInfo packetInfo, @NonNull ByteBuffer byteBuffer) {
        delegate.onBuffer(packetInfo, byteBuffer);
    }

    /**
     * At 2 it defers and starts the init step; at 4 it opens the delegate at once. At 3 or any
     * other value it only logs, so an open repeated during initialization leaves the earlier
     * pending request in place.
     */
    @Override
    public void open() {
        logger.trace("");
        if (status==2) {
            openPending = true;
            this.initMicrophone();

        } else if (status==4) {
            openPending = false;
            delegate.open();

        } else {
            logger.warn("invalid srs mic status:{}", status);
        }
    }

}
