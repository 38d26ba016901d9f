/*
 * Builds a type-19 tracking record that carries streamer type, version and name, a session UUID,
 * an access type, a byte count, an error code, and start and end times held as strings. validate
 * requires five of these and only warns about the name. toString writes all nine keys and then the
 * parent string.
 */
package com.galsario.remote.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SrsUpdateEntry extends SessionTrackingEntry {
    private final Logger logger = LoggerFactory.getLogger("ST-Tracking");
    private final int type = 19; // tracking type
    private Integer streamerType;
    private String streamerVersion;
    private String streamerName;
    /**
     * accessType, transmitBytes and errorCode are primitives, so they can never be missing: unset,
     * each defaults to 0 and serializes as 0, e.g. at=0,tb=0,err=0.
     */
    private int accessType;
    private String sessionUuid;
    private int transmitBytes;
    private int errorCode;
    private String startTime;
    private String endTime;

    public SrsUpdateEntry() {
        super(false);
    }

    @Override
    public boolean validate() throws IllegalArgumentException {
        super.validate();

        // Five reference fields are required, in this order; the times are only null-checked, and
        // their format is not examined.
        if (streamerType == null)
            throw new IllegalArgumentException("TrackingUpdateSRSEntry missing Streamer type");
        if (streamerVersion == null)
            throw new IllegalArgumentException("TrackingUpdateSRSEntry missing Streamer version");
        if (sessionUuid == null)
            throw new IllegalArgumentException("TrackingUpdateSRSEntry missing UUID");
        if (startTime == null)
            throw new IllegalArgumentException("TrackingUpdateSRSEntry missing start time");
        if (endTime == null)
            throw new IllegalArgumentException("TrackingUpdateSRSEntry missing end time");

        // A missing name is only logged and goes out as an empty scn value.
        if (streamerName == null)
            logger.warn("TrackingUpdateSRSEntry missing Streamer Name");

        return true;
    }


    public SrsUpdateEntry setAccessType(int accessType) {
        this.accessType = accessType;
        return this;
    }

    public SrsUpdateEntry setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    public SrsUpdateEntry setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public SrsUpdateEntry setStreamerName(String streamerName) {
        this.streamerName = streamerName;
        return this;
    }

    public SrsUpdateEntry setStreamerType(Integer streamerType) {
        this.streamerType = streamerType;
        return this;
    }

    public SrsUpdateEntry setSessionUuid(String sessionUuid) {
        this.sessionUuid = sessionUuid;
        return this;
    }

    public SrsUpdateEntry setStreamerVersion(String streamerVersion) {
        this.streamerVersion = streamerVersion;
        return this;
    }

    public SrsUpdateEntry setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public SrsUpdateEntry setTransmitBytes(int transmitBytes) {
        this.transmitBytes = transmitBytes;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder temp = new StringBuilder();
        String param = super.toString();

        temp.append("t=").append(type);
        temp.append(",st=").append(TrackingUtils.valueToParam(streamerType));
        temp.append(",sv=").append(TrackingUtils.valueToParam(streamerVersion));
        // The session UUID goes out under the sid key, which the other records use for the
        // streamer uid.
        temp.append(",sid=").append(TrackingUtils.valueToParam(sessionUuid));
        temp.append(",scn=").append(TrackingUtils.valueToParam(streamerName));
        temp.append(",at=").append(TrackingUtils.valueToParam(accessType));
        temp.append(",tb=").append(TrackingUtils.valueToParam(transmitBytes));
        temp.append(",err=").append(TrackingUtils.valueToParam(errorCode));
        // Times are strings, so valueToParam URL-encodes them; a space becomes + and a colon
        // becomes %3A.
        temp.append(",ts1=").append(TrackingUtils.valueToParam(startTime));
        temp.append(",te1=").append(TrackingUtils.valueToParam(endTime));

        temp.append(param);

        return temp.toString();
    }

}
