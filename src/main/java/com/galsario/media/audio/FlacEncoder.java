/*
 * Encodes PCM audio to FLAC with an Android MediaCodec encoder on API 29 and above and forwards
 * encoded packets to the sink from AudioCodec. onOpen configures and starts the codec. onEncode
 * queues input and starts one output thread on the first packet. That thread drains output to the
 * sink and keeps the codec's csd-0 header for getFlacHeader. onClose interrupts and joins the
 * thread before stopping and releasing the codec.
 */
package com.galsario.media.audio;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.ChecksSdkIntAtLeast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlacEncoder extends AudioCodec {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    private MediaCodec codec;

    private Thread encoderThread;

    /**
     * Written by the output thread when the output format arrives and read by any caller, hence
     * volatile; null until then.
     */
    private volatile byte[] flacHeader;

    public FlacEncoder(AudioSink sink) {
        super(sink);
        logger.trace("");
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.N)
    private boolean isSupported() {
        // Requires API 29 (Q); when false, each lifecycle method and the output thread only log.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    }

    private void handleError(Throwable e) {
        logger.error("error:\n", e);
        if (getSink() != null) {
            getSink().onBuffer(PacketInfo.fromError(e), ByteBuffer.allocate(0));
        }
    }

    @Override
    protected void onClose() {
        logger.info("+");
        if (isSupported()) {
            // The thread is joined before the codec is stopped so it never dequeues from a
            // released codec.
            if (encoderThread != null) {
                encoderThread.interrupt();
                try {
                    encoderThread.join();
                } catch (InterruptedException e) {
                    logger.warn("");
                }
                encoderThread = null;
            }

            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception ex) {
                    logger.error("close ex:{}", ex.getMessage());
                } finally {
                    // Release runs even if stop throws; the null codec then makes onEncode drop
                    // input until the next onOpen.
                    codec.release();
                }

                codec = null;
            }
        } else {
            logger.warn("current sdk version is not support MediaCodec of FLAC!");
        }

        logger.info("-");
    }

    @Override
    protected void onEncode(@NonNull PacketInfo info, @NonNull ByteBuffer buf) {
        if (!isSupported()) {
            logger.warn("current sdk version is not support MediaCodec of FLAC!");
            return;
        }

        if (codec == null) {
            logger.error("illegal state, codec is not init!");
            return;
        }

        if (encoderThread == null) {
            encoderThread = new FlacEncoderThread(codec);
            encoderThread.start();
        }
        try {
            // Waits up to 100 ms for an input buffer; if none frees up, the id is negative and the
            // packet is dropped without an error.
            int inputBufferId = codec.dequeueInputBuffer(100000L);
            if (inputBufferId >= 0) {
                buf.position(info.offset);
                buf.limit(info.offset + info.size);
                ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);
                inputBuffer.clear();
                inputBuffer.put(buf);
                // Only a PacketInfo flag of -2 maps to end of stream; other packets are queued
                // with no flags.
                int flags = info.flags == -2 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;
                codec.queueInputBuffer(inputBufferId, 0, info.size, info.timestamp, flags);
            }
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @Override
    protected void onOpen(int sampleRate, int ChannelMode, int BitWidth, int numChan) {
        logger.info("+");
        if (!isSupported()) {
            logger.warn("current sdk version is not support MediaCodec of FLAC!");
        } else {
            // Only sampleRate and numChan set the format, with a fixed 64000 bit rate; BitWidth is
            // unused.
            MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_FLAC, sampleRate, numChan);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            // A ChannelMode of 32 selects float PCM input; any other value keeps the codec's
            // default 16-bit PCM.
            if (32 == ChannelMode) {
                mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_FLOAT);
            }

            try {
                codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_FLAC);
                codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
            } catch (Exception e) {
                // On failure the codec is left null and the error is only logged, not sent to the
                // sink.
                logger.error("create MediaCodec of Opus failed!\n", e);
                if (codec != null) {
                    codec.release();
                    codec = null;
                }
            }
        }
        logger.info("-");
    }

    @Nullable
    public byte[] getFlacHeader() {
        return flacHeader;
    }

    private class FlacEncoderThread extends Thread {

        private final MediaCodec codec;

        public FlacEncoderThread(MediaCodec codec) {
            super("FLAC-Encoder-Thread");
            this.codec = codec;
        }

        @Override
        public void run() {
            logger.info("+");
            if (isSupported()) {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                ByteBuffer buffer;

                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 100000L);
                        if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // The format change carries the FLAC header as csd-0, which is copied
                            // into a fresh array before it is published through the volatile
                            // field.
                            ByteBuffer bb = codec.getOutputFormat().getByteBuffer("csd-0");
                            byte[] header = new byte[bb.capacity()];
                            bb.get(header);
                            flacHeader = header;
                        } else if (outputBufferId >= 0) {
                            buffer = codec.getOutputBuffer(outputBufferId);
                            if (buffer != null) {
                                // Data is read from index 0, matching the offset 0 given to the
                                // sink.
                                buffer.position(0);
                            }

                            AudioSink sink = getSink();
                            if (sink != null) {
                                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                                    sink.onBuffer(new PacketInfo(-2, 0, 0, bufferInfo.presentationTimeUs), ByteBuffer.allocate(0));
                                } else if (buffer != null) {
                                    // Only flags exactly equal to the codec-config flag become 2;
                                    // every other data buffer is marked 0.
                                    int basicFlags = (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) ? 2 : 0;
                                    sink.onBuffer(new PacketInfo(basicFlags, 0, bufferInfo.size, bufferInfo.presentationTimeUs), buffer);
                                }
                            }

                            if (buffer != null) {
                                buffer.clear();
                            }
                            // The buffer returns to the codec after onBuffer, so a sink that keeps
                            // data must copy it first.
                            codec.releaseOutputBuffer(outputBufferId, false);
                        }
                    } catch (Exception ex) {
                        // The loop keeps running after an Exception, but an Error, or an
                        // IllegalStateException from a failed codec, ends the thread.
                        handleError(ex);
                        if (ex instanceof IllegalStateException) {
                            break;
                        }
                    }
                }
            }
            logger.info("-");
        }
    }
}
