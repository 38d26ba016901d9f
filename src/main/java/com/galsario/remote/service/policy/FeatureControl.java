/*
 * Carries feature switches and media settings as nullable boxed values read from JSON keys, most
 * of them present in a normal and an sos variant. Each ...For(isSos) method picks one field of a
 * pair with no fallback to the other. The Integer selectors wrap the raw value in a new capability
 * object and return null when the chosen field is null. quicFor instead falls back to false.
 * copyFrom overwrites all sixteen fields, and equals and hashCode cover the same sixteen.
 */
package com.galsario.remote.service.policy;

import static com.galsario.remote.utils.ObjectsExt.deepHashCodeOf;
import static com.galsario.remote.utils.ObjectsExt.nullSafeEquals;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import app.capability.AudioCapability;
import app.capability.FpsCapability;
import app.capability.VideoCodecCapability;
import app.capability.VideoEncodeCapability;

@SuppressWarnings("unused")
public class FeatureControl implements Cloneable {

    /**
     * The Booleans are boxed so that a missing key stays null and can be told apart from false.
     */
    @SerializedName("share_screen")
    public Boolean shareScreen;

    @SerializedName("sos_share_screen")
    public Boolean sosShareScreen;

    @SerializedName("remote_stylus")
    public Boolean remoteStylus;

    @SerializedName("remote_control")
    public Boolean remoteControl;

    @SerializedName("remote_reboot")
    public Boolean remoteReboot;

    /**
     * A plain string, not a flag; this class passes it through copyFrom, equals and hashCode
     * without reading its value.
     */
    @SerializedName("notification")
    public String notification;

    /**
     * Raw integer handed unchanged to the AudioCapability constructor by audioQualityFor.
     */
    @SerializedName("audio_quality")
    public Integer audioQuality;

    @SerializedName("sos_audio_quality")
    public Integer sosAudioQuality;

    @SerializedName("video_codec")
    public Integer videoCodec;

    @SerializedName("sos_video_codec")
    public Integer sosVideoCodec;

    @SerializedName("video_profile")
    public Integer videoProfile;

    @SerializedName("sos_video_profile")
    public Integer sosVideoProfile;

    @SerializedName("conn_fps")
    public Integer connFps;

    @SerializedName("sos_conn_fps")
    public Integer sosConnFps;

    @SerializedName("quic")
    public Boolean quic;

    @SerializedName("sos_quic")
    public Boolean sosQuic;

    /**
     * Unconditional overwrite: every field takes the source's value, nulls included, so a partial
     * source clears what it lacks. A null source is ignored.
     */
    public void copyFrom(@Nullable FeatureControl another) {
        if (null == another) return;
        shareScreen = another.shareScreen;
        sosShareScreen = another.sosShareScreen;
        remoteStylus = another.remoteStylus;
        remoteControl = another.remoteControl;
        remoteReboot = another.remoteReboot;
        notification = another.notification;
        audioQuality = another.audioQuality;
        sosAudioQuality = another.sosAudioQuality;
        videoCodec = another.videoCodec;
        sosVideoCodec = another.sosVideoCodec;
        videoProfile = another.videoProfile;
        sosVideoProfile = another.sosVideoProfile;
        connFps = another.connFps;
        sosConnFps = another.sosConnFps;
        quic = another.quic;
        sosQuic = another.sosQuic;
    }

    /**
     * Selects sosAudioQuality when isSos is true and audioQuality otherwise. For example, isSos
     * true with sosAudioQuality null and audioQuality 2 still returns null, so callers must handle
     * a null result.
     */
    public AudioCapability audioQualityFor(boolean isSos) {
        if (isSos) {
            return sosAudioQuality != null ? new AudioCapability(sosAudioQuality) : null;
        } else {
            return audioQuality != null ? new AudioCapability(audioQuality) : null;
        }
    }

    /**
     * Same pattern as audioQualityFor, wrapping videoCodec or sosVideoCodec in a new
     * VideoCodecCapability.
     */
    public VideoCodecCapability videoCodecFor(boolean isSos) {
        if (isSos) {
            return sosVideoCodec != null ? new VideoCodecCapability(sosVideoCodec) : null;
        } else {
            return videoCodec != null ? new VideoCodecCapability(videoCodec) : null;
        }
    }

    /**
     * Same pattern, wrapping videoProfile or sosVideoProfile in a new VideoEncodeCapability.
     */
    public VideoEncodeCapability videoProfileFor(boolean isSos) {
        if (isSos) {
            return sosVideoProfile != null ? new VideoEncodeCapability(sosVideoProfile) : null;
        } else {
            return videoProfile != null ? new VideoEncodeCapability(videoProfile) : null;
        }
    }

    /**
     * Same pattern, wrapping connFps or sosConnFps in a new FpsCapability.
     */
    public FpsCapability connFpsFor(boolean isSos) {
        if (isSos) {
            return sosConnFps != null ? new FpsCapability(sosConnFps) : null;
        } else {
            return connFps != null ? new FpsCapability(connFps) : null;
        }
    }

    /**
     * Unlike the other selectors, this returns a primitive. A null field yields false, so
     * quicFor(true) with sosQuic null returns false even when quic is true. A non-null Boolean is
     * unboxed by the ternary.
     */
    public boolean quicFor(boolean isSos) {
        if (isSos) {
            return sosQuic != null ? sosQuic : false;
        } else {
            return quic != null ? quic : false;
        }
    }

    @NonNull
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies field references, and the boxed values and the String are immutable,
        // so clone and original do not affect each other through them.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeatureControl that = (FeatureControl) o;
        return nullSafeEquals(shareScreen, that.shareScreen) &&
                nullSafeEquals(sosShareScreen, that.sosShareScreen) &&
                nullSafeEquals(remoteStylus, that.remoteStylus) &&
                nullSafeEquals(remoteControl, that.remoteControl) &&
                nullSafeEquals(remoteReboot, that.remoteReboot) &&
                nullSafeEquals(notification, that.notification) &&
                nullSafeEquals(audioQuality, that.audioQuality) &&
                nullSafeEquals(sosAudioQuality, that.sosAudioQuality) &&
                nullSafeEquals(videoCodec, that.videoCodec) &&
                nullSafeEquals(sosVideoCodec, that.sosVideoCodec) &&
                nullSafeEquals(videoProfile, that.videoProfile) &&
                nullSafeEquals(sosVideoProfile, that.sosVideoProfile) &&
                nullSafeEquals(connFps, that.connFps) &&
                nullSafeEquals(sosConnFps, that.sosConnFps) &&
                nullSafeEquals(quic, that.quic) &&
                nullSafeEquals(sosQuic, that.sosQuic);
    }

    @Override
    public int hashCode() {
        return deepHashCodeOf(shareScreen,
                sosShareScreen,
                remoteStylus,
                remoteControl,
                remoteReboot,
                notification,
                audioQuality,
                sosAudioQuality,
                videoCodec,
                sosVideoCodec,
                videoProfile,
                sosVideoProfile,
                connFps,
                sosConnFps,
                quic,
                sosQuic);
    }
}
