/*
 * Immutable, serializable description of a remote audio stream: sample rate, sample size, frame
 * size, channel count, codec id and bitrate. Equality over all six fields lets a receiver skip a
 * format it has already applied, and isValid rejects incomplete formats.
 */
package com.galsario.remote.audio;

import androidx.annotation.Keep;

import com.galsario.remote.utils.ObjectsExt;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class AudioFormat implements Serializable {

    public interface Codec {
        @Retention(RetentionPolicy.SOURCE)
        @interface CodecDef {
        }

        int CODEC_PCM = 0;
        int CODEC_AAC = 1;
        int CODEC_G711 = 2;
        int CODEC_G722 = 3;
        int CODEC_OPUS = 4;
    }

    /**
     * Sets bitrate to 0, so the formats it builds equal only formats whose bitrate is also 0.
     */
    @Deprecated
    public AudioFormat(int sampleRate, int sampleBits, int frameSize, int channels, int codec) {
        this.sampleRate = sampleRate;
        this.sampleBits = sampleBits;
        this.frameSize = frameSize;
        this.channels = channels;
        this.codec = codec;
        this.bitrate = 0;
    }

    public AudioFormat(int sampleRate, int sampleBits, int frameSize, int channels, int codec, int bitrate) {
        this.sampleRate = sampleRate;
        this.sampleBits = sampleBits;
        this.frameSize = frameSize;
        this.channels = channels;
        this.codec = codec;
        this.bitrate = bitrate;
    }

    public AudioFormat() {
        this.sampleRate = 0;
        this.sampleBits = 0;
        this.frameSize = 0;
        this.channels = 0;
        this.codec = 0;
        this.bitrate = 0;
    }

    final public int sampleRate;
    final public int sampleBits;
    final public int frameSize;
    final public int channels;
    final public int codec;
    final public int bitrate;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AudioFormat that = (AudioFormat) o;
        // Formats that differ only in bitrate are not equal, so a bitrate change alone counts as a
        // new format.
        return sampleRate == that.sampleRate &&
                sampleBits == that.sampleBits &&
                frameSize == that.frameSize &&
                channels == that.channels &&
                codec == that.codec &&
                bitrate == that.bitrate;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, keeping the two consistent.
        return ObjectsExt.deepHashCodeOf(sampleRate, sampleBits, frameSize, channels, codec, bitrate);
    }

    public boolean isValid() {
        // All four sizes must be positive and the codec must not be CODEC_OPUS; e.g. 48000 Hz, 16
        // bits, 4-byte frames, 2 channels and AAC is valid, while the same with codec 4 or with 0
        // channels is not.
        return this.sampleBits > 0 && this.sampleRate > 0 && this.frameSize > 0 && channels > 0 && this.codec != Codec.CODEC_OPUS;
    }

    @Override
    public String toString() {
        return "AudioFormat{" +
                "sampleRate=" + sampleRate +
                ", sampleBits=" + sampleBits +
                ", frameSize=" + frameSize +
                ", channels=" + channels +
                ", codec=" + codec +
                ", bitrate=" + bitrate +
                '}';
    }
}
