/*
 * Holds a set of settings read from JSON through Gson's SerializedName keys, mostly as nullable
 * boxed values. Each setter compares the incoming value with the stored one using
 * ObjectsExt.nullSafeEquals, stores it only if it differs, and returns whether it did. mergeFrom
 * uses that to lay another instance over this one field by field and report whether anything
 * moved. Getters return stored values as they are, except annotation and canEnableBlankScreen,
 * which are narrowed to Integer and Boolean. The nested PolicyControl carries two integer flags
 * read as booleans, and equals and hashCode both cover the same sixteen fields.
 */
package com.galsario.remote.bean;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;
import com.galsario.remote.utils.ObjectsExt;

/**
 * SRS Settings Bean class
 */
@SuppressWarnings({"UnusedReturnValue", "SameParameterValue", "unused"})
public class SrsSettingsBean {

    // Gson matches the SerializedName strings, not the Java names, so a field can be renamed
    // without changing parsing, but editing a key string changes which JSON property it reads.
    @SerializedName("BlankScreen")
    private Boolean blankScreen;

    // Arrives as an integer; getCanEnableBlankScreen turns it into a Boolean where only positive
    // values count as true.
    @SerializedName("CanEnableBlankScreen")
    private Integer canEnableBlankScreen;

    @SerializedName("LockInput")
    private Boolean lockInput;

    @SerializedName("Fps")
    private Integer fps;

    @SerializedName("ShowCursor")
    private Boolean showCursor;

    @SerializedName("hwAcceleration")
    private String hwAcceleration;

    @SerializedName("captor")
    private String captor;

    @SerializedName("videoEncodingFormat")
    private String videoEncodingFormat;

    @SerializedName("encoderProfile")
    private Integer encoderProfile;

    // The JSON key srsOl differs from the field name, and toString prints this field as
    // overlapCnt.
    @SerializedName("srsOl")
    private Integer overlapCount;

    // Read from the JSON key srsError.
    @SerializedName("srsError")
    private Integer videoError;

    // Held as a Long so a raw 32-bit value such as 0xFFFFFFFF fits; getAnnotation narrows it to
    // Integer.
    @SerializedName("Annotation")
    private Long annotation;

    @SerializedName("MaxFPS")
    private Integer maxFps;

    @SerializedName("MaxAudio")
    private Integer maxAudio;

    // A nested object; unlike the other fields, mergeFrom copies it even when the source holds
    // null.
    @SerializedName("PolicyControl")
    private PolicyControl policyControl;

    @SerializedName("AudioOutput")
    private Integer audioOutput;

    // Each setter in this class has the same shape: it stores the argument and returns true only
    // when it differs from the current value, so setting an equal value again reports no change.
    private boolean setOverlapCount(Integer overlapCount) {
        if (!ObjectsExt.nullSafeEquals(this.overlapCount, overlapCount)) {
            this.overlapCount = overlapCount;
            return true;
        }
        return false;
    }

    private boolean setShowCursor(Boolean showCursor) {
        if (!ObjectsExt.nullSafeEquals(this.showCursor, showCursor)) {
            this.showCursor = showCursor;
            return true;
        }
        return false;
    }

    private boolean setVideoError(Integer videoError) {
        if (!ObjectsExt.nullSafeEquals(this.videoError, videoError)) {
            this.videoError = videoError;
            return true;
        }
        return false;
    }

    private boolean setAnnotation(Long annotation) {
        if (!ObjectsExt.nullSafeEquals(this.annotation, annotation)) {
            this.annotation = annotation;
            return true;
        }
        return false;
    }

    private boolean setBlankScreen(Boolean blankScreen) {
        if (!ObjectsExt.nullSafeEquals(this.blankScreen, blankScreen)) {
            this.blankScreen = blankScreen;
            return true;
        }
        return false;
    }

