/*
 * Collects the outcome of one streamer connection attempt, checks that the fields needed for that
 * outcome are present, and writes everything as comma-separated key=value pairs. Callers fill
 * fields through chained setters, then call validate. It first runs the session and team checks of
 * SessionTrackingEntry, then applies rules keyed on the connection result. Result 200 needs
 * streamer details, a connection type with its relay data and all three phase timings. Other
 * results need a phase plus the timings their code selects. toString puts the t pair first and
 * appends the session fields last.
 */
package com.galsario.remote.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionEntry extends SessionTrackingEntry {

    /**
     * Connection result, path name: s
     */
    private Integer connectionResult;

    /**
     * API result code, path name: sr
     */
    private String apiResultCode;
    /**
     * Connection phase, path name: ep
     */
    private Integer connectionPhase;

    /**
     * Streamer type, path name: st
     */
    private Integer streamerType;

    /**
     * Streamer version, path name: sv
     */
    private String streamerVersion;

    /**
     * Streamer unique ID, path name sid
     */
    private String streamerUid;

    /**
     * Streamer platform, path name: sp
     */
    private Integer streamerPlatform;

    /**
     * Streamer os, path name: so
     */
    private String streamerOs;

    /**
     * Connection type, path name: ct
     * 201 and 202 require a relay FQDN, 204 requires a relay mesh
     */
    private Integer connectionType;

    /**
     * Relay server FQDN, path name: r
     */
    private String relayFqdn;

    /**
     * Relay mesh id, path name: mr
     */
    private String relayMesh;

    /**
     * Streamer ip, path name: sip
     */
    private String streamerIp;

    /**
     * Duration of the first phase, path name: d1
     */
    private Long duration1;

    /**
     * Time start of the first phase, path name: ts1
     */
    private String timeStart1;

    /**
     * Time end of the first phase, path name: te1
     */
    private String timeEnd1;


    /**
     * Duration of the second phase, path name: d2
     */
    private Long duration2;

    /**
     * Time start of the second phase, path name: ts2
     */
    private String timeStart2;

    /**
     * Time end of the second phase, path name: te2
     */
    private String timeEnd2;




    /**
     * Duration of the third phase, path name: d3
     */
    private Long duration3;

    /**
     * Time start of the third phase: path name: ts3
     */
    private String timeStart3;

    /**
     * Time end of the third phase: path name: te3
     */
    private String timeEnd3;


    /**
     * Retry count, path name: rtc
     */
    private Integer retryCount;

    /**
     * Local network family, path name: lp
     */
    private Integer localNetworkFamily;

    /**
     * Log handler
     */
    private final Logger logger20 = LoggerFactory.getLogger("ST-Tracking");
    /**
     * Record type, fixed at 1 by the constructor and written without valueToParam as the first t
     * pair.
     */
    private final int type;

    public ConnectionEntry() {
        // Passing false means SessionTrackingEntry.validate never warns about a missing session
        // id; team checks still depend on setTeamRequired.
        super(false);
        this.type = 1;
        // Starts from null fields so validate reports the first required value that was not set.
        reset();
    }

    /* ===========================================================================================
     *   Validator
     * ===========================================================================================
    */
    @Override
    public boolean validate() throws IllegalArgumentException {
        // Team checks run first, so a missing team id or type throws before any connection field
        // is inspected.
        super.validate();

        // A null result fails at once; the comparisons below unbox the Integer, so any boxed 200
        // matches.
        if (null == connectionResult) {
            throw new IllegalArgumentException("ConnEntry missing the connection result");
        } else if (200 == connectionResult) {
            if (null == streamerType) {
                throw new IllegalArgumentException("ConnEntry missing the streamer type");
            }

            if (null == streamerVersion) {
                throw new IllegalArgumentException("ConnEntry missing the streamer version");
            }

            if (null == streamerUid) {
                throw new IllegalArgumentException("ConnEntry missing the streamer uid");
            }

            if (null == streamerPlatform) {
                throw new IllegalArgumentException("ConnEntry missing the streamer platform");
            }

            if (null == connectionType) {
                throw new IllegalArgumentException("ConnEntry missing the connection type");
            } else if (201 == connectionType ||
                    202 == connectionType) {
                if (null == relayFqdn) {
                    throw new IllegalArgumentException("ConnEntry missing the relay fqdn");
                }
            } else if (204 == connectionType) {
                if (null == relayMesh) {
                    throw new IllegalArgumentException("PerformanceEntry missing the relay mesh");
                }
            }



            // A phase counts only when all three of its values are present; for example duration1
            // = 120L with timeStart1 set but timeEnd1 null still throws.
            if (null== duration1 || null == timeStart1 || null == timeEnd1) {
                throw new IllegalArgumentException("ConnEntry missing the d1 info");
            }

            if (null== duration2 || null == timeStart2 || null == timeEnd2) {
                throw new IllegalArgumentException("ConnEntry missing the d2 info");
            }

            if (null == duration3 || null == timeStart3 || null == timeEnd3)
            {
                throw new IllegalArgumentException("ConnEntry missing the d3 info");
            }

            // OS version is optional
            if (null == streamerOs) {
                logger20.warn("ConnEntry missing the streamer os version");
            }

        } else {
            // Failure path: every non-200 result needs the phase in which the attempt stopped,
            // whatever the code.
            if (null == connectionPhase) {
                throw new IllegalArgumentException("ConnEntry missing the connection phase");
            }

            /*
             * Based on case to determine what parts should included
            */
            switch (connectionResult) {
                // Result 300 needs apiResultCode and then falls into the 301 check, so it also
                // needs phase-one timing; 301 alone needs only phase-one timing. For example,
                // result 300 with apiResultCode "E1" and no timeEnd1 throws the d1 message.
                case 300:
                    if (null == apiResultCode)
                    {
                        throw new IllegalArgumentException("ConnEntry missing the API result code");
                    }
                    // fall through

                case 301:
                    if (null== duration1 || null == timeStart1 || null == timeEnd1 ) {
                        throw new IllegalArgumentException("ConnEntry missing the d1 info");
                    }
                    break;
                // Results 302, 303 and 400 need only phase-two timing; any other non-200 code
                // passes with just the phase.
                case 302:
                case 303:
                case 400:
                    if (null== duration2 || null == timeStart2 || null == timeEnd2) {
                        throw new IllegalArgumentException("ConnEntry missing the d2 info");
                    }
                    break;
            }
        }

        // Checked for every result: a missing local network family or retry count only logs a
        // warning and does not fail validation.
        if (null == localNetworkFamily) {
            logger20.warn("ConnEntry missing the local network family");
        }
        if (null == retryCount)
        {
            logger20.warn("ConnEntry missing the retry count");
        }

        // Returns true on every path that does not throw, so callers learn of a failure only
        // through IllegalArgumentException.
        return true;
    }


    /*
     *    Fields clean up and modify
     */
    public void reset() {
        // Nulls each field assigned below; the constructor calls this, and callers can call it to
        // refill the same object for another attempt.
        connectionResult = null;
        apiResultCode = null;
        localNetworkFamily = null;

        streamerType = null;
        streamerVersion = null;
        streamerUid = null;
        streamerPlatform = null;
        streamerOs = null;

        connectionType = null;
        relayFqdn = null;
        streamerIp = null;
        duration1 = null;
        timeStart1 = null;
        timeEnd1 = null;
        duration2 = null;
        timeStart2 = null;
        timeEnd2 = null;
        timeStart3 = null;
        timeEnd3 = null;

        duration3 = null;
        retryCount = null;
    }

    /**
     * Each setter stores its argument as given, null included, and returns this so calls can be
     * chained.
     */
    public ConnectionEntry setLocalNetworkFamily(Integer localNetworkFamily) {
        this.localNetworkFamily = localNetworkFamily;
        return this;
    }

    public Integer getLocalNetworkFamily() {
        return localNetworkFamily;
    }

    public ConnectionEntry setConnectionType(Integer connectionType) {
        this.connectionType = connectionType;
        return this;
    }

    public ConnectionEntry setDuration1(Long duration1) {
        this.duration1 = duration1;
        return this;
    }

    public ConnectionEntry setDuration2(Long duration2) {
        this.duration2 = duration2;
        return this;
    }

    public ConnectionEntry setDuration3(Long duration3) {
        this.duration3 = duration3;
        return this;
    }

    /**
     * relayFqdn is demanded by validate only on a 200 result with connection type 201 or 202.
     */
    public ConnectionEntry setRelayFqdn(String relayFqdn) {
        this.relayFqdn = relayFqdn;
        return this;
    }

    /**
     * The phase is demanded for every result other than 200.
     */
    public ConnectionEntry setConnectionPhase(Integer connectionPhase) {
        this.connectionPhase = connectionPhase;
        return this;
    }

    public ConnectionEntry setConnectionResult(Integer connectionResult) {
        this.connectionResult = connectionResult;
        return this;
    }

    /**
     * Optional: validate only logs a warning when the retry count is null.
     */
    public ConnectionEntry setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public ConnectionEntry setStreamerOs(String streamerOs) {
        this.streamerOs = streamerOs;
        return this;
    }

    public ConnectionEntry setStreamerPlatform(Integer streamerPlatform) {
        this.streamerPlatform = streamerPlatform;
        return this;
    }

    /*
     *   Output data
     */
    @Override
    public String toString() {
        // SessionTrackingEntry.toString starts with a comma, so its ssi, tid and tt pairs are
        // appended here without another separator.
        String data = super.toString();
        // Keys come out in a fixed order: t, s, lp, sr, ep, st, sv, sid, sp, so, ct, r, mr, sip,
        // then the d, ts and te triple for phases one to three, then rtc, then the session pairs.
        // Unset fields are still written, with whatever valueToParam returns for null.
        return "t=" + type +
                ",s=" + TrackingUtils.valueToParam(connectionResult) +
                ",lp=" + TrackingUtils.valueToParam(localNetworkFamily) +
                ",sr=" + TrackingUtils.valueToParam(apiResultCode) +
                ",ep=" + TrackingUtils.valueToParam(connectionPhase) +
                ",st=" + TrackingUtils.valueToParam(streamerType) +
                ",sv=" + TrackingUtils.valueToParam(streamerVersion) +
                ",sid=" + TrackingUtils.valueToParam(streamerUid) +
                ",sp=" + TrackingUtils.valueToParam(streamerPlatform) +
                ",so=" + TrackingUtils.valueToParam(streamerOs) +
                ",ct=" + TrackingUtils.valueToParam(connectionType) +
                ",r=" + TrackingUtils.valueToParam(relayFqdn) +
                ",mr=" + TrackingUtils.valueToParam(relayMesh) +
                ",sip=" + TrackingUtils.valueToParam(streamerIp) +
                ",d1=" + TrackingUtils.valueToParam(duration1) +
                        ",ts1=" + TrackingUtils.valueToParam(timeStart1) +
                        ",te1=" + TrackingUtils.valueToParam(timeEnd1) +
                ",d2=" + TrackingUtils.valueToParam(duration2) +
                        ",ts2=" + TrackingUtils.valueToParam(timeStart2) +
                        ",te2=" + TrackingUtils.valueToParam(timeEnd2) +
                ",d3=" + TrackingUtils.valueToParam(duration3) +
                        ",ts3=" + TrackingUtils.valueToParam(timeStart3) +
                        ",te3=" + TrackingUtils.valueToParam(timeEnd3) +
                ",rtc=" + TrackingUtils.valueToParam(retryCount) +
                data;
    }

    public ConnectionEntry setStreamerType(Integer streamerType) {
        this.streamerType = streamerType;
        return this;
    }

    public ConnectionEntry setStreamerUid(String streamerUid) {
        this.streamerUid = streamerUid;
        return this;
    }

    public ConnectionEntry setStreamerVersion(String streamerVersion) {
        this.streamerVersion = streamerVersion;
        return this;
    }

    /**
     * apiResultCode is demanded by validate only when the connection result is 300.
     */
    public ConnectionEntry setApiResultCode(String apiResultCode) {
        this.apiResultCode = apiResultCode;
        return this;
    }

    public ConnectionEntry setTimeEnd1(String timeEnd1) {
        this.timeEnd1 = timeEnd1;
        return this;
    }

    public ConnectionEntry setTimeEnd2(String timeEnd2) {
        this.timeEnd2 = timeEnd2;
        return this;
    }

    public ConnectionEntry setTimeEnd3(String timeEnd3) {
        this.timeEnd3 = timeEnd3;
        return this;
    }

    /**
     * relayMesh is demanded by validate only on a 200 result with connection type 204.
     */
    public ConnectionEntry setRelayMesh(String relayMesh) {
        this.relayMesh = relayMesh;
        return this;
    }

    public ConnectionEntry setStreamerIp(String streamerIp) {
        this.streamerIp = streamerIp;
        return this;
    }

    public ConnectionEntry setTimeStart1(String timeStart1) {
        this.timeStart1 = timeStart1;
        return this;
    }

    public ConnectionEntry setTimeStart2(String timeStart2) {
        this.timeStart2 = timeStart2;
        return this;
    }

    public ConnectionEntry setTimeStart3(String timeStart3) {
        this.timeStart3 = timeStart3;
        return this;
    }
}
