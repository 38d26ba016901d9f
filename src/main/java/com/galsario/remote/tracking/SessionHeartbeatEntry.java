/*
 * Builds a type-23 tracking record with the streamer identity, connection route, benchmark figures
 * and session duration. These are the core fields of the type-2 session record, without the
 * terminate reason, streamer type, OS version, retry count or cross firewall cap. validate
 * requires the identity, the connection type and the duration, plus a relay value for types 201
 * and 204. It logs warnings for missing benchmarks. toString refuses to run without a duration and
 * otherwise writes all keys in a fixed order followed by the parent string.
 */
package com.galsario.remote.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionHeartbeatEntry extends SessionTrackingEntry {
    private final Logger logger = LoggerFactory.getLogger("ST-Tracking");
    private final int type=23; // tracking type
    private String streamerVersion;
    private String streamerUid;
    private Integer streamerPlatform;
    private Integer connectionType;
    private String relayFqdn;
    private String relayMesh;
    private String streamerIp;
    private Float benchmarkFps;
    /**
     * Deprecated but still serialized as rt; validate neither requires it nor warns about it, so
     * when never set it goes out as an empty rt value.
     */
    @Deprecated
    private Integer benchmarkRtt;
    private Integer benchmarkPing;
    private Float benchmarkBandwidth;
    private Integer sessionDuration;

    public SessionHeartbeatEntry() {super(true);}

    @Override
    public boolean validate() throws IllegalArgumentException {
        super.validate();
        // Five fields are required and checked in this order, so the exception names the first one
        // missing.
        if(streamerVersion == null)
            throw new IllegalArgumentException("SessionHeartbeatEntry missing the streamer version");
        if(streamerUid == null)
            throw new IllegalArgumentException("SessionHeartbeatEntry missing the streamer uid");
        if(streamerPlatform == null)
            throw new IllegalArgumentException("SessionHeartbeatEntry missing the streamer platform");
        if(connectionType == null)
            throw new IllegalArgumentException("SessionHeartbeatEntry missing the session connection type");
        if(sessionDuration == null)
            throw new IllegalArgumentException("SessionHeartbeatEntry missing the session duration");
        // This must follow the null check, because the comparison unboxes connectionType. Unlike
        // the type-2 record, type 202 adds no requirement here: only 201 needs relayFqdn and only
        // 204 needs relayMesh.
        if(connectionType == 201)      // relay fqdn is required for this connection type
        {
            if(relayFqdn==null)
                throw new IllegalArgumentException("SessionHeartbeatEntry missing the relay fqdn");
        }
        else if(connectionType == 204) // mesh relay is required for this connection type
        {
            if(relayMesh==null)
                throw new IllegalArgumentException("SessionHeartbeatEntry missing the relay mesh");
        }

        // Missing benchmark values are logged, never thrown, so an entry with none of them still
        // validates.
        if(benchmarkFps == null)
            logger.warn("SessionHeartbeatEntry missing the benchmark fps");
        if(benchmarkPing == null)
            logger.warn("SessionHeartbeatEntry missing the benchmark ping");
        if(benchmarkBandwidth == null)
            logger.warn("SessionHeartbeatEntry missing the benchmark bw");

        return true;
    }

    public SessionHeartbeatEntry setBenchmarkBandwidth(Float benchmarkBandwidth) {
        this.benchmarkBandwidth = benchmarkBandwidth;
        return this;
    }

    public SessionHeartbeatEntry setConnectionType(Integer connectionType) {
        this.connectionType = connectionType;
        return this;
    }

    public SessionHeartbeatEntry setSessionDuration(Integer sessionDuration) {
        this.sessionDuration = sessionDuration;
        return this;
    }

    public SessionHeartbeatEntry setRelayFqdn(String relayFqdn) {
        this.relayFqdn = relayFqdn;
        return this;
    }

    public SessionHeartbeatEntry setBenchmarkFps(Float benchmarkFps) {
        this.benchmarkFps = benchmarkFps;
        return this;
    }

    public SessionHeartbeatEntry setBenchmarkPing(Integer benchmarkPing) {
        this.benchmarkPing = benchmarkPing;
        return this;
    }

    public SessionHeartbeatEntry setStreamerIp(String streamerIp) {
        this.streamerIp = streamerIp;
        return this;
    }

    public SessionHeartbeatEntry setRelayMesh(String relayMesh) {
        this.relayMesh = relayMesh;
        return this;
    }

    @Deprecated
    public SessionHeartbeatEntry setBenchmarkRtt(Integer benchmarkRtt) {
        this.benchmarkRtt = benchmarkRtt;
        return this;
    }

    public SessionHeartbeatEntry setStreamerPlatform(Integer streamerPlatform) {
        this.streamerPlatform = streamerPlatform;
        return this;
    }

    public SessionHeartbeatEntry setStreamerUid(String streamerUid) {
        this.streamerUid = streamerUid;
        return this;
    }

    public SessionHeartbeatEntry setStreamerVersion(String streamerVersion) {
        this.streamerVersion = streamerVersion;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder temp = new StringBuilder();
        // An AssertionError is used here, so a caller catching only Exception will not stop it. No
        // string is produced, not even the parent part.
        if(sessionDuration==null)
            throw new AssertionError("\"Duration\" should not be null");
        // The parent string is appended after d, with no separator added here.
        String param=super.toString();
        temp.append("t=").append(type);
        temp.append(",sv=" ).append(TrackingUtils.valueToParam(streamerVersion));
        temp.append(",sid=").append(TrackingUtils.valueToParam(streamerUid));
        temp.append(",sp=" ).append(TrackingUtils.valueToParam(streamerPlatform));
        temp.append(",ct=" ).append(TrackingUtils.valueToParam(connectionType));
        temp.append(",r="  ).append(TrackingUtils.valueToParam(relayFqdn));
        temp.append(",mr=" ).append(TrackingUtils.valueToParam(relayMesh));
        temp.append(",sip=" ).append(TrackingUtils.valueToParam(streamerIp));
        // Floats print with Float.toString, so an fps of 30f is written as fps=30.0 and a
        // bandwidth of 1.5f as bw=1.5.
        temp.append(",fps=" ).append(TrackingUtils.valueToParam(benchmarkFps));
        temp.append(",rt=" ).append(TrackingUtils.valueToParam(benchmarkRtt));
        temp.append(",ping=").append(TrackingUtils.valueToParam(benchmarkPing));
        temp.append(",bw=" ).append(TrackingUtils.valueToParam(benchmarkBandwidth));
        temp.append(",d="  ).append(TrackingUtils.valueToParam(sessionDuration));
        temp.append(param);
        return temp.toString();
    }
}
