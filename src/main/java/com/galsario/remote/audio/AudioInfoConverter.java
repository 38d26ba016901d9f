/*
 * Static translations between media-layer types and this package's types: codec enum against
 * integer id, PacketInfo against AudioBufferInfo, and AudioFormat2 against AudioFormat. Timestamps
 * move between microseconds and milliseconds, so a round trip truncates: 1,500,999 µs becomes 1500
 * ms, and then 1,500,000 µs. Flags are not symmetric either: media -1 and -2 both become 1, but 1
 * goes back only as -2, and every other value becomes 0 in both directions.
 */
package com.galsario.remote.audio;

import androidx.annotation.Nullable;

import com.galsario.media.audio.AudioSink.AudioFormat2;
import com.galsario.media.audio.AudioSink.CodecType;
import com.galsario.media.audio.PacketInfo;

import java.util.concurrent.TimeUnit;

public class AudioInfoConverter {
    /**
     * A null type, or an enum constant not listed in the switch, gives CODEC_UNKNOWN.
     */
    public static int toCodecId(@Nullable CodecType codecType) {
        if (codecType == null) {
            return AudioSink.CodecTypes.CODEC_UNKNOWN;
        }

        switch (codecType) {
            case CELT:
                return AudioSink.CodecTypes.CODEC_CELT;
            case OPUS:
                return AudioSink.CodecTypes.CODEC_OPUS;
            case AAC:
                return AudioSink.CodecTypes.CODEC_AAC;
            case PCM:
                return AudioSink.CodecTypes.CODEC_PCM;
        }
        return AudioSink.CodecTypes.CODEC_UNKNOWN;
    }

    /**
     * CODEC_UNKNOWN, and any int outside the five constants (the annotation is not checked at
     * runtime), gives null.
     */
    public static @Nullable CodecType toCodecType(@AudioSink.CodecTypes.CodecType int codecId) {
        switch (codecId) {
            case AudioSink.CodecTypes.CODEC_AAC:
                return CodecType.AAC;
            case AudioSink.CodecTypes.CODEC_CELT:
                return CodecType.CELT;
            case AudioSink.CodecTypes.CODEC_OPUS:
                return CodecType.OPUS;
            case AudioSink.CodecTypes.CODEC_PCM:
                return CodecType.PCM;
            case AudioSink.CodecTypes.CODEC_UNKNOWN:
                return null;
        }
        return null;
    }

    public static @Nullable AudioBufferInfo toBufferInfo(@Nullable PacketInfo bufferInfo) {
        if (bufferInfo == null) {
            return null;
        }
        int flags = toFlags(bufferInfo.flags);
        // Integer division toward milliseconds drops the sub-millisecond part of the timestamp.
        return new AudioBufferInfo(flags, bufferInfo.offset, bufferInfo.size, TimeUnit.MICROSECONDS.toMillis(bufferInfo.timestamp));
    }

    // Media packet flags -2 and -1 both map to the session flag 1.
    public static int toFlags(int mediaFlags) {
        switch (mediaFlags) {
            case -2:
            case -1:
                return 1;
            default:
                return 0;
        }
    }

    public static @Nullable AudioFormat toAudioFormat(@Nullable AudioFormat2 format, @Nullable CodecType codecType) {
        if (format == null) {
            return null;
        }
        // AudioFormat2 carries no codec, so the id comes from the separate parameter; a null
        // codecType gives CODEC_UNKNOWN.
        int codecId = toCodecId(codecType);
        return new AudioFormat(format.sampleRate, format.sampleBits, format.frameSize, format.channels, codecId);
    }

    public static @Nullable AudioFormat2 toMediaFormat(@Nullable AudioFormat format) {
        if (format == null) {
            return null;
        }
        // The codec id is not carried over, so converting back needs the codec supplied
        // separately.
        return new AudioFormat2(format.sampleRate, format.sampleBits, format.frameSize, format.channels);
    }

    public static @Nullable PacketInfo toMediaBufferInfo(@Nullable AudioBufferInfo bufferInfo) {
        if (bufferInfo == null) {
            return null;
        }
        int flags = toMediaFlags(bufferInfo.flags);
        return new PacketInfo(flags, bufferInfo.offset, bufferInfo.size, TimeUnit.MILLISECONDS.toMicros(bufferInfo.pts));
    }

    // Session flag 1 maps to the media packet flag -2.
    public static int toMediaFlags(int flags) {
        switch (flags) {
            case 1:
                return -2;
            default:
                return 0;
        }
    }


}
