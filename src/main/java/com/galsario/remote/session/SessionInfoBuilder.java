/*
 * A mutable record of one session's settings and statistics. Setters return this for chaining.
 * addBytes, addRtt and addPing keep running sums. resetRequest clears per-request values and
 * counts loops, while resetSession clears per-connection values and statistics and counts resets.
 * build copies the session index, connection type, background flag and forceRelay into a single
 * ResultBuilder kept for the object's whole life. onStart and onStop do nothing.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionEof;

/**
 * Session information
 */
public class SessionInfoBuilder implements SessionLifecycle {

    @Nullable
    String sessionId;

    @Nullable
    SessionEof origin;

    /**
     * Shared by every build call, so a result taken earlier changes when build is called again.
     */
    private final SessionLifecycle.ResultBuilder resultBuilder = new ResultBuilder();

    @Nullable
    String sessionTag;

    @Nullable
    String name;

    @Nullable
    String path;

    @Nullable
    String user;

    @Nullable
    String token;

    @Nullable
    String host;

    /**
     * Set only together with tlsEnabled through setTls, and cleared by resetSession.
     */
    SessionBuilder.BuilderError transportMode;
    boolean tlsEnabled;

    boolean proxyEnabled;
    boolean forceRelay;
    boolean secure;
    boolean encrypted;
    boolean compressed;
    @Nullable
    Float fps;
    @Nullable
    Float cpuLoad;
    /**
     * setBitrate writes targetBitrate, while setQuality writes bitrate. resetRequest clears both.
     */
    @Nullable
    Integer targetBitrate;
    @Nullable
    Integer bitrate;
    @Nullable
    Integer scale;
    @Nullable
    Integer width;
    @Nullable
    Integer height;
    /**
     * Stays 999 until setTimeoutMs is called; neither reset touches it.
     */
    int timeoutMs = 999;
    @Nullable
    Integer maxRetries;
    @Nullable
    Boolean videoEnabled;
    @Nullable
    Boolean audioEnabled;
    @Nullable
    Boolean clipboardEnabled;
    /**
     * The sums stay null until the first add call. The minimum is taken only from that first call,
     * while each later call replaces the maximum with its own maxValue without comparing.
     */
    @Nullable
    Long sumBytes;
    @Nullable
    Long minBytes;
    @Nullable
    Long maxBytes;
    @Nullable
    Long sumRtt;
    @Nullable
    Long maxRtt;
    @Nullable
    Long minRtt;
    @Nullable
    Long sumPing;
    @Nullable
    Long minPing;
    @Nullable
    Long maxPing;
    @Nullable
    Long startTime;
    @Nullable
    Long endTime;

    String localAddress;
    String remoteAddress;
    @Nullable
    Integer chunkSize;
    @Nullable
    String profileName;
    /**
     * resetSession raises this by one each time it runs, and setResetCount overwrites it.
     */
    int resetCount;
    Session.ConnectionType connType;
    @Nullable
    Integer sessionIndex;
    /**
     * resetRequest raises this by one each time it runs.
     */
    int loopCount;
    @Nullable
    Integer codec;
    @Nullable
    Integer mtu;
    @Nullable
    Integer port;
    @Nullable
    Integer bufferSize;
    @Nullable
    Integer ttl;
    @Nullable
    Integer priority;
    /**
     * Passed to the result as its enabled flag, which can turn a 201 code into 202.
     */
    boolean background;

    @Nullable
    Integer fpsTarget;
    @Nullable
    Integer sampleRate;
    /**
     * sample count
     */
    @Nullable
    Integer sampleCount;

    @Nullable
    Integer retryCount;
    @Nullable
    Integer errorCode;

    @Nullable
    Integer channel;


    public SessionInfoBuilder setOrigin(SessionEof origin) {
        this.origin = origin;
        return this;
    }

    public SessionInfoBuilder setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public SessionInfoBuilder setLoopCount(int loopCount) {
        this.loopCount = loopCount;
        return this;
    }

