/*
 * Gives each JNILib2.SessionListener callback an empty or default body, so a subclass can override
 * only the events it cares about. Void callbacks ignore their arguments. The file-utilities, video
 * and audio providers return null, and onClipboardDescription returns 0. The class keeps no state,
 * so one instance can serve any number of session ids.
 */
package com.galsario.remote;

import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.RelayInfo;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.clipboard.SessionClipData;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.filemanager.FileUtils;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.ssh.SshClient;
import com.galsario.remote.video.stream.VideoSink;
import com.galsario.remote.audio.AudioSink2;
import com.galsario.usb.Vhci;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Not abstract, so it can also be used directly as a listener that ignores every session event.
 */
public class NoOpSessionCallback implements JNILib2.SessionListener {
    @Override
    public void onSessionEnded() {
    }

    @Override
    public void onSessionAdded(long sessionId, ServerInfoBean serverInfoBean) {
    }

    @Override
    public void onSessionRemoved(long sessionId) {
    }

    @Override
    public void onSessionCleanup(long sessionId) {
    }

    /**
     * The file client passed in is dropped, so this listener keeps no reference to it. The same
     * holds for the USB and SSH objects below.
     */
    @Override
    public void provideFileClient(long sessionId, FileClient.Client fileClient) {
    }

    @Override
    public FileUtils provideFileUtils(long sessionId) {
        // Gives null for every session id.
        return null;
    }

    @Override
    public void provideUsbVhci(long sessionId, Vhci vhci) {
    }

    @Override
    public void provideSshClient(long sessionId, SshClient sshClient) {
    }

    @Override
    public void onSessionStarted(long sessionId) {
    }

    @Override
    public void onSessionStopped(long sessionId) {
    }

    @Override
    public void onSessionPaused(long sessionId) {
    }

    @Override
    public void onSessionCommand(long sessionId, SessionCmdBean beanCmd) {
    }

    @Override
    public int onClipboardDescription(long sessionId, long types, int extras) {
        // Returns 0 for any session, whatever the types and extras.
        return 0;
    }

    @Override
    public void onSessionClipboard(long sessionId, long types, SessionClipData[] data) {
    }

    @Override
    public void onSessionMsg(long sessionId, int method, long arg) {
    }

    @Override
    public void onSessionBenchmark(long sessionId, @NonNull SessionEof eof) {
    }

    @Override
    public void onBuilderMsg(long sessionId, int method, long arg) {
    }

    /**
     * The builder status, error, server info and optional benchmark are all ignored, whether or
     * not benchmark is null.
     */
    @Override
    public void onBuilderStatus(long sessionId, int status, SessionBuilder.BuilderError2 error, ServerInfoBean serverInfo, @Nullable ConnBenchmark benchmark) {
    }

    @Override
    public void onRequestMeshRelay2(long sessionId, RelayInfo relayInfo) {
    }

    @Override
    public void onClipboard2StatusChanged2(long sessionId, long statusData, int clipType, int aError) {
    }

    @Override
    public void onSessionDataCommand(long sessionId, byte[] buff) {
    }

    @Override
    public void onSessionDataProfile(long sessionId, byte[] buff) {
    }

    @Override
    public void onSessionDataPush(long sessionId, int dataCommandType, byte[] buff) {
    }

    /**
     * The upload buffers, file id, offset and flags are ignored, as are the download ones below.
     */
    @Override
    public void onSessionDataFileUpload(long sessionId, byte[] buff, byte[] bufferF, long fileID, long offset, int bufferFlags) {
    }

    @Override
    public void onSessionDataFileDownload(long sessionId, byte[] buff, byte[] bufferF, long fileID, long offset, int bufferFlags) {
    }

    /**
     * Cursor frame size and rectangle bytes are ignored.
     */
    @Override
    public void onSessionDataCursorUpdate(long sessionId, int frameWidth, int frameHeight, byte[] rectBuf) {
    }

    @Override
    public void onSessionDataChat(long sessionId, byte[] buff) {
    }

    @Override
    public void onSessionDataCmpt(long sessionId, byte[] json) {
    }

    @Override
    public VideoSink provideVideoStream(long sessionId) {
        // No video sink is given for any session; the caller gets null.
        return null;
    }

    @Override
    public AudioSink2 provideAudioSource(long sessionId, int streamId) {
        // Returns null for every session and stream id.
        return null;
    }
}
