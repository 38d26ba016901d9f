/*
 * Carries a type 6 tracking record about a QUIC connection attempt. It records streamer identity,
 * protocol version, connection type, network values, a series of timings, a data count, addresses
 * and an error code. Setters chain by returning the same instance. validate runs the parent check
 * and requires six core fields, plus the three relay timings when timeCost1 is non-zero. toString
 * refuses to run without an error code; otherwise it writes comma-separated key=value pairs in a
 * fixed order, followed by the parent's output.
 */
package com.galsario.remote.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuicEntry extends SessionTrackingEntry {
    private final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    /**
     * Constant record type, written directly as t=6.
     */
    private final int type = 6;

    private Integer streamerPlatform;           // sp

    private String streamerUid;                 // sid

    private String streamerVersion;             // sv

    private String streamerIp;                  // sip

    private Float quicVersion;                  // tv

    private Integer quicConnectionType;         // ct

    private Integer networkOne;                 // n1

    private Integer networkTwo;                 // n2

    /**
     * t0, t6 and t7 become mandatory once timeCost1 is non-zero; with t1 unset or 0 they may stay
     * null.
     */
    private Integer relayTimeCost;              // t0, time cost for Relay

    private Integer timeCost1;                  // t1

    private Integer timeCost2;                  // t2

    private Integer timeCost3;                  // t3

    private Integer timeCost4;                  // t4

    private Integer timeCost5;                  // t5

    private Integer quicRelayRegTime;           // t6, time cost for QUIC-Relay REG_R

    private Integer quicRelayBindTime;          // t7, time cost for QUIC-Relay BIND_R

    /**
     * Long rather than Integer, so counts beyond the int range still fit.
     */
    private Long dataCount;                     // dc

    private String resource;                    // r

    private String quicIp;                      // qip

    /**
     * Required by validate and checked again in toString, which throws if it is still null.
     */
    private Integer quicErrorCode;              // ec

    public QuicEntry() {
        super(true);
    }

    @Override
    public boolean validate() throws IllegalArgumentException {
        // Parent checks run first; the streamer, version, connection type and error code checks
        // follow in that order and stop at the first null.
        super.validate();
        if (streamerPlatform == null) {
            throw new IllegalArgumentException("QuicEntry missing the streamer platform");
        }
        if (streamerUid == null) {
            throw new IllegalArgumentException("QuicEntry missing the streamer uid");
        }
        if (streamerVersion == null) {
            throw new IllegalArgumentException("QuicEntry missing the streamer version");
        }
        if (quicVersion == null) {
            throw new IllegalArgumentException("QuicEntry missing the quic version");
        }
        if (quicConnectionType == null) {
            throw new IllegalArgumentException("QuicEntry missing the quic connection type");
        }
        if (quicErrorCode == null) {
            throw new IllegalArgumentException("QuicEntry missing the quic error code");
        }
        // timeCost1 is tested for null first because the != 0 comparison unboxes it. Example: t1
        // null or 0 leaves t0, t6 and t7 optional, while t1=15 with t6 null throws.
        if (timeCost1 != null && timeCost1 != 0) {
            if (relayTimeCost == null) {
                throw new IllegalArgumentException("QuicEntry missing the time cost for Relay");
            }
            if (quicRelayRegTime == null) {
                throw new IllegalArgumentException("QuicEntry missing the time cost for QUIC-Relay REG_R");
            }
            if (quicRelayBindTime == null) {
                throw new IllegalArgumentException("QuicEntry missing the time cost for QUIC-Relay BIND_R");
            }
        }
        return true;
    }

    public QuicEntry setQuicConnectionType(Integer quicConnectionType) {
        this.quicConnectionType = quicConnectionType;
        return this;
    }

    public QuicEntry setDataCount(Long dataCount) {
        this.dataCount = dataCount;
        return this;
    }

    public QuicEntry setQuicErrorCode(Integer quicErrorCode) {
        this.quicErrorCode = quicErrorCode;
        return this;
    }

    public QuicEntry setStreamerIp(String streamerIp) {
        this.streamerIp = streamerIp;
        return this;
    }

    public QuicEntry setTimeCost2(Integer timeCost2) {
        this.timeCost2 = timeCost2;
        return this;
    }

    public QuicEntry setQuicIp(String quicIp) {
        this.quicIp = quicIp;
        return this;
    }

    public QuicEntry setTimeCost3(Integer timeCost3) {
        this.timeCost3 = timeCost3;
        return this;
    }

    public QuicEntry setQuicRelayBindTime(Integer quicRelayBindTime) {
        this.quicRelayBindTime = quicRelayBindTime;
        return this;
    }

    public QuicEntry setQuicRelayRegTime(Integer quicRelayRegTime) {
        this.quicRelayRegTime = quicRelayRegTime;
        return this;
    }

    public QuicEntry setTimeCost1(Integer timeCost1) {
        this.timeCost1 = timeCost1;
        return this;
    }

    public QuicEntry setQuicVersion(Float quicVersion) {
        this.quicVersion = quicVersion;
        return this;
    }

    public QuicEntry setTimeCost4(Integer timeCost4) {
        this.timeCost4 = timeCost4;
        return this;
    }

    public QuicEntry setResource(String resource) {
        this.resource = resource;
        return this;
    }

    public QuicEntry setTimeCost5(Integer timeCost5) {
        this.timeCost5 = timeCost5;
        return this;
    }

    public QuicEntry setRelayTimeCost(Integer relayTimeCost) {
        this.relayTimeCost = relayTimeCost;
        return this;
    }

    public QuicEntry setNetworkOne(Integer networkOne) {
        this.networkOne = networkOne;
        return this;
    }

    public QuicEntry setNetworkTwo(Integer networkTwo) {
        this.networkTwo = networkTwo;
        return this;
    }

    public QuicEntry setStreamerPlatform(Integer streamerPlatform) {
        this.streamerPlatform = streamerPlatform;
        return this;
    }

    public QuicEntry setStreamerUid(String streamerUid) {
        this.streamerUid = streamerUid;
        return this;
    }

    public QuicEntry setStreamerVersion(String streamerVersion) {
        this.streamerVersion = streamerVersion;
        return this;
    }

    @Override
    public String toString() {
        // This is an explicit throw, so it fires whether or not JVM assertions are enabled.
        // AssertionError is an Error, so catch blocks for Exception do not stop it. Running
        // validate first reports the same gap as IllegalArgumentException.
        if (quicErrorCode == null) {
            throw new AssertionError("Quic error should not be null");
        }
        StringBuilder stringBuilder = new StringBuilder();

        String headerString = super.toString();

        // Every value except the type goes through valueToParam in the order shown, and the parent
        // text follows ec with no comma added here.
        stringBuilder
                .append("t=").append(type).append(",")
                .append("sp=").append(TrackingUtils.valueToParam(streamerPlatform)).append(",")
                .append("sid=").append(TrackingUtils.valueToParam(streamerUid)).append(",")
                .append("sv=").append(TrackingUtils.valueToParam(streamerVersion)).append(",")
                .append("sid=").append(TrackingUtils.valueToParam(streamerUid)).append(",")
                .append("sip=").append(TrackingUtils.valueToParam(streamerIp)).append(",")
                .append("tv=").append(TrackingUtils.valueToParam(quicVersion)).append(",")
                .append("ct=").append(TrackingUtils.valueToParam(quicConnectionType)).append(",")
                .append("n1=").append(TrackingUtils.valueToParam(networkOne)).append(",")
                .append("n2=").append(TrackingUtils.valueToParam(networkTwo)).append(",")
                .append("t0=").append(TrackingUtils.valueToParam(relayTimeCost)).append(",")
                .append("t1=").append(TrackingUtils.valueToParam(timeCost1)).append(",")
                .append("t2=").append(TrackingUtils.valueToParam(timeCost2)).append(",")
                .append("t3=").append(TrackingUtils.valueToParam(timeCost3)).append(",")
                .append("t4=").append(TrackingUtils.valueToParam(timeCost4)).append(",")
                .append("t5=").append(TrackingUtils.valueToParam(timeCost5)).append(",")
                .append("t6=").append(TrackingUtils.valueToParam(quicRelayRegTime)).append(",")
                .append("t7=").append(TrackingUtils.valueToParam(quicRelayBindTime)).append(",")
                .append("dc=").append(TrackingUtils.valueToParam(dataCount)).append(",")
                .append("r=").append(TrackingUtils.valueToParam(resource)).append(",")
                .append("qip=").append(TrackingUtils.valueToParam(quicIp)).append(",")
                .append("ec=").append(TrackingUtils.valueToParam(quicErrorCode))
                .append(headerString);

        return stringBuilder.
                toString();
    }
}