    private boolean setCanEnableBlankScreen(Integer canEnableBlankScreen) {
        if (!ObjectsExt.nullSafeEquals(this.canEnableBlankScreen, canEnableBlankScreen)) {
            this.canEnableBlankScreen = canEnableBlankScreen;
            return true;
        }
        return false;
    }

    private boolean setCaptor(String captor) {
        if (!ObjectsExt.nullSafeEquals(this.captor, captor)) {
            this.captor = captor;
            return true;
        }
        return false;
    }

    private boolean setEncoderProfile(Integer encoderProfile) {
        if (!ObjectsExt.nullSafeEquals(this.encoderProfile, encoderProfile)) {
            this.encoderProfile = encoderProfile;
            return true;
        }
        return false;
    }

    private boolean setFps(Integer fps) {
        if (!ObjectsExt.nullSafeEquals(this.fps, fps)) {
            this.fps = fps;
            return true;
        }
        return false;
    }

    private boolean setHwAcceleration(String hwAcceleration) {
        if (!ObjectsExt.nullSafeEquals(this.hwAcceleration, hwAcceleration)) {
            this.hwAcceleration = hwAcceleration;
            return true;
        }
        return false;
    }

    private boolean setLockInput(Boolean lockInput) {
        if (!ObjectsExt.nullSafeEquals(this.lockInput, lockInput)) {
            this.lockInput = lockInput;
            return true;
        }
        return false;
    }

    /**
     * Set Maximum FPS.
     *
     * @param maxFps maximum fps
     * @return true if there are updates.
     */
    public boolean setMaxFps(Integer maxFps) {
        if (!ObjectsExt.nullSafeEquals(this.maxFps, maxFps)) {
            this.maxFps = maxFps;
            return true;
        } else {
            return false;
        }
    }

    // Accepts null and stores it like any other value; mergeFrom calls this setter without a null
    // check.
    public boolean setPolicyControl(@Nullable PolicyControl policyControl) {
        if (!ObjectsExt.nullSafeEquals(this.policyControl, policyControl)) {
            this.policyControl = policyControl;
            return true;
        } else {
            return false;
        }
    }

