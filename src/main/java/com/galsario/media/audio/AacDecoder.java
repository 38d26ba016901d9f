/*
 * Decodes AAC frames to PCM with an Android MediaCodec, queuing input on the caller's thread and
 * draining output on a background thread. openDecoder builds the format and creates the codec; the
 * format includes a two-byte codec config derived from the object type, sample rate and channel
 * count. The first decodeBuffer call starts the drain thread, which passes decoded buffers or
 * end-of-stream markers to the sink. closeDecoder stops that thread before stopping and releasing
 * the codec, and failures on either side reach the sink through reportError.
 */
package com.galsario.media.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.ChecksSdkIntAtLeast;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.galsario.media.video.MediaUtils;

import java.nio.ByteBuffer;

import util.bytes.ByteUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AacDecoder extends AbstractDecoder implements AudioEventListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    private MediaCodec codec;
    private Thread decodeThread;
    /**
     * onStatus accepts only 2, so this stays 2; openDecoder uses it as the profile and in the
     * first config byte.
     */
    private int audioObjectType = 2;
    /**
     * Read only in openDecoder, so a change while the codec is open applies at the next open.
     */
    private boolean adtsEnabled;
    byte[] codecSpecificData = new byte[2];


    public AacDecoder(AudioSink sink) {
        super(sink);
        LOG.trace("");
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean isSdkSupported() {
        // Returns true unconditionally, so the early returns it guards never run; the class-level
        // RequiresApi carries the version requirement.
        return true;
    }

    private void configureCsd(int sampleRate, int numChannels) {
        int sampleRateIndex = MediaUtils.CodecBuffers.getSampleRateIndex(sampleRate);
        int numChannelsIndex = MediaUtils.CodecBuffers.getChannelConfigIndex(numChannels);

        // Packs the AudioSpecificConfig bits. Byte 0 holds 5 bits of object type and the top 3
        // bits of the 4-bit rate index. Byte 1 holds the rate index's low bit as bit 7 and the
        // channel index in bits 3 to 6. For example, object type 2, rate index 4 and channel index
        // 2 give 0x12 and 0x10.
        this.codecSpecificData[0] = (byte) (((byte)this.audioObjectType << 3) | (sampleRateIndex >>> 1));
        this.codecSpecificData[1] = (byte) ((sampleRateIndex & 1) << 7 | (numChannelsIndex << 3));

        LOG.trace("csd:{}", ByteUtils.toHex(this.codecSpecificData));
    }

    /**
     * Reports the failure in-band as an error packet with an empty buffer; with no sink it is only
     * logged.
     */
    private void reportError(Throwable tr) {
        LOG.error("error:\n", tr);
        if (getSink() != null) {
            getSink().onBuffer(
                    PacketInfo.fromError(tr),
                    ByteBuffer.allocate(0)
            );
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        LOG.trace("enable ADTS:{}", enabled);
        this.adtsEnabled = enabled;
    }

    @Override
    public void onStatus(int type) {
        LOG.trace("aot:{}", type);
        if (type != 2) {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
        this.audioObjectType = type;
    }

    private class AacDecoderThread extends Thread {
        private final MediaCodec codec;

        public AacDecoderThread(@NonNull MediaCodec codec) {
            super("AAC-Decoder-Thread");
            this.codec = codec;
        }

        @Override
        public void run() {
            LOG.trace("");
            if (!isSdkSupported()) {
                return;
            }
            final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Waits up to 100 ms; negative indexes such as a timeout are skipped, and the
                    // interrupt flag is read only between waits.
                    int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 100000);
                    if (outputBufferIndex >= 0) {
                        ByteBuffer outputBuffer = MediaUtils.CodecBuffers.getOutputBuffer(codec, outputBufferIndex);

                        AudioSink sink = getSink();
                        if (sink != null) {
                            // An end-of-stream output becomes a packet with flags -2 and no data,
                            // the same flag that decodeBuffer maps to end of stream on input.
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                                sink.onBuffer(
                                        new PacketInfo(-2, 0, 0, bufferInfo.presentationTimeUs),
                                        ByteBuffer.allocate(0));
                            } else if (outputBuffer != null) {
                                // The codec's own buffer is passed and released right after
                                // onBuffer returns, so the sink must copy what it keeps.
                                sink.onBuffer(
                                        new PacketInfo(0, 0, bufferInfo.size, bufferInfo.presentationTimeUs),
                                        outputBuffer);
                            }
                        }
                        if (outputBuffer != null) {
                            outputBuffer.clear();
                        }
                        // Runs with or without a sink, so output buffers return to the codec even
                        // when nobody consumes them.
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                    }
                } catch (Throwable tr) {
                    // The error is reported and the loop continues, unless an IllegalStateException
                    // shows the codec has failed.
                    reportError(tr);
                    if (tr instanceof IllegalStateException) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void closeDecoder() {
        LOG.info("+");
        if (!isSdkSupported()) {
            LOG.warn("current sdk version is not support MediaCodec of AAC!");
            return;
        }

        if (null != decodeThread) {
            // The thread is stopped first: stopping the codec under a running drain loop would
            // make dequeueOutputBuffer throw IllegalStateException, which would be reported to the
            // sink as an error.
            decodeThread.interrupt();
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                LOG.warn("");
            }
            decodeThread = null;
        }

        if (null != codec) {
            try {
                codec.stop();
            } catch (Exception e) {
                LOG.warn("close codec error!");
            }
            try {
                codec.release();
            } catch (Exception e) {
                LOG.warn("close codec error!");
            }
            codec = null;
        }

        LOG.info("-");
    }

    /**
     * decode a frame to pcm
     */
    @Override
    protected void decodeBuffer(@NonNull PacketInfo packetInfo, @NonNull ByteBuffer byteBuffer) {
        if (!isSdkSupported()) {
            LOG.warn("current sdk version is not support MediaCodec of AAC!");
            return;
        } else if (null == codec) {
            LOG.error("illegal state, codec is not init!");
            return;
        }

        if (null == decodeThread) {
            decodeThread = new AacDecoderThread(codec);
            decodeThread.start();
        }

        try {
            // If no input buffer frees up within 100 ms the packet is dropped without a retry.
            int inputBufferIndex = codec.dequeueInputBuffer(100000);
            if (inputBufferIndex >= 0) {
                // put frame data into decoder
                byteBuffer.position(packetInfo.offset);
                // Moves the caller's buffer position and limit to the packet slice, so put copies
                // just that slice. For example, offset 10 and size 200 copy bytes 10 to 209 into
                // the input buffer starting at 0.
                byteBuffer.limit(packetInfo.offset + packetInfo.size);

                ByteBuffer buffer = MediaUtils.CodecBuffers.getInputBuffer(codec, inputBufferIndex);
                buffer.clear();
                buffer.put(byteBuffer);
                codec.queueInputBuffer(
                        inputBufferIndex,
                        0,
                        packetInfo.size,
                        packetInfo.timestamp,
                        -2 == packetInfo.flags ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            }
        } catch (Throwable tr) {
            reportError(tr);
        }
    }

    /**
     * open decoder
     */
    @Override
    protected void openDecoder(int sampleRate, int numBytes, int bufferFrames, int numChannels) {
        LOG.info("+");
        if (!isSdkSupported()) {
            LOG.warn("current sdk version is not support MediaCodec of AAC!");
            LOG.info("-");
            return;
        }
        // Bytes per second of PCM are passed as the bit rate; 44100 Hz, 2 channels and 2 bytes
        // give 176400.
        final int capacity = sampleRate * numChannels * numBytes;

        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, numChannels);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, capacity);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, this.audioObjectType);
        mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, this.adtsEnabled ? 1 : 0);

        // configureCsd must run before the wrap so csd-0 carries the current object type, rate
        // index and channel index.
        configureCsd(sampleRate, numChannels);
        ByteBuffer csd = ByteBuffer.wrap(this.codecSpecificData);
        mediaFormat.setByteBuffer("csd-0", csd);

        // Failures are logged and the codec is cleared. AudioCodec still marks the decoder as opened.
        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(mediaFormat, null, null, 0);
            codec.start();
        } catch (Exception e) {
            LOG.error("create MediaCodec of Opus failed!\n", e);
            if (null != codec) {
                codec.release();
                codec = null;
            }
        }
        LOG.info("-");
    }
}
