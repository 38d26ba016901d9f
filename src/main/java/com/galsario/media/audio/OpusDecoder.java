/*
 * Decodes Opus packets to PCM through an Android MediaCodec. Input is queued on the caller's
 * thread, and output is drained by a background thread that the first decodeBuffer call starts.
 * openDecoder passes three header arrays as csd-0, csd-1 and csd-2: those given to setHeaders, or
 * per-instance defaults when they are null. The default identification header is patched to the
 * opened channel count and sample rate. Decoded buffers, end-of-stream markers and failures reach
 * the sink as packets, and closeDecoder stops the thread before stopping and releasing the codec.
 */
package com.galsario.media.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.ChecksSdkIntAtLeast;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;

import util.bytes.ByteUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class OpusDecoder extends AbstractDecoder {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    /**
     * Edited in place by openDecoder, so its channel and rate bytes keep the last opened values
     * for this instance.
     */
    final private byte[] defaultIdentificationHeader = new byte[]{
            (byte) 'O', (byte) 'p', (byte) 'u', (byte) 's',
            (byte) 'H', (byte) 'e', (byte) 'a', (byte) 'd',  // magic signature
            (byte) 1,                                        // version
            (byte) 2,                                        // channel count
            (byte) 0, (byte) 0,                              // pre skip
            (byte) 0x80, (byte) 0xbb, (byte) 0, (byte) 0,    // sample rate 48k
            (byte) 0, (byte) 0,                              // output gain
            (byte) 0,                                        // ChannelMapping
    };
    /**
     * These two eight-byte arrays become csd-1 and csd-2 whenever setHeaders leaves the matching
     * header null.
     */
    final private byte[] defaultCommentHeader = new byte[]{
            (byte) 0, (byte) 0,
            (byte) 0, (byte) 0,
            (byte) 0, (byte) 0,
            (byte) 0, (byte) 0,
    };
    final private byte[] defaultSetupHeader = new byte[]{
            (byte) 0, (byte) 0,
            (byte) 0, (byte) 0,
            (byte) 0, (byte) 0,
            (byte) 0, (byte) 0,
    };

    private MediaCodec codec;
    private Thread decodeThread;

    /**
     * Set only by setHeaders; null selects the matching default.
     */
    private byte[] identificationHeader;
    private byte[] commentHeader;
    private byte[] setupHeader;

    public OpusDecoder(AudioSink sink) {
        super(sink);
        LOG.trace("");
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean isSdkSupported() {
        // Returns true unconditionally, so the early returns it guards never run; the class-level
        // RequiresApi carries the version requirement.
        return true;
    }

    private byte[] getIdentificationHeader() {
        // A supplied identification header is returned as given; the channel and rate patching in
        // openDecoder applies only to the default.
        return this.identificationHeader == null ? defaultIdentificationHeader : identificationHeader;
    }

    private byte[] getCommentHeader() {
        return this.commentHeader == null ? defaultCommentHeader : commentHeader;
    }

    private byte[] getSetupHeader() {
        return this.setupHeader == null ? defaultSetupHeader : setupHeader;
    }

    private void reportError(Throwable tr) {
        LOG.error("error:\n", tr);
        if (getSink() != null) {
            getSink().onBuffer(
                    PacketInfo.fromError(tr),
                    ByteBuffer.allocate(0));
        }
    }

    private class OpusDecoderThread extends Thread {
        private final MediaCodec codec;

        public OpusDecoderThread(@NonNull MediaCodec codec) {
            super("Opus-Decoder-Thread");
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
                    // Waits up to 100 ms per call; negative indexes are skipped and the interrupt
                    // flag is checked only between waits.
                    int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 100000);
                    if (outputBufferIndex >= 0) {
                        ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);

                        AudioSink sink = getSink();
                        if (sink != null) {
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
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                    }
                } catch (Exception e) {
                    reportError(e);
                    // An IllegalStateException, as thrown once the codec is stopped, ends the
                    // loop; other failures are reported and draining continues.
                    if (e instanceof IllegalStateException) {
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
            LOG.warn("current sdk version is not support MediaCodec of Opus!");
            LOG.info("-");
            return;
        }

        if (null != decodeThread) {
            // The thread is joined before stop so the drain loop does not call into a stopped
            // codec.
            decodeThread.interrupt();
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                LOG.warn("");
            }
            decodeThread = null;
        }

        // A failure in stop or release is only logged, and codec is cleared either way, so a later
        // open starts from null.
        try {
            if (null != codec) {
                try {
                    codec.stop();
                } finally {
                    codec.release();
                }
            }
        } catch (Exception e) {
            LOG.error("close error:{}", e.getMessage());
        }

        codec = null;
        LOG.info("-");
    }

    /**
     * decode a frame to pcm
     */
    @Override
    protected void decodeBuffer(@NonNull PacketInfo packetInfo, @NonNull ByteBuffer byteBuffer) {
        if (!isSdkSupported()) {
            LOG.warn("current sdk version is not support MediaCodec of Opus!");
            return;
        } else if (null == codec) {
            LOG.error("illegal state, codec is not init!");
            return;
        }

        // Started on the first packet after open and cleared by closeDecoder.
        if (null == decodeThread) {
            decodeThread = new OpusDecoderThread(codec);
            decodeThread.start();
        }

        try {
            // If no input buffer frees up within 100 ms the packet is dropped without a retry.
            int inputBufferIndex = codec.dequeueInputBuffer(100000);
            if (inputBufferIndex >= 0) {
                // put frame data into decoder
                byteBuffer.position(packetInfo.offset);
                // Moves the caller's buffer to the packet slice. For example, offset 0 and size 80
                // copy bytes 0 to 79 into the input buffer starting at 0; a slice too big for that
                // buffer throws and is reported.
                byteBuffer.limit(packetInfo.offset + packetInfo.size);

                ByteBuffer buffer = codec.getInputBuffer(inputBufferIndex);
                buffer.clear();
                buffer.put(byteBuffer);
                codec.queueInputBuffer(
                        inputBufferIndex,
                        0,
                        packetInfo.size,
                        packetInfo.timestamp,
                        -2 == packetInfo.flags ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            }
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * open decoder
     */
    @Override
    protected void openDecoder(int sampleRate, int numBytes, int bufferFrames, int numChannels) {
        LOG.info("+");
        if (!isSdkSupported()) {
            LOG.warn("current sdk version is not support MediaCodec of Opus!");
            LOG.info("-");
            return;
        }
        // PCM bytes per second are used as the bit rate: 48000 Hz, 2 channels and 2 bytes give
        // 192000.
        final int capacity = sampleRate * numChannels * numBytes;

        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, sampleRate, numChannels);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, capacity);
        // Set the identification header in csd-0
        if (numChannels == 2) {
            // Byte 9 is the channel count; counts other than 1 or 2 leave the last value written,
            // which starts as 2.
            defaultIdentificationHeader[9] = 2;
        } else if (numChannels == 1) {
            defaultIdentificationHeader[9] = 1;
        } else {
            LOG.warn("unsupported channel:{}", numChannels);
        }
        // The rate fills bytes 12 to 15 in the order ByteUtils.intToLittleEndianBytes returns,
        // replacing the 48 kHz default.
        byte[] sampleRateBytes = ByteUtils.intToLittleEndianBytes(sampleRate);
        // u_int32_t
        defaultIdentificationHeader[12] = sampleRateBytes[0];
        defaultIdentificationHeader[13] = sampleRateBytes[1];
        defaultIdentificationHeader[14] = sampleRateBytes[2];
        defaultIdentificationHeader[15] = sampleRateBytes[3];
        // Wrapping shares the array, so the format sees the header as patched above.
        ByteBuffer csd0 = ByteBuffer.wrap(getIdentificationHeader());
        mediaFormat.setByteBuffer("csd-0", csd0);
        // Comment header
        ByteBuffer csd1 = ByteBuffer.wrap(getCommentHeader());
        mediaFormat.setByteBuffer("csd-1", csd1);

        // Setup header
        ByteBuffer csd2 = ByteBuffer.wrap(getSetupHeader());
        mediaFormat.setByteBuffer("csd-2", csd2);

        MediaCodec created = null;
        try {
            created = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS);
            created.configure(mediaFormat, null, null, 0);
            created.start();
            // codec is assigned only after start succeeds, so a failed open leaves codec unchanged
            // and releases just the new instance.
            codec = created;
        } catch (Exception e) {
            LOG.error("create MediaCodec of Opus failed!\n", e);
            if (null != created) {
                created.release();
            }
        }
        LOG.info("-");
    }

    public OpusDecoder setHeaders(byte[] identificationHeader, byte[] commentHeader, byte[] setupHeader) {
        // The arrays are kept by reference and read at the next openDecoder; the method returns
        // this for chaining.
        this.identificationHeader = identificationHeader;
        this.commentHeader = commentHeader;
        this.setupHeader = setupHeader;

        return this;
    }
}