    public SessionInfoBuilder setConnType(Session.ConnectionType connType) {
        this.connType = connType;
        return this;
    }

    public SessionInfoBuilder setClipboardEnabled(Boolean clipboardEnabled) {
        this.clipboardEnabled = clipboardEnabled;
        return this;
    }

    public SessionInfoBuilder setAudioEnabled(Boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
        return this;
    }

    public SessionInfoBuilder setVideoEnabled(Boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
        return this;
    }

    public SessionInfoBuilder setMtu(@Nullable Integer mtu) {
        this.mtu = mtu;
        return this;
    }

    public SessionInfoBuilder setFpsTarget(@Nullable Integer fpsTarget) {
        this.fpsTarget = fpsTarget;
        return this;
    }

    public SessionInfoBuilder setCodec(@Nullable Integer codec) {
        this.codec = codec;
        return this;
    }

    public SessionInfoBuilder setPort(@Nullable Integer port) {
        this.port = port;
        return this;
    }

    public SessionInfoBuilder setBufferSize(@Nullable Integer bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    public SessionInfoBuilder setTtl(@Nullable Integer ttl) {
        this.ttl = ttl;
        return this;
    }

    public SessionInfoBuilder setPriority(@Nullable Integer priority) {
        this.priority = priority;
        return this;
    }

    public SessionInfoBuilder setSampleRate(@Nullable Integer sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public SessionInfoBuilder setProfileName(@Nullable String profileName) {
        this.profileName = profileName;
        return this;
    }

    public SessionInfoBuilder setScale(@Nullable Integer scale) {
        this.scale = scale;
        return this;
    }

    public SessionInfoBuilder setBitrate(@Nullable Integer bitrate) {
        this.targetBitrate = bitrate;
        return this;
    }

    /**
     * Unlike height, width is cleared by neither reset.
     */
    public SessionInfoBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public SessionInfoBuilder setEndTime(@Nullable Long endTime) {
        this.endTime = endTime;
        return this;
    }

    public SessionInfoBuilder setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public SessionInfoBuilder setStartTime(@Nullable Long startTime) {
        this.startTime = startTime;
        return this;
    }

    public SessionInfoBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public SessionInfoBuilder setChannel(int channelId) {
        this.channel = channelId;
        return this;
    }

    public SessionInfoBuilder setUser(String user) {
        this.user = user;
        return this;
    }

    public SessionInfoBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public SessionInfoBuilder setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public void onStart() {

    }

    /**
     * A value of 0 is ignored and any earlier value is kept. Negative values are stored.
     */
    public SessionInfoBuilder setMaxRetries(int maxRetries) {
        if (maxRetries == 0) {
            return this;
        }
        this.maxRetries = maxRetries;
        return this;
    }

    /**
     * Sets the request-level values back to null, meaning unknown, including height, then counts
     * one more loop. Width, host, identity and connection settings are kept.
     */
    @Override
    public void resetRequest() {
        this.origin = null;
        this.errorCode = null;
        this.retryCount = null;
        this.cpuLoad = null;
        this.fps = null;
        this.bitrate = null;
        this.targetBitrate = null;
        this.videoEnabled = null;
        this.audioEnabled = null;
        this.clipboardEnabled = null;
        this.height = null;
        this.loopCount++;
    }

    public SessionInfoBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    @Override
    public void onStop() {

    }

    /**
     * Clears the connection details and all byte, RTT and ping statistics, so the next add call
     * starts a new sum. The TLS and background flags go back to false, and one more reset is
     * counted. connType and forceRelay are left as they are.
     */
    @Override
    public void resetSession() {
        this.sessionIndex = null;
        this.localAddress = null;
        this.remoteAddress = null;
        this.chunkSize = null;
        this.transportMode = null;
        this.sessionTag = null;
        this.tlsEnabled = false;
        this.background = false;
        this.sumBytes = null;
        this.minBytes = null;
        this.maxBytes = null;
        this.sumRtt = null;
        this.minRtt = null;
        this.maxRtt = null;
        this.sumPing = null;
        this.minPing = null;
        this.maxPing = null;
        this.resetCount++;
    }

    public SessionInfoBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public SessionInfoBuilder setSessionTag(String sessionTag) {
        this.sessionTag = sessionTag;
        return this;
    }

    public SessionInfoBuilder setSecure(boolean secure) {
        this.secure = secure;
        return this;
    }

    public SessionInfoBuilder setSessionIndex(int index) {
        this.sessionIndex = index;
        return this;
    }

    public SessionInfoBuilder setCompressed(boolean compressed) {
        this.compressed = compressed;
        return this;
    }

    /**
     * After resetSession the session index is null, so the result code falls back to the
     * connection type alone.
     */
    public SessionLifecycle.ResultBuilder build() {
        return resultBuilder.setMode(sessionIndex)
                .setConnType(connType)
                .setEnabled(background)
                .setFeatureFlag(forceRelay);
    }

    /**
     * True when any of compressed, proxyEnabled or secure is set.
     */
    public boolean hasFailure() {
        return compressed || proxyEnabled || secure;
    }

    public SessionInfoBuilder setForceRelay(boolean forceRelay) {
        this.forceRelay = forceRelay;
        return this;
    }

    public SessionInfoBuilder setSampleCount(int cnt) {
        this.sampleCount = cnt;
        return this;
    }

    public SessionInfoBuilder setFps(float fps) {
        this.fps = fps;
        return this;
    }

    public SessionInfoBuilder setBackground(boolean background) {
        this.background = background;
        return this;
    }

    /**
     * Example: addBytes(10, 2, 8) followed by addBytes(5, 1, 6) leaves sum 15, min 2 and max 6.
     */
    public SessionInfoBuilder addBytes(long value, long minValue, long maxValue) {
        if (sumBytes == null) {
            sumBytes = value;
            minBytes = minValue;
            maxBytes = maxValue;
        } else {
            sumBytes += value;
            maxBytes = maxValue;
        }
        return this;
    }

    public SessionInfoBuilder setTls(boolean tlsEnabled, @Nullable SessionBuilder.BuilderError mode) {
        this.tlsEnabled = tlsEnabled;
        this.transportMode = mode;
        return this;
    }

    public SessionInfoBuilder setResetCount(int resetCount) {
        this.resetCount = resetCount;
        return this;
    }

    /**
     * Uses the same rule as addBytes: the first call sets all three values, and later calls add to
     * the sum and replace the maximum.
     */
    public SessionInfoBuilder addRtt(long value, long minValue, long maxValue) {
        if (sumRtt == null) {
            sumRtt = value;
            minRtt = minValue;
            maxRtt = maxValue;
        } else {
            sumRtt += value;
            maxRtt = maxValue;
        }
        return this;
    }

    public SessionInfoBuilder setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
        return this;
    }

    public SessionInfoBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /**
     * On the first ping sample, a minValue of 0 is replaced by maxRtt when one is known. So after
     * addRtt(...,..., 40), a call to addPing(12, 0, 30) sets minPing to 40. The outcome therefore
     * depends on whether addRtt ran first.
     */
    public SessionInfoBuilder addPing(long value, long minValue, long maxValue) {
        if (sumPing == null) {
            sumPing = value;
            if (minValue == 0 && maxRtt != null) {
                minPing = maxRtt;
            } else {
                minPing = minValue;
            }
            maxPing = maxValue;
        } else {
            sumPing += value;
            maxPing = maxValue;
        }
        return this;
    }

    public SessionInfoBuilder setCpuLoad(float cpuLoad) {
        this.cpuLoad = cpuLoad;
        return this;
    }

    public SessionInfoBuilder setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    public SessionInfoBuilder setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public SessionInfoBuilder setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
        return this;
    }

    public SessionInfoBuilder setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
        return this;
    }

    public SessionInfoBuilder setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
        return this;
    }

    /**
     * Writes the bitrate field, not targetBitrate.
     */
    public SessionInfoBuilder setQuality(int quality) {
        this.bitrate = quality;
        return this;
    }
}
