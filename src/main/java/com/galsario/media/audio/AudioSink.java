package com.galsario.media.audio;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * A node in an audio pipeline. The sinks here expect onFormat before onBuffer: GainSink throws
 * without it, and decoders drop buffers until opened.
 */
public interface AudioSink {

    enum CodecType {
        PCM,
        CELT,
        OPUS,
        AAC
    }

    /**
     * frameSize counts samples per channel, so one frame is frameSize * channels * sampleBits / 8
     * bytes, e.g. 480 * 2 * 16 / 8 = 1920.
     */
    class AudioFormat2 {

        public int sampleRate;
        public int sampleBits;
        public int frameSize;
        public int channels;

        public AudioFormat2(int sampleRate, int sampleBits, int frameSize, int channels) {
            this.sampleRate = sampleRate;
            this.sampleBits = sampleBits;
            this.frameSize = frameSize;
            this.channels = channels;
        }

        @NonNull
        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("<").append(Integer.toHexString(hashCode()))
                    .append(" sampleRate:").append(sampleRate)
                    .append(" sampleBits:").append(sampleBits)
                    .append(" frameSize:").append(frameSize)
                    .append(" channels:").append(channels)
                    .append(">");
            return builder.toString();
        }
    }

    /**
     * @param codecType   the audio codec type
     * @param audioSinkIn the source of this decoder
     * @return the instance of this decoder
     */
    interface DecoderFactory<T extends AudioSink> {
        T create(AudioSink.CodecType codecType, AudioSink audioSinkIn);
    }

    /**
     * Called when audio format information has discovered
     *
     * @param sampleRate the number of samples of audio carried per second
     * @param sampleBits the bit depth of each sample in the stream
     * @param frameSize  the number of samples per channel per frame
     * @param channels   the number of audio channels
     */
    void onFormat(int sampleRate, int sampleBits, int frameSize, int channels);

    /**
     * The buffer comes with its packet info
     *
     * @param packetInfo the info from the {@link MediaCodec.BufferInfo#flags} from audio codec
     * @param byteBuffer the output buffer from audio codec
     */
    void onBuffer(@NonNull PacketInfo packetInfo, @NonNull ByteBuffer byteBuffer);


    /**
     * Helper class for AudioSink chain
     */
    class ForwardingSink implements AudioSink {

        /**
         * May be null, which makes this node a terminal sink that swallows every call.
         */
        protected final AudioSink sink;

        public ForwardingSink(AudioSink audioSink) {
            this.sink = audioSink;
        }

        @Override
        public void onFormat(int sampleRate, int sampleBits, int frameSize, int channels) {
            if (sink != null) {
                sink.onFormat(sampleRate, sampleBits, frameSize, channels);
            }
        }

        /**
         * The same packet and buffer objects are passed on, so downstream sees whatever position
         * this node left.
         */
        @Override
        public void onBuffer(@NonNull PacketInfo packetInfo, @NonNull ByteBuffer byteBuffer) {
            if (sink != null) {
                sink.onBuffer(packetInfo, byteBuffer);
            }
        }
    }
}
