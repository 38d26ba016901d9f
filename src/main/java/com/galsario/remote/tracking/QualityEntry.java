/*
 * Builds a type-10 tracking record about connection quality to a streamer: streamer identity,
 * ping, wifi signal, an action code and the connection route. validate enforces the required
 * fields and, depending on connectionType, a relay value. toString always writes every key and
 * leaves values empty for unset fields. The setters return this, so a record can be filled in one
 * chain before it is validated and serialized.
 */
package com.galsario.remote.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QualityEntry extends SessionTrackingEntry {
    private final Logger logger = LoggerFactory.getLogger("ST-Tracking");
    private final int type=10; // tracking type
    private Integer streamerPlatform;
    private String streamerUid;
    private String streamerIp;
    private String streamerVersion;
    private Integer ping;
    private Integer wifiSignal;
    private Integer action;
    private String relayFqdn;
    private String relayMesh;
    private Integer connectionType;

    @SuppressWarnings("WeakerAccess")
    public QualityEntry() {super(true);}

    @Override
    public boolean validate() throws IllegalArgumentException {
        super.validate();
        // Six fields are required and checked in this order, so the exception names the first one
        // missing; streamerIp is never checked.
        if(streamerPlatform == null)
            throw new IllegalArgumentException("QualityEntry missing the streamer platform");
        if(streamerUid == null)
            throw new IllegalArgumentException("QualityEntry missing the streamer uid");
        if(streamerVersion == null)
            throw new IllegalArgumentException("QualityEntry missing the streamer version");
        if(ping == null)
            throw new IllegalArgumentException("QualityEntry missing the ping");
        if(action == null)
            throw new IllegalArgumentException("QualityEntry missing the action");
        if(connectionType == null)
            throw new IllegalArgumentException("QualityEntry missing the connection type");
        // The null check above must come first, because comparing the Integer to 201 unboxes it
        // and would throw NullPointerException on null. Type 201 needs relayFqdn, 204 needs
        // relayMesh and any other type needs neither; e.g. type 201 with only relayMesh set fails.
        if(connectionType == 201){     // relay fqdn is required for this connection type
            if(relayFqdn==null)
                throw new IllegalArgumentException("QualityEntry missing the relay fqdn");
        }
        else if(connectionType==204){  // mesh relay is required for this connection type
            if(relayMesh==null)
                throw new IllegalArgumentException("QualityEntry missing the relay mesh");
        }

        // A missing wifi signal is only logged, so the entry still validates.
        if(wifiSignal == null)
            logger.warn("QualityEntry missing the wifi signal");

        return true;
    }

    public QualityEntry setAction(Integer action) {
        this.action = action;
        return this;
    }

    public QualityEntry setConnectionType(Integer connectionType) {
        this.connectionType = connectionType;
        return this;
    }

    public QualityEntry setPing(Integer ping) {
        this.ping = ping;
        return this;
    }

    public QualityEntry setStreamerIp(String streamerIp) {
        this.streamerIp = streamerIp;
        return this;
    }

    public QualityEntry setRelayFqdn(String relayFqdn) {
        this.relayFqdn = relayFqdn;
        return this;
    }

    public QualityEntry setRelayMesh(String relayMesh) {
        this.relayMesh = relayMesh;
        return this;
    }

    public QualityEntry setStreamerPlatform(Integer streamerPlatform) {
        this.streamerPlatform = streamerPlatform;
        return this;
    }

    public QualityEntry setStreamerUid(String streamerUid) {
        this.streamerUid = streamerUid;
        return this;
    }

    public QualityEntry setStreamerVersion(String streamerVersion) {
        this.streamerVersion = streamerVersion;
        return this;
    }

    public QualityEntry setWifiSignal(Integer wifiSignal) {
        this.wifiSignal = wifiSignal;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder temp = new StringBuilder();
        // The parent string is fetched before building and appended after mr, with no separator
        // added here.
        String param=super.toString();
        temp.append("t=").append(type);
        temp.append(",sp=" ).append(TrackingUtils.valueToParam(streamerPlatform)) ;
        temp.append(",sid=").append(TrackingUtils.valueToParam(streamerUid));
        temp.append(",sv=" ).append(TrackingUtils.valueToParam(streamerVersion));
        temp.append(",sip=" ).append(TrackingUtils.valueToParam(streamerIp));
        // Strings pass through URL encoding, so connection type 204 with relay mesh "m 1" produces
        // ct=204 and mr=m+1, with an empty r value.
        temp.append(",ct=" ).append(TrackingUtils.valueToParam(connectionType));
        temp.append(",pi=" ).append(TrackingUtils.valueToParam(ping));
        temp.append(",wf=" ).append(TrackingUtils.valueToParam(wifiSignal));
        // The action value goes out under the wb key.
        temp.append(",wb=" ).append(TrackingUtils.valueToParam(action));
        temp.append(",r="  ).append(TrackingUtils.valueToParam(relayFqdn));
        temp.append(",mr=" ).append(TrackingUtils.valueToParam(relayMesh));
        temp.append(param);
        return temp.toString();
    }
}
