/*
 * Builds a type-2 tracking record for a session: its terminate reason, the streamer's type,
 * identity, platform and OS version, the connection route, benchmark figures, duration, retry
 * count and cross firewall cap. validate throws on the first missing required field, and also on a
 * missing relay detail for the relay connection types. For the optional fields it only logs
 * warnings. toString refuses to run without a terminate reason, then writes every key in a fixed
 * order, with empty values for unset fields, followed by the parent string. getLocalNetworkFamily
 * is the only getter; each setter returns this for chaining.
 */
package com.galsario.remote.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionEntry extends SessionTrackingEntry {
    private final Logger logger = LoggerFactory.getLogger("ST-Tracking");
    private final int type=2; // tracking type
    private Integer  terminateReason;
    private Integer localNetworkFamily;
    private Integer streamerType;
    private String  streamerVersion;
    private String  streamerUid;
    private Integer streamerPlatform;
    private String  streamerOsVersion;
    /**
     * validate reads this to decide which relay fields become required.
     */
    private Integer connectionType;

    private String relayFqdn;
    private String relayMesh;
    private String streamerIp;
    /**
     * Float benchmark values print with Float.toString, so 29.5f is written as 29.5 and 30f as
     * 30.0.
     */
    private Float   benchmarkFps;
    private Integer benchmarkRtt;
    private Integer benchmarkPing;
    private Float   benchmarkBandwidth;
    private Integer sessionDuration;

    private Integer retryCount;
    private Integer crossFirewallCap;

    public SessionEntry(){super(true);}

    @Override
    public boolean validate() throws IllegalArgumentException {
        // Parent validation runs first and its return value is ignored; only its exception stops
        // this method.
        super.validate();
        // Seven fields are required and checked in this order, so the exception names the first
        // one missing.
        if(terminateReason == null)
            throw new IllegalArgumentException("SessionEntry missing the session terminate reason");
        if(streamerType == null)
            throw new IllegalArgumentException("SessionEntry missing the streamer type");
        if(streamerVersion == null)
            throw new IllegalArgumentException("SessionEntry missing the streamer version");
        if(streamerUid == null)
            throw new IllegalArgumentException("SessionEntry missing the streamer uid");
        if(streamerPlatform == null)
            throw new IllegalArgumentException("SessionEntry missing the streamer platform");
        if(connectionType == null)
            throw new IllegalArgumentException("SessionEntry missing the session connection type");
        if(sessionDuration == null)
            throw new IllegalArgumentException("SessionEntry missing the session duration");
        // connectionType is already known to be non-null, so the comparison can unbox it. Types
        // 201 and 202 need both relayFqdn and crossFirewallCap, 204 needs relayMesh, and other
        // types need neither; e.g. type 202 with a relay name but no cross firewall cap throws.
        if((connectionType==201)||(connectionType==202)){  // relay details are required for these connection types
            if(relayFqdn==null)
                throw new IllegalArgumentException("SessionEntry missing the relay fqdn");
            if(crossFirewallCap==null)
                throw new IllegalArgumentException("SessionEntry missing the cross firewall cap");
        }else if(204==connectionType){  // mesh relay is required for this connection type
            if(relayMesh==null)
                throw new IllegalArgumentException("PerformanceEntry missing the relay mesh");
        }

        // From here nothing throws: each of the seven optional fields logs one warning when
        // missing, so an entry lacking all of them still returns true.
        if(streamerOsVersion == null)
            logger.warn("SessionEntry missing the streamer Os version");
        if (localNetworkFamily==null)
            logger.warn("SessionEntry missing the local network family");
        if(retryCount == null)
            logger.warn("SessionEntry missing the retry count");
        if(benchmarkFps == null)
            logger.warn("SessionEntry missing the benchmark fps");
        if(benchmarkRtt == null)
            logger.warn("SessionEntry missing the benchmark rtt");
        if(benchmarkPing == null)
            logger.warn("SessionEntry missing the benchmark ping");
        if(benchmarkBandwidth == null)
            logger.warn("SessionEntry missing the benchmark bw");

        return true;
    }

    public SessionEntry setLocalNetworkFamily(Integer family){
        this.localNetworkFamily = family;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public Integer getLocalNetworkFamily(){
        return this.localNetworkFamily;
    }

    public SessionEntry setBenchmarkBandwidth(Float benchmarkBandwidth) {
        this.benchmarkBandwidth = benchmarkBandwidth;
        return this;
    }

    public SessionEntry setConnectionType(Integer connectionType) {
        this.connectionType = connectionType;
        return this;
    }

    public SessionEntry setSessionDuration(Integer sessionDuration) {
        this.sessionDuration = sessionDuration;
        return this;
    }

    public SessionEntry setRelayFqdn(String relayFqdn) {
        this.relayFqdn = relayFqdn;
        return this;
    }

    public SessionEntry setBenchmarkFps(Float benchmarkFps) {
        this.benchmarkFps = benchmarkFps;
        return this;
    }

    public SessionEntry setBenchmarkPing(Integer benchmarkPing) {
        this.benchmarkPing = benchmarkPing;
        return this;
    }

    public SessionEntry setStreamerIp(String streamerIp) {
        this.streamerIp = streamerIp;
        return this;
    }

    public SessionEntry setRelayMesh(String relayMesh) {
        this.relayMesh = relayMesh;
        return this;
    }

    public SessionEntry setStreamerOsVersion(String streamerOsVersion) {
        this.streamerOsVersion = streamerOsVersion;
        return this;
    }

    public SessionEntry setStreamerPlatform(Integer streamerPlatform) {
        this.streamerPlatform = streamerPlatform;
        return this;
    }

    public SessionEntry setTerminateReason(Integer terminateReason) {
        this.terminateReason = terminateReason;
        return this;
    }

    public SessionEntry setRetryCount(Integer retryCount){
        this.retryCount=retryCount;
        return this;
    }

    public SessionEntry setBenchmarkRtt(Integer benchmarkRtt) {
        this.benchmarkRtt = benchmarkRtt;
        return this;
    }

    public SessionEntry setStreamerVersion(String streamerVersion) {
        this.streamerVersion = streamerVersion;
        return this;
    }

    public SessionEntry setStreamerType(Integer streamerType) {
        this.streamerType = streamerType;
        return this;
    }

    public SessionEntry setStreamerUid(String streamerUid) {
        this.streamerUid = streamerUid;
        return this;
    }

    public SessionEntry setCrossFirewallCap(Integer crossFirewallCap){
        this.crossFirewallCap=crossFirewallCap;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder temp = new StringBuilder();
        // This runs before anything else, even the parent call. An entry with no terminate reason
        // therefore produces no string at all. AssertionError is an Error, so a catch of Exception
        // does not stop it.
        if(terminateReason==null)
            throw new AssertionError("Connection result should not be null");
        // The parent string is fetched after the check and appended last, after rtc, with no
        // separator added here.
        String param=super.toString();
        temp.append("t=").append(type);
        // Key order is fixed whatever is set; e.g. terminate reason 3 with nothing else set starts
        // t=2,s=3,lp=,st= .
        temp.append(",s=").append(TrackingUtils.valueToParam(terminateReason));
        temp.append(",lp=" ).append(TrackingUtils.valueToParam(localNetworkFamily));
        temp.append(",st=" ).append(TrackingUtils.valueToParam(streamerType));
        temp.append(",sv=" ).append(TrackingUtils.valueToParam(streamerVersion));
        temp.append(",sid=").append(TrackingUtils.valueToParam(streamerUid));
        temp.append(",sp=" ).append(TrackingUtils.valueToParam(streamerPlatform));
        temp.append(",so=" ).append(TrackingUtils.valueToParam(streamerOsVersion));
        temp.append(",ct=" ).append(TrackingUtils.valueToParam(connectionType));
        // Relay names are strings, so URL encoding turns a space into + and reserved characters
        // into percent escapes.
        temp.append(",r=" ).append(TrackingUtils.valueToParam(relayFqdn));
        temp.append(",mr="  ).append(TrackingUtils.valueToParam(relayMesh));
        temp.append(",sip=" ).append(TrackingUtils.valueToParam(streamerIp));
        temp.append(",fps=" ).append(TrackingUtils.valueToParam(benchmarkFps));
        temp.append(",rt=" ).append(TrackingUtils.valueToParam(benchmarkRtt));
        temp.append(",ping=").append(TrackingUtils.valueToParam(benchmarkPing));
        temp.append(",bw=" ).append(TrackingUtils.valueToParam(benchmarkBandwidth));
        temp.append(",d="  ).append(TrackingUtils.valueToParam(sessionDuration));
        temp.append(",xf="  ).append(TrackingUtils.valueToParam(crossFirewallCap));
        temp.append(",rtc="  ).append(TrackingUtils.valueToParam(retryCount));
        temp.append(param);

        return temp.toString();
    }
}