    public boolean setVideoEncodingFormat(String videoEncodingFormat) {
        if (!ObjectsExt.nullSafeEquals(this.videoEncodingFormat, videoEncodingFormat)) {
            this.videoEncodingFormat = videoEncodingFormat;
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param settings Settings for merge
     * @return the merged setting changed
     */
    @Deprecated
    @VisibleForTesting
    public boolean mergeFrom(@Nullable SrsSettingsBean settings) {
        // When the two compare equal, no setter could report a change, so it returns false without
        // walking the fields.
        if (ObjectsExt.nullSafeEquals(this, settings)) {
            return false;
        }

        // A null source has nothing to contribute.
        if (settings == null) {
            return false;
        }

        // Collects the setter results. A field is merged only when the source value is non-null,
        // so values absent from the source leave this instance untouched, which makes this a
        // partial update.
        boolean changes = false;

        if (settings.blankScreen != null) {
            // Plain assignment is enough here because changes is still false; every later step ORs
            // its result in, so one true result keeps the total true.
            changes = setBlankScreen(settings.blankScreen);
        }

        if (settings.canEnableBlankScreen != null) {
            changes |= setCanEnableBlankScreen(settings.canEnableBlankScreen);
        }

        if (settings.fps != null) {
            changes |= setFps(settings.fps);
        }

        if (settings.lockInput != null) {
            changes |= setLockInput(settings.lockInput);
        }

        if (settings.showCursor != null) {
            changes |= setShowCursor(settings.showCursor);
        }

        if (settings.hwAcceleration != null) {
            changes |= setHwAcceleration(settings.hwAcceleration);
        }

        if (settings.captor != null) {
            changes |= setCaptor(settings.captor);
        }

        if (settings.videoEncodingFormat != null) {
            changes |= setVideoEncodingFormat(settings.videoEncodingFormat);
        }

        if (settings.encoderProfile != null) {
            changes |= setEncoderProfile(settings.encoderProfile);
        }

        if (settings.overlapCount != null) {
            changes |= setOverlapCount(settings.overlapCount);
        }

        if (settings.videoError != null) {
            changes |= setVideoError(settings.videoError);
        }

        if (settings.annotation != null) {
            changes |= setAnnotation(settings.annotation);
        }

        if (settings.maxFps != null) {
            changes |= setMaxFps(settings.maxFps);
        }

        if (settings.maxAudio != null) {
            changes |= setMaxAudio(settings.maxAudio);
        }

        if (settings.audioOutput != null) {
            changes |= setAudioOutput(settings.audioOutput);
        }

        // Not null-guarded, unlike the fields above: a source whose policyControl is null
        // overwrites this one with null. Example: this instance has a PolicyControl and the source
        // has BlankScreen=true and no policy; blankScreen is merged and policyControl becomes
        // null.
        changes |= setPolicyControl(settings.policyControl);

        // True when at least one field took a different value.
        return changes;
    }

    /**
     * @return annotation or null if not set. -1 if the raw value is 0xFFFFFFFF.
     */
    @Nullable
    public Integer getAnnotation() {
        if (annotation == null) {
            return null;
        } else {
            // The Long is cast to int, which keeps its low 32 bits: 5 gives 5, and the raw value
            // 0xFFFFFFFF (4294967295) gives -1 through the explicit check.
            return 0xFFFFFFFFL == annotation ? -1 : (int) (long) annotation;
        }
    }

    public Integer getAudioOutput() {
        return audioOutput;
    }

    @Nullable
    public String getCaptor() {
        return captor;
    }

    @Nullable
    public Integer getEncoderProfile() {
        return encoderProfile;
    }

    @Nullable
    public Integer getFps() {
        return fps;
    }

    // Accepts any SrsSettingsBean, subclasses included, and compares all sixteen fields by value.
    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this) {
            return true;
        } else if (o == null) {
            return false;
        } else if (!(o instanceof SrsSettingsBean)) {
            return false;
        }

        SrsSettingsBean other = (SrsSettingsBean) o;
        return ObjectsExt.nullSafeEquals(this.blankScreen, other.blankScreen)
               && ObjectsExt.nullSafeEquals(this.canEnableBlankScreen, other.canEnableBlankScreen)
               && ObjectsExt.nullSafeEquals(this.lockInput, other.lockInput)
               && ObjectsExt.nullSafeEquals(this.fps, other.fps)
               && ObjectsExt.nullSafeEquals(this.showCursor, other.showCursor)
               && ObjectsExt.nullSafeEquals(this.hwAcceleration, other.hwAcceleration)
               && ObjectsExt.nullSafeEquals(this.captor, other.captor)
               && ObjectsExt.nullSafeEquals(this.videoEncodingFormat, other.videoEncodingFormat)
               && ObjectsExt.nullSafeEquals(this.encoderProfile, other.encoderProfile)
               && ObjectsExt.nullSafeEquals(this.overlapCount, other.overlapCount)
               && ObjectsExt.nullSafeEquals(this.videoError, other.videoError)
               && ObjectsExt.nullSafeEquals(this.annotation, other.annotation)
               && ObjectsExt.nullSafeEquals(this.maxFps, other.maxFps)
               && ObjectsExt.nullSafeEquals(this.maxAudio, other.maxAudio)
               && ObjectsExt.nullSafeEquals(this.policyControl, other.policyControl)
               && ObjectsExt.nullSafeEquals(this.audioOutput, other.audioOutput);
    }

    @Nullable
    public String getHwAcceleration() {
        return hwAcceleration;
    }

    // Returned as stored; it stays null when Gson found no MaxAudio key and no setter has run.
    public Integer getMaxAudio() {
        return maxAudio;
    }

    public Integer getMaxFps() {
        return maxFps;
    }

