/*
 * Produces factories for capture-side sinks that push recorded audio to the native library under
 * one fixed source id. createFactory selects by type: plain and raw both send each buffer with
 * sendVoice, and wrapped sends with sendRedirectMic and puts the AudioRecordSink inside a
 * RedirectMicClient. In every case the inner anonymous sink ignores format callbacks and forwards
 * only the buffer and its size.
 */
package com.galsario.remote.audio;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.galsario.media.audio.PacketInfo;
import com.galsario.remote.JNILib2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

public class AudioSourceFactory {
    public static boolean enabled = true;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            TYPE_PLAIN,
            TYPE_WRAPPED,
            TYPE_RAW,
    })
    public @interface Type {}
    /**
     * Valid values are 1 to 3; any other int reaches the default branch of createFactory and
     * throws.
     */
    public static final int TYPE_PLAIN = 1;
    public static final int TYPE_WRAPPED = 2;
    public static final int TYPE_RAW = 3;

    private final long sourceId;
    private final JNILib2 jniClient;

    public AudioSourceFactory(long sourceId, @NonNull JNILib2 jniObject) {
        this.sourceId = sourceId;
        this.jniClient = jniObject;
    }

    public AudioSink.SourceFactory<AudioSink> createFactory(@Type int type) {
        switch (type) {
            case TYPE_PLAIN:
            // Raw capture takes exactly the same path as plain.
            case TYPE_RAW:
                return new PlainSourceFactory(jniClient, sourceId);
            case TYPE_WRAPPED:
                return new WrappedSourceFactory(jniClient, sourceId);
            default:
                // Because the Type annotation is source-only, out-of-range ints still compile, so
                // this runtime check is what rejects them.
                throw new IllegalArgumentException("Unsupported type:" + type);
        }
    }

    /**
     * Sends captured buffers through sendVoice inside an AudioRecordSink.
     */
    public static class PlainSourceFactory implements AudioSink.SourceFactory<AudioSink> {
        private final JNILib2 jniClient;
        private final long sourceId;


        public PlainSourceFactory(JNILib2 jniObject, long sourceId) {
            this.jniClient = jniObject;
            this.sourceId = sourceId;
        }

        @Override
        public AudioSink create() {
            com.galsario.media.audio.AudioSink recorderSink = new com.galsario.media.audio.AudioSink() {
                @Override
                public void onFormat(int sampleRate, int sampleBits, int frameSize, int numChannels) {

                }

                @Override
                public void onBuffer(@NonNull PacketInfo bufferInfo, @NonNull ByteBuffer buf) {
                    // Passes bufferInfo.size as the length but not bufferInfo.offset.
                    jniClient.sendVoice(sourceId, buf, bufferInfo.size);
                }
            };
            // Every create() call builds a new pair of objects; nothing is cached or shared
            // between calls.
            return new AudioRecordSink(recorderSink);
        }
    }

    public static class WrappedSourceFactory implements AudioSink.SourceFactory<AudioSink> {
        private final JNILib2 jniClient;
        private final long sourceId;

        public WrappedSourceFactory(JNILib2 jniObject, long sourceId) {
            this.jniClient = jniObject;
            this.sourceId = sourceId;
        }

        @Override
        public AudioSink create() {
            com.galsario.media.audio.AudioSink recorderSink = new com.galsario.media.audio.AudioSink() {
                @Override
                public void onFormat(int sampleRate, int sampleBits, int frameSize, int numChannels) {

                }

                @Override
                public void onBuffer(@NonNull PacketInfo bufferInfo, @NonNull ByteBuffer buf) {
                    // Sends the same buffer and size as the plain path, but through
                    // sendRedirectMic.
                    jniClient.sendRedirectMic(sourceId, buf, bufferInfo.size);
                }
            };

            AudioRecordSink recordClient = new AudioRecordSink(recorderSink);
            // The RedirectMicClient also receives the source id and JNI client, besides the record
            // sink that sends the data.
            return new RedirectMicClient(sourceId, jniClient, recordClient);
        }
    }
 }
