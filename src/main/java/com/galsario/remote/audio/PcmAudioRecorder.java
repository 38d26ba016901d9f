/*
 * Turns audio pushed in through onFormat and onBuffer into frames for the stream input puller.
 * setListener attaches this object to the host pipe, and close detaches it. Each upstream onFormat
 * replaces the encoder with one that writes to encoderSink, then pushes three silent buffers
 * through it. encoderSink records the encoder's output format, turns flag-2 buffers into a format
 * frame via onFormat3, and turns other buffers into frames of type 1 (flags -1 and -2) or type 0.
 */
package com.galsario.remote.audio;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.galsario.media.audio.AacEncoder;
import com.galsario.media.audio.AudioCodec;
import com.galsario.media.audio.PacketInfo;
import com.galsario.recorder.AudioBufferInfo2;
import com.galsario.recorder.MediaFrame;
import com.galsario.recorder.StreamCallback;
import com.galsario.recorder.MediaInput;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcmAudioRecorder extends AudioRecorderBase {

    private final Logger logger = LoggerFactory.getLogger("ST-Audio");
    /**
     * The pipe this recorder is attached to while it has a listener. It must be non-null, because
     * close and setListener call it without a check.
     */
    private final AudioPipe host;

    /**
     * Stays -1 until the encoder reports its format through encoderSink.onFormat.
     */
    private int                         sampleRate = -1;
    /**
     * The encoder's reported output layout, used only to fill the format frame built in
     * encoderSink.
     */
    private int                         frameSize;
    private int                         sampleBits;
    private int                         channels;
    /**
     * The current encoder; replaced on every upstream onFormat and released on close.
     */
    private AudioCodec                  encoder;

    /**
     * The default factory builds an encoder only for PCM: an AacEncoder given
     * onEnabledChanged(false) and onStatus(2) before it is returned. OPUS, null and any other
     * codec give null.
     */
    private com.galsario.media.audio.AudioSink.DecoderFactory<AudioCodec> encoderFactory = (codec, sink) -> {
        if (codec == null) {
            return null;
        }
        switch (codec) {
            case PCM:
                final AacEncoder pcmEncoder = new AacEncoder(sink);
                pcmEncoder.onEnabledChanged(false);
                pcmEncoder.onStatus(2);
                return pcmEncoder;

            case OPUS:
            default:
                logger.warn("Not supported category {}", codec);
                break;
        }
        return null;
    };

    /**
     * Receives the encoder's output and converts it into puller frames. Packet timestamps are
     * treated as microseconds and converted to milliseconds, for example 1,500,000 becomes 1500.
     */
    private final com.galsario.media.audio.AudioSink encoderSink = new com.galsario.media.audio.AudioSink() {
        @Override
        public void onFormat(int sampleRate, int sampleBits, int packetSize, int channelNum) {
            logger.trace("encoder sink onFormat");
            PcmAudioRecorder.this.sampleRate = sampleRate;
            PcmAudioRecorder.this.sampleBits = sampleBits;
            PcmAudioRecorder.this.frameSize = packetSize;
            PcmAudioRecorder.this.channels = channelNum;
        }

        @Override
        public void onBuffer(@NonNull PacketInfo bufferInfo, @NonNull ByteBuffer byteBuffer) {
            switch(bufferInfo.flags) {
                // config buffers are passed on as frame type 1
                case -2:
                case -1:
                    PcmAudioRecorder.this.onFrame(
                            new AudioBufferInfo2(
                                    1,
                                    bufferInfo.offset, bufferInfo.size, TimeUnit.MICROSECONDS.toMillis(bufferInfo.timestamp)
                            ),
                            byteBuffer
                    );
                    break;

                // format buffer: wrapped into a media frame
                case 2:
                    // Copies the remaining bytes out so the format frame holds its own array. This
                    // moves byteBuffer's position to its limit.
                    final int length = byteBuffer.remaining();
                    final byte[] formatData = new byte[length];
                    byteBuffer.get(formatData, 0, length);
                    logger.info("sampleRate:{}, sampleBits:{}, frameSize:{}, numChannels:{}",
                            sampleRate, sampleBits, frameSize, channels);

                    // The audio layout is carried in the builder's video-style fields: width holds
                    // the sample rate and stride the channel count, so 48000 Hz stereo gives width
                    // 48000 and stride 2. bitsPerSample is set to the constant 3.
                    final MediaFrame mediaFrame = new MediaFrame.MediaFrameBuilder()
                            .setWidth(sampleRate)
                            .setHeight(sampleBits)      // use height to store sample bits
                            .setSampleRate(frameSize)   // use sample-rate to store frame-size
                            .setStride(channels)
                            .setBitsPerSample(3)
                            .setBuffer(ByteBuffer.wrap(formatData))
                            .build();

                    PcmAudioRecorder.this.onFormat3(mediaFrame);
                    break;

                default:
                    PcmAudioRecorder.this.onFrame(
                            new AudioBufferInfo2(
                                    0,
                                    bufferInfo.offset, bufferInfo.size, TimeUnit.MICROSECONDS.toMillis(bufferInfo.timestamp)
                            ),
                            byteBuffer
                    );
                    break;
            }
        }
    };

    @VisibleForTesting
    public void setEncoderFactory(com.galsario.media.audio.AudioSink.DecoderFactory<AudioCodec> factory) {
        this.encoderFactory = factory;
    }

    /**
     * Registers with the base in PUSH input mode.
     */
    public PcmAudioRecorder(@NonNull AudioPipe host) {
        super(MediaInput.InputMode.PUSH);
        this.host = host;
    }

    /**
     * Detaches from the host before releasing the encoder, then closes the base puller. The lock
     * keeps it from overlapping setListener.
     */
    @Override
    public synchronized void close() {
        logger.trace("+");
        host.detach(this);
        if (encoder != null) {
            encoder.close();
            encoder = null;
            logger.trace("encoder closed");
        }
        super.close();
        logger.trace("-");
    }

    /**
     * The listener is installed in the base before attaching to the host, so it is in place before
     * the host can start calling this object.
     */
    @Override
    public synchronized void setListener(@NonNull StreamCallback<MediaFrame, AudioBufferInfo2> listener) {
        logger.info("+");
        super.setListener(listener);
        host.attach(this);
        logger.info("-");
    }

    /**
     * Each call closes and rebuilds the encoder, even when the format is unchanged, and opens it
     * before feeding silence.
     */
    @Override
    public void onFormat(int sampleRate, int sampleBits, int frameSize, int channelNum) {
        logger.info("sampleRate:{}, sampleBits:{}, frameSize:{}, numChannels:{}",
                sampleRate, sampleBits, frameSize, channelNum);
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }

        encoder = encoderFactory.create(com.galsario.media.audio.AudioSink.CodecType.PCM, encoderSink);
        encoder.onFormat(sampleRate, sampleBits, frameSize, channelNum);
        encoder.open();

        if (encoder != null) {
            // The silence size is one frame of PCM bytes, capped at 4096. For example, 960 × 16 ×
            // 2 / 8 = 3840 bytes, while 2048 × 16 × 2 / 8 = 8192 is cut to 4096.
            final int muteBufferSize = Math.min(frameSize*sampleBits*channelNum/8, 4096);
            final ByteBuffer muteBuffer = ByteBuffer.wrap(new byte[muteBufferSize]);
            logger.info("muteBuffer size:{}, remain:{}", muteBufferSize, muteBuffer.remaining());

            // The same wrapped buffer is passed three times, each described as offset 0, the full
            // size and timestamp 0.
            for(int ix=0; ix<3; ix++) {
                encoder.onBuffer(new PacketInfo(0, 0, muteBufferSize, 0), muteBuffer);
            }
        } else {
            super.onFormat3(null);
        }
    }

    /**
     * Buffers arriving before the first onFormat are dropped, since no encoder exists yet.
     */
    @Override
    public void onBuffer(@NonNull PacketInfo bufferInfo, @NonNull ByteBuffer byteBuffer) {
        if (encoder != null) {
            encoder.onBuffer(bufferInfo, byteBuffer);
        }
    }

}