    // Hashes the same field set as equals, in a different order; a new field must be added to both
    // so that equal beans keep equal hashes.
    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(blankScreen, canEnableBlankScreen, lockInput, fps,
                showCursor, hwAcceleration, captor, videoEncodingFormat,
                encoderProfile, overlapCount, videoError, maxFps, maxAudio, annotation, policyControl, audioOutput);
    }

    @Nullable
    public Integer getOverlapCount() {
        return overlapCount;
    }

    public PolicyControl getPolicyControl() {
        return policyControl;
    }

    public String getVideoEncodingFormat() {
        return videoEncodingFormat;
    }

    @Nullable
    public Integer getVideoError() {
        return videoError;
    }

    @Nullable
    public Boolean getBlankScreen() {
        return blankScreen;
    }

    @Nullable
    public Boolean getCanEnableBlankScreen() {
        // Maps the integer flag: null stays null, 3 gives true, and 0 or -1 gives false.
        return null == canEnableBlankScreen ? null : (0 < canEnableBlankScreen);
    }

    @Nullable
    public Boolean getLockInput() {
        return lockInput;
    }

    @Nullable
    public Boolean getShowCursor() {
        return showCursor;
    }

    // Public, unlike most setters here, so callers other than mergeFrom can update audio output
    // and learn whether it changed.
    public boolean setAudioOutput(Integer audioOutput) {
        if (!ObjectsExt.nullSafeEquals(this.audioOutput, audioOutput)) {
            this.audioOutput = audioOutput;
            return true;
        }
        return false;
    }

    // Several labels differ from both the field names and the JSON keys, for example
    // videoEncodingFormat prints as videoCodec and overlapCount as overlapCnt; annotation prints
    // as the raw Long, not the value getAnnotation returns.
    @Override
    public String toString() {
        return "SrsSettingsBean{" +
               "BlankScreen=" + blankScreen +
               ", CanEnableBlankScreen=" + canEnableBlankScreen +
               ", LockInput=" + lockInput +
               ", Fps=" + fps +
               ", ShowCursor=" + showCursor +
               ", hwAcceleration='" + hwAcceleration + '\'' +
               ", captor='" + captor + '\'' +
               ", videoCodec='" + videoEncodingFormat + '\'' +
               ", encoderProfile=" + encoderProfile +
               ", overlapCnt=" + overlapCount +
               ", videoError=" + videoError +
               ", annotation=" + annotation +
               ", maxFPS=" + maxFps +
               ", maxAudio=" + maxAudio +
               ", policyControl=" + policyControl +
               ", AudioOutput=" + audioOutput +
               '}';
    }

    public boolean setMaxAudio(Integer maxAudio) {
        if (!ObjectsExt.nullSafeEquals(this.maxAudio, maxAudio)) {
            this.maxAudio = maxAudio;
            return true;
        } else {
            return false;
        }
    }

    // Two policy flags delivered as integers; the getters read a positive value as true and null,
    // zero or a negative value as false, so they never return null.
    public static class PolicyControl {
        /**
         * @return false for null
         */
        public Boolean getBlankScreen() {
            if (blankScreen == null) {
                return false;
            }

            return 0 < blankScreen;
        }

        /**
         * @return false for null
         */
        public Boolean getLockInput() {
            if (lockInput == null) {
                return false;
            } else {
                return 0 < lockInput;
            }
        }

        @SerializedName("BlankScreen")
        private Integer blankScreen;

        @SerializedName("LockInput")
        private Integer lockInput;

        /**
         * Uses getClass, so a subclass instance never equals a plain PolicyControl, unlike the
         * instanceof check in the outer class.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PolicyControl that = (PolicyControl) o;
            return ObjectsExt.nullSafeEquals(blankScreen, that.blankScreen) &&
                   ObjectsExt.nullSafeEquals(lockInput, that.lockInput);
        }

        @Override
        public int hashCode() {
            return ObjectsExt.deepHashCodeOf(blankScreen, lockInput);
        }

        @Override
        public String toString() {
            return "PolicyControl{" +
                   "blankScreen=" + blankScreen +
                   ", lockInput=" + lockInput +
                   '}';
        }
    }
}
