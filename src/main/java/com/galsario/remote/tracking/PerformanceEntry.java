/*
 * Gathers a type 13 tracking record about one streaming session's setup and measured performance.
 * It covers streamer identity, option values, the video pipeline, benchmark numbers, the
 * connection type, relay data and screen settings. Several chained setters turn Boolean arguments
 * into Integer flags with TrackingUtils.toIntFlag. validate throws IllegalArgumentException when a
 * core field, or the relay field tied to the connection type, is missing. Other gaps only log
 * warnings on the ST-Tracking logger, and the method still returns true. toString emits
 * comma-separated key=value pairs in a fixed order, followed by the parent's output.
 */
package com.galsario.remote.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerformanceEntry extends SessionTrackingEntry {
    /**
     * Looked up by the name ST-Tracking rather than by class, so these warnings share a logger
     * with the other classes that use that name.
     */
    private final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    /**
     * Constant record type, appended directly as t=13 without valueToParam.
     */
    private final int type = 13;    // t

    private String videoDecoderType;                // cdt

    private String videoRenderType;                 // crt

    /**
     * Flag fields such as this one are Integers filled from Boolean setters through
     * TrackingUtils.toIntFlag; the field keeps whatever that method returns.
     */
    private Integer codecH265;                      // c265
    private Integer captureErrorRate;               // cer
    private Integer sessionConnectionType;          // ct
    private Float benchmarkFps;                     // fps

    private Float benchmarkBandwidth;               // bw (bandwidth)

    private Integer benchmarkPing;                  // ping

    private Integer benchmarkRtt;                   // rt (rtt)

    /**
     * Required by validate, together with the streamer type, version, uid and platform and the
     * connection type.
     */
    private Integer duration;                       // d

    private Integer videoOverlap;                   // ol

    /**
     * Width and height are set only together through setResolution; validate warns when either one
     * is null.
     */
    private Integer resolutionWidth;                // w

    private Integer resolutionHeight;               // h

    private Integer tmmEnabled;                     // tmm

    private Integer proxySupport;                   // ps

    private Integer fullScreen;                     // fs

    private Integer streamerType;                   // st
    /**
     * Each relay field is demanded only for certain connection types, but both are written on
     * every record, set or not.
     */
    private String relayFqdn;                       // r
    private String relayMesh;                       // mr

    private Integer streamerPlatform;               // sp

    private String streamerUid;                     // sid

    private String streamerVersion;                 // sv

    private String streamerOsVersion;               // so

    private String streamerIp;                      // sip

    private String streamerVideoEncoder;            // set

    private Integer streamerEncoderRatio;           // ser

    /**
     * Written under key o0; like o1 to o7 it gets no range check.
     */
    private Integer accelerationMode;               // o0

    private Integer optionOne;                      // o1

    private Integer optionTwo;                      // o2

    private Integer optionThree;                    // o3

    private Integer optionFour;                     // o4

    private Integer optionFive;                     // o5

    private Integer optionSix;                      // o6

    private Integer optionSeven;                    // o7

    private Integer performanceProfileType;                // opt

    private Integer fpsSettings;                               // ofp

    private Integer qualityControlEnabled;          // oqc

    private Integer videoCodec;                  // vt

    private String streamerVideoCaptor;             // sct

    public PerformanceEntry() {
        super(true);
    }

    public PerformanceEntry setQualityControlEnabled(Boolean qualityControlEnabled) {
        this.qualityControlEnabled = TrackingUtils.toIntFlag(qualityControlEnabled);
        return this;
    }

    public PerformanceEntry setRelayFqdn(String relayFqdn) {
        this.relayFqdn = relayFqdn;
        return this;
    }

    public PerformanceEntry setRelayMesh(String relayMesh) {
        this.relayMesh = relayMesh;
        return this;
    }

    /**
     * No separate setter exists for width or height, so a caller always replaces both values at
     * once.
     */
    public PerformanceEntry setResolution(Integer width, Integer height) {
        this.resolutionWidth = width;
        this.resolutionHeight = height;
        return this;
    }

    public PerformanceEntry setBenchmarkRtt(Integer benchmarkRtt) {
        this.benchmarkRtt = benchmarkRtt;
        return this;
    }

    public PerformanceEntry setStreamerPlatform(Integer streamerPlatform) {
        this.streamerPlatform = streamerPlatform;
        return this;
    }

    public PerformanceEntry setStreamerOsVersion(String streamerOsVersion) {
        this.streamerOsVersion = streamerOsVersion;
        return this;
    }

    public PerformanceEntry setStreamerType(Integer streamerType) {
        this.streamerType = streamerType;
        return this;
    }

    public PerformanceEntry setStreamerUid(String streamerUid) {
        this.streamerUid = streamerUid;
        return this;
    }

    public PerformanceEntry setStreamerVersion(String streamerVersion) {
        this.streamerVersion = streamerVersion;
        return this;
    }

    public PerformanceEntry setStreamerEncoderRatio(Integer streamerEncoderRatio) {
        this.streamerEncoderRatio = streamerEncoderRatio;
        return this;
    }

    public PerformanceEntry setTmmEnabled(Boolean tmmEnabled) {
        this.tmmEnabled = TrackingUtils.toIntFlag(tmmEnabled);
        return this;
    }

    public PerformanceEntry setStreamerVideoCaptor(String streamerVideoCaptor) {
        this.streamerVideoCaptor = streamerVideoCaptor;
        return this;
    }

    public PerformanceEntry setVideoCodec(Integer videoCodec) {
        this.videoCodec = videoCodec;
        return this;
    }

    public PerformanceEntry setVideoDecoderType(String videoDecoderType) {
        this.videoDecoderType = videoDecoderType;
        return this;
    }

    public PerformanceEntry setStreamerVideoEncoder(String streamerVideoEncoder) {
        this.streamerVideoEncoder = streamerVideoEncoder;
        return this;
    }

    public PerformanceEntry setVideoRenderType(String audioRenderType) {
        this.videoRenderType = audioRenderType;
        return this;
    }

    @Override
    public boolean validate() throws IllegalArgumentException {
        // Parent checks come first, and their exception ends validation before any field below is
        // examined.
        super.validate();
        if (streamerType == null) {
            throw new IllegalArgumentException("PerformanceEntry missing the streamer type");
        }
        if (streamerVersion == null) {
            throw new IllegalArgumentException("PerformanceEntry missing the streamer version");
        }
        if (streamerUid == null) {
            throw new IllegalArgumentException("PerformanceEntry missing the streamer uid");
        }
        if (streamerPlatform == null) {
            throw new IllegalArgumentException("PerformanceEntry missing the streamer platform");
        }
        // This null check must stay ahead of the relay checks: comparing 201 ==
        // sessionConnectionType unboxes the Integer, which would throw NullPointerException on
        // null.
        if (sessionConnectionType == null) {
            throw new IllegalArgumentException("PerformanceEntry missing the session connection type");
        }
        if (duration == null) {
            throw new IllegalArgumentException("PerformanceEntry missing the duration");
        }
        // connection types 201 and 202 need the relay fqdn, 204 needs the relay mesh
        if (201 == sessionConnectionType
                || 202 == sessionConnectionType) {
            if (relayFqdn == null) {
                throw new IllegalArgumentException("PerformanceEntry missing the relay fqdn");
            }
        } else if (204 == sessionConnectionType) {
            if (relayMesh == null) {
                throw new IllegalArgumentException("PerformanceEntry missing the relay mesh");
            }
        }

        // From here on nothing throws: each missing value only logs a warning, and the method
        // still returns true.
        if (performanceProfileType == null) {
            logger.warn("PerformanceEntry missing the performance profile type");
        }
        if (resolutionWidth == null || resolutionHeight == null) {
            logger.warn("PerformanceEntry missing the resolution info");
        }

        // Only o0 to o4 and o6 are looked at here; o5 and o7 pass without any warning.
        if (accelerationMode == null) {
            logger.warn("PerformanceEntry missing the aa");
        }
        if (optionOne == null) {
            logger.warn("PerformanceEntry missing the o1");
        }
        if (optionTwo == null) {
            logger.warn("PerformanceEntry missing the o2");
        }
        if (optionThree == null) {
            logger.warn("PerformanceEntry missing the o3");
        }
        if (optionFour == null) {
            logger.warn("PerformanceEntry missing the o4");
        }
        if (optionSix == null) {
            logger.warn("PerformanceEntry missing the o6");
        }

        if (fpsSettings == null) {
            logger.warn("PerformanceEntry missing the FPS settings");
        }
        if (videoCodec == null) {
            logger.warn("PerformanceEntry missing the video codec");
        }
        if (streamerVideoCaptor == null) {
            logger.warn("PerformanceEntry missing the streamer video captor");
        }
        if (streamerVideoEncoder == null) {
            logger.warn("PerformanceEntry missing the streamer video encoder");
        }
        if (videoDecoderType == null) {
            logger.warn("PerformanceEntry missing the video decoder type");
        }
        if (videoRenderType == null) {
            logger.warn("PerformanceEntry missing the video render type");
        }

        if (benchmarkFps == null) {
            logger.warn("PerformanceEntry missing the benchmark fps");
        }
        if (benchmarkBandwidth == null) {
            logger.warn("PerformanceEntry missing the benchmark bw");
        }
        if (benchmarkPing == null) {
            logger.warn("PerformanceEntry missing the benchmark ping");
        }
        if (benchmarkRtt == null) {
            logger.warn("PerformanceEntry missing the benchmark rtt");
        }

        // Fields such as streamerIp, streamerOsVersion and captureErrorRate get no check at all in
        // this method.
        if (videoOverlap == null) {
            logger.warn("PerformanceEntry missing the video overlap");
        }
        return true;
    }

    public PerformanceEntry setCodecH265(Boolean codecH265) {
        this.codecH265 = TrackingUtils.toIntFlag(codecH265);
        return this;
    }

    public PerformanceEntry setAccelerationMode(Integer accelerationMode) {
        this.accelerationMode = accelerationMode;
        return this;
    }

    public PerformanceEntry setOptionOne(Integer optionOne) {
        this.optionOne = optionOne;
        return this;
    }

    public PerformanceEntry setOptionSix(Integer optionSix) {
        this.optionSix = optionSix;
        return this;
    }

    public PerformanceEntry setOptionFour(Integer optionFour) {
        this.optionFour = optionFour;
        return this;
    }

    public PerformanceEntry setOptionThree(Integer optionThree) {
        this.optionThree = optionThree;
        return this;
    }

    public PerformanceEntry setOptionFive(Integer optionFive) {
        this.optionFive = optionFive;
        return this;
    }

    public PerformanceEntry setOptionSeven(Integer optionSeven) {
        this.optionSeven = optionSeven;
        return this;
    }

    public PerformanceEntry setOptionTwo(Integer optionTwo) {
        this.optionTwo = optionTwo;
        return this;
    }

    public PerformanceEntry setBenchmarkBandwidth(Float bandwidth) {
        this.benchmarkBandwidth = bandwidth;
        return this;
    }

    public PerformanceEntry setSessionConnectionType(Integer sessionConnectionType) {
        this.sessionConnectionType = sessionConnectionType;
        return this;
    }

    public PerformanceEntry setCaptureErrorRate(Integer captureErrorRate) {
        this.captureErrorRate = captureErrorRate;
        return this;
    }

    public PerformanceEntry setDuration(Integer duration) {
        this.duration = duration;
        return this;
    }

    public PerformanceEntry setBenchmarkFps(Float benchmarkFps) {
        this.benchmarkFps = benchmarkFps;
        return this;
    }

    public PerformanceEntry setFpsSettings(Integer fpsSettings) {
        this.fpsSettings = fpsSettings;
        return this;
    }

    public PerformanceEntry setFullScreen(Boolean enabled) {
        fullScreen = TrackingUtils.toIntFlag(enabled);
        return this;
    }

    public PerformanceEntry setVideoOverlap(Integer videoOverlap) {
        this.videoOverlap = videoOverlap;
        return this;
    }

    public PerformanceEntry setBenchmarkPing(Integer benchmarkPing) {
        this.benchmarkPing = benchmarkPing;
        return this;
    }

    public PerformanceEntry setProxySupport(Boolean enabled) {
        this.proxySupport = TrackingUtils.toIntFlag(enabled);
        return this;
    }

    public PerformanceEntry setPerformanceProfileType(Integer performanceProfileType) {
        this.performanceProfileType = performanceProfileType;
        return this;
    }

    public PerformanceEntry setStreamerIp(String streamerIp) {
        this.streamerIp = streamerIp;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        String headerString = super.toString();

        // Keys follow this fixed order rather than the field order, and the parent text follows mr
        // with no comma added here. Unset optional values are handed to valueToParam as null, so
        // their output form depends on that method.
        stringBuilder
                .append("t=").append(type).append(",")
                .append("sp=").append(TrackingUtils.valueToParam(streamerPlatform)).append(",")
                .append("sid=").append(TrackingUtils.valueToParam(streamerUid)).append(",")
                .append("sv=").append(TrackingUtils.valueToParam(streamerVersion)).append(",")
                .append("sip=").append(TrackingUtils.valueToParam(streamerIp)).append(",")
                .append("so=").append(TrackingUtils.valueToParam(streamerOsVersion)).append(",")
                .append("o0=").append(TrackingUtils.valueToParam(accelerationMode)).append(",")
                .append("o1=").append(TrackingUtils.valueToParam(optionOne)).append(",")
                .append("o2=").append(TrackingUtils.valueToParam(optionTwo)).append(",")
                .append("o3=").append(TrackingUtils.valueToParam(optionThree)).append(",")
                .append("o4=").append(TrackingUtils.valueToParam(optionFour)).append(",")
                .append("o5=").append(TrackingUtils.valueToParam(optionFive)).append(",")
                .append("o6=").append(TrackingUtils.valueToParam(optionSix)).append(",")
                .append("o7=").append(TrackingUtils.valueToParam(optionSeven)).append(",")
                .append("opt=").append(TrackingUtils.valueToParam(performanceProfileType)).append(",")
                .append("ofp=").append(TrackingUtils.valueToParam(fpsSettings)).append(",")
                .append("oqc=").append(TrackingUtils.valueToParam(qualityControlEnabled)).append(",")
                .append("vt=").append(TrackingUtils.valueToParam(videoCodec)).append(",")
                .append("sct=").append(TrackingUtils.valueToParam(streamerVideoCaptor)).append(",")
                .append("set=").append(TrackingUtils.valueToParam(streamerVideoEncoder)).append(",")
                .append("ser=").append(TrackingUtils.valueToParam(streamerEncoderRatio)).append(",")
                .append("cdt=").append(TrackingUtils.valueToParam(videoDecoderType)).append(",")
                .append("crt=").append(TrackingUtils.valueToParam(videoRenderType)).append(",")
                .append("c265=").append(TrackingUtils.valueToParam(codecH265)).append(",")
                .append("cer=").append(TrackingUtils.valueToParam(captureErrorRate)).append(",")
                .append("ct=").append(TrackingUtils.valueToParam(sessionConnectionType)).append(",")
                .append("fps=").append(TrackingUtils.valueToParam(benchmarkFps)).append(",")
                .append("bw=").append(TrackingUtils.valueToParam(benchmarkBandwidth)).append(",")
                .append("ping=").append(TrackingUtils.valueToParam(benchmarkPing)).append(",")
                .append("rt=").append(TrackingUtils.valueToParam(benchmarkRtt)).append(",")
                .append("d=").append(TrackingUtils.valueToParam(duration)).append(",")
                .append("ol=").append(TrackingUtils.valueToParam(videoOverlap)).append(",")
                .append("w=").append(TrackingUtils.valueToParam(resolutionWidth)).append(",")
                .append("h=").append(TrackingUtils.valueToParam(resolutionHeight)).append(",")
                .append("tmm=").append(TrackingUtils.valueToParam(tmmEnabled)).append(",")
                .append("ps=").append(TrackingUtils.valueToParam(proxySupport)).append(",")
                .append("fs=").append(TrackingUtils.valueToParam(fullScreen)).append(",")
                .append("st=").append(TrackingUtils.valueToParam(streamerType)).append(",")
                .append("r=").append(TrackingUtils.valueToParam(relayFqdn)).append(",")
                .append("mr=").append(TrackingUtils.valueToParam(relayMesh))
                .append(headerString);

        return stringBuilder.
                toString();
    }
}
