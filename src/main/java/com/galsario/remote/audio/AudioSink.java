/*
 * Extends the media-layer sink interface with lifecycle and control calls for session audio:
 * prepare with a format and an optional capture source, open, mute, close, and a status listener.
 * It also holds the integer codec ids that AudioInfoConverter maps to and from the codec enum, and
 * factory interfaces for building sinks and sources.
 */
package com.galsario.remote.audio;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.galsario.media.audio.AudioStage;
import com.galsario.media.audio.CaptureSource;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AudioSink extends com.galsario.media.audio.AudioSink {
    interface CodecTypes {
        int CODEC_PCM = 0;
        int CODEC_CELT = 1;
        int CODEC_OPUS = 2;
        int CODEC_AAC = 3;
        /**
         * The id AudioInfoConverter uses when there is no codec type or it has no mapping.
         */
        int CODEC_UNKNOWN = 4;

        /**
         * SOURCE retention makes this a lint-time check only; any int compiles and nothing
         * validates it at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {
                CODEC_PCM,
                CODEC_CELT,
                CODEC_OPUS,
                CODEC_AAC,
                CODEC_UNKNOWN
        })
        @interface CodecType{}
    }

    interface StatusListener {
        void onChange(int status);
    }

    void close();

    interface SinkFactory<T extends AudioStage>{
        /**
         * Takes both a capture source and a media-layer sink and returns a typed AudioStage built
         * from them.
         */
        T create(CaptureSource source, com.galsario.media.audio.AudioSink sink);
    }

    interface SourceFactory<T extends AudioSink> {
        T create();
    }


    void setMuted(boolean muted);

    void setAudioListener(@Nullable StatusListener listener);

    /*
         * prepare for open and setting.
         * */
    AudioSink prepare(AudioFormat audioFormat, @Nullable CaptureSource clientListener);

    void open();

}
