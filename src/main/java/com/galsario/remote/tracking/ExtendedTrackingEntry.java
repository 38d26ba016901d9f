/*
 * Builds a type-2 tracking record describing device, app and stream properties (timings, stream
 * type, frame rate, codec, resolution, quality, audio versions and an error code). Fields are set
 * through chained setters, and toString renders them as comma-separated key=value pairs. validate
 * accepts any state.
 */
package com.galsario.remote.tracking;

public class ExtendedTrackingEntry implements TrackingRecord {

    /**
     * Record type, set to 2 by the constructor and written as the leading t pair.
     */
    private final int type;

    /**
     * Device brand
     */
    private String deviceBrand;


    /**
     * Device model
     */
    private String deviceModel;

    /**
     * Application type
     */
    private int appType;

    /**
     * Session time
     */
    private int sessionDuration;

    /**
     * Streaming attempt time
     */
    private int attemptTime;

    /**
     * Stream type
     */
    private int streamType;

    /**
     * Streaming frame rate
     */
    private int frameRate;

    /**
     * Streaming codec
     */

    private String codec;

    /**
     * Streaming width
     */
    private int width;

    /**
     * Streaming height
     */
    private int height;

    /**
     * Streaming quality
     */
    private int quality;

    /**
     * Streaming audio version
     */
    private String audioVersion;

    /**
     * Audio output version
     */
    private String audioOutputVersion;

    /**
     * Error code
     */
    private int errorCode;



    /**
     * Only the type is set here; int fields start at 0 and String fields at null until their
     * setters run.
     */
    public ExtendedTrackingEntry() {
        this.type = 2;
    }

    @Override
    public boolean validate() throws IllegalArgumentException {
        // No field is required for this record type, so this returns true for any contents.
        return true;
    }

    /**
     * Every setter stores its argument unchanged and returns this, so a record can be filled in
     * one chained expression.
     */
    public ExtendedTrackingEntry setAppType(int appType) {
        this.appType = appType;
        return this;
    }

    public ExtendedTrackingEntry setAudioOutputVersion(String audioOutputVersion) {
        this.audioOutputVersion = audioOutputVersion;
        return this;
    }

    public ExtendedTrackingEntry setAttemptTime(int attemptTime) {
        this.attemptTime = attemptTime;
        return this;
    }

    public ExtendedTrackingEntry setAudioVersion(String audioVersion) {
        this.audioVersion = audioVersion;
        return this;
    }

    /**
     * codec, audioVersion and audioOutputVersion stay null when their setters are not called, and
     * null is still handed to valueToParam.
     */
    public ExtendedTrackingEntry setCodec(String codec) {
        this.codec = codec;
        return this;
    }

    public ExtendedTrackingEntry setDeviceBrand(String brand) {
        this.deviceBrand = brand;
        return this;
    }

    public ExtendedTrackingEntry setDeviceModel(String model) {
        this.deviceModel = model;
        return this;
    }

    public ExtendedTrackingEntry setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public ExtendedTrackingEntry setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public ExtendedTrackingEntry setHeight(int height) {
        this.height = height;
        return this;
    }

    public ExtendedTrackingEntry setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public ExtendedTrackingEntry setSessionDuration(int sessionDuration) {
        this.sessionDuration = sessionDuration;
        return this;
    }

    public ExtendedTrackingEntry setStreamType(int streamType) {
        this.streamType = streamType;
        return this;
    }

    public ExtendedTrackingEntry setWidth(int width) {
        this.width = width;
        return this;
    }

    @Override
    public String toString() {
        // Keys follow a fixed order: t, db, dm, atp, sd, at, stp, fps, cd, w, h, qu, av, aov, ec.
        // Every field is written even if never set. For example, a record given only
        // setWidth(1920) still passes h, fps, qu and the other ints to valueToParam as 0.
        return "t=" + TrackingUtils.valueToParam(type) +
                ",db=" + TrackingUtils.valueToParam(deviceBrand) +
                ",dm=" + TrackingUtils.valueToParam(deviceModel) +
                ",atp=" + TrackingUtils.valueToParam(appType) +
                ",sd=" + TrackingUtils.valueToParam(sessionDuration) +
                ",at=" + TrackingUtils.valueToParam(attemptTime) +
                ",stp=" + TrackingUtils.valueToParam(streamType) +
                ",fps=" + TrackingUtils.valueToParam(frameRate) +
                ",cd=" + TrackingUtils.valueToParam(codec) +
                ",w=" + TrackingUtils.valueToParam(width) +
                ",h=" + TrackingUtils.valueToParam(height) +
                ",qu=" + TrackingUtils.valueToParam(quality) +
                ",av=" + TrackingUtils.valueToParam(audioVersion) +
                ",aov=" + TrackingUtils.valueToParam(audioOutputVersion) +
                ",ec=" + TrackingUtils.valueToParam(errorCode);
    }
}
