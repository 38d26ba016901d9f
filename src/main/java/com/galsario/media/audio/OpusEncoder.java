/*
 * Encodes PCM audio to Opus with an Android MediaCodec encoder, which the class requires API 29
 * for, and forwards encoded packets to the sink from AudioCodec. onOpen configures and starts the
 * codec. onEncode queues input and starts one output thread on the first packet. That thread
 * drains output to the sink and stores the codec's csd-0 header for getOpusHeader. onClose
 * interrupts and joins the thread, then stops and releases the codec.
 */
package com.galsario.media.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.ChecksSdkIntAtLeast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(api = Build.VERSION_CODES.Q)
public class OpusEncoder extends AudioCodec {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    private MediaCodec codec;

    private Thread encoderThread;

    /**
     * Published by the output thread on the output format change and read by any thread through
     * getOpusHeader, so it is volatile; null before that.
     */
    private volatile byte[] opusHeader;

    public OpusEncoder(AudioSink sink) {
        super(sink);
        logger.trace("");
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.Q)
    private boolean isSupported() {
        // Checks for API 29 (Q); when false, the lifecycle methods and the output thread only log.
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
            // Joining the thread first keeps it from dequeuing on a stopped or released codec.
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
                    // Release runs even when stop throws, and clearing codec makes onEncode drop
                    // input until onOpen runs again.
                    codec.release();
                }

                codec = null;
            }
        } else {
            logger.warn("current sdk version is not support MediaCodec of Opus!");
        }

        logger.info("-");
    }

    @Override
    protected void onEncode(@NonNull PacketInfo info, @NonNull ByteBuffer buf) {
        if (!isSupported()) {
            logger.warn("current sdk version is not support MediaCodec of Opus!");
            return;
        }

        if (codec == null) {
            logger.error("illegal state, codec is not init!");
            return;
        }

        if (encoderThread == null) {
            encoderThread = new OpusEncoderThread(codec);
            encoderThread.start();
        }
        try {
            // Waits 100 ms for an input buffer; on timeout the id is negative and the packet is
            // dropped without a report.
            int inputBufferId = codec.dequeueInputBuffer(100000L);
            if (inputBufferId >= 0) {
                buf.position(info.offset);
                buf.limit(info.offset + info.size);
                ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);
                inputBuffer.clear();
                inputBuffer.put(buf);
                // A PacketInfo flag of -2 becomes MediaCodec's end-of-stream flag; any other
                // packet gets no flags.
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
            logger.warn("current sdk version is not support MediaCodec of Opus!");
        } else {
            // The format uses only sampleRate and numChan with a fixed 64000 bit rate; ChannelMode
            // and BitWidth are ignored.
            MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, sampleRate, numChan);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);

            try {
                codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS);
                codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
            } catch (Exception e) {
                logger.error("create MediaCodec of Opus failed!\n", e);
                if (codec != null) {
                    codec.release();
                    codec = null;
                }
                // Besides logging, a failed open is reported to the sink as an error packet; codec
                // stays null, so onEncode drops input.
                handleError(e);
            }
        }
        logger.info("-");
    }

    @Nullable
    public byte[] getOpusHeader() {
        return opusHeader;
    }

    private class OpusEncoderThread extends Thread {

        private final MediaCodec codec;

        public OpusEncoderThread(MediaCodec codec) {
            super("Opus-Encoder-Thread");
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
                            // The Opus header arrives as csd-0 on the format change and is copied
                            // into a new array before being published.
                            ByteBuffer bb = codec.getOutputFormat().getByteBuffer("csd-0");
                            byte[] header = new byte[bb.capacity()];
                            bb.get(header);
                            opusHeader = header;
                        } else if (outputBufferId >= 0) {
                            buffer = codec.getOutputBuffer(outputBufferId);
                            if (buffer != null) {
                                // Resetting the position makes the sink read from index 0,
                                // matching the offset 0 in its PacketInfo.
                                buffer.position(0);
                            }

                            AudioSink sink = getSink();
                            if (sink != null) {
                                // End of stream is forwarded as a -2 packet with an empty buffer,
                                // whatever data the final buffer holds.
                                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                                    sink.onBuffer(new PacketInfo(-2, 0, 0, bufferInfo.presentationTimeUs), ByteBuffer.allocate(0));
                                } else if (buffer != null) {
                                    // Marked 2 only when the flags equal exactly the codec-config
                                    // flag, otherwise 0.
                                    int basicFlags = (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) ? 2 : 0;
                                    sink.onBuffer(new PacketInfo(basicFlags, 0, bufferInfo.size, bufferInfo.presentationTimeUs), buffer);
                                }
                            }

                            if (buffer != null) {
                                buffer.clear();
                            }
                            // Returning the buffer after onBuffer means a sink that keeps the data
                            // must copy it during the call.
                            codec.releaseOutputBuffer(outputBufferId, false);
                        }
                    } catch (Exception ex) {
                        // Exceptions are reported and the loop continues, but an Error, or an
                        // IllegalStateException from a failed codec, stops the thread.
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
