package com.galsario.remote.session.toolbar;

/**
 * One reading of a stream's performance, as the performance panel shows it: each getter is one
 * row's text.
 */
public interface StreamStatus {
    String getProtocol();

    String getVideoRate();

    String getAudioRate();

    String getLatency();

    String getRemoteResolution();

    String getStreamingQuality();

    String getFps();

    String getProtocolType();

    String getConnectionType();

    String getRemoteServer();

    String getRemoteDevice();

    String getLocalResolution();

    String getConnectTime();
}
