/*
 * Decodes FLAC frames to PCM through an Android MediaCodec on API 24 and later. Input is queued on
 * the caller's thread, and output is drained by a background thread that the first decodeBuffer
 * call starts. The drain thread hands decoded buffers and end-of-stream markers to the sink, and
 * failures reach it through reportError. On older versions every method returns early, so no codec
 * is created and nothing reaches the sink. closeDecoder stops the drain thread before releasing
 * the codec.
 */
package com.galsario.media.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.ChecksSdkIntAtLeast;
import androidx.annotation.NonNull;

import com.galsario.media.video.MediaUtils;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlacDecoder extends AbstractDecoder {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    private MediaCodec codec;
    private Thread decodeThread;

    public FlacDecoder(AudioSink sink) {
        super(sink);
        LOG.trace("");
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.N)
    private boolean isSdkSupported() {
        // Gates all work on API 24; below it openDecoder leaves the codec null.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private void reportError(Throwable tr) {
        LOG.error("error:\n", tr);
        if (getSink() != null) {
            getSink().onBuffer(
                    PacketInfo.fromError(tr),
                    ByteBuffer.allocate(0));
        }
    }

    private class FlacDecoderThread extends Thread {
        private final MediaCodec codec;

        public FlacDecoderThread(@NonNull MediaCodec codec) {
            super("FLAC-Decoder-Thread");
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
                    // Each wait lasts up to 100 ms and negative indexes are skipped; the interrupt
                    // flag is read only between waits.
                    int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 100000);
                    if (outputBufferIndex >= 0) {
                        ByteBuffer outputBuffer = MediaUtils.CodecBuffers.getOutputBuffer(codec, outputBufferIndex);

                        AudioSink sink = getSink();
                        if (sink != null) {
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                                sink.onBuffer(
                                        new PacketInfo(-2, 0, 0, bufferInfo.presentationTimeUs),
                                        ByteBuffer.allocate(0));
                            } else if (outputBuffer != null) {
                                // The codec's buffer is released right after onBuffer returns, so
                                // the sink must use or copy it before returning.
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
                } catch (Throwable tr) {
                    reportError(tr);
                    // An IllegalStateException, as thrown once the codec is stopped, ends the
                    // loop; other failures are reported and the loop goes on.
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
            LOG.warn("current sdk version is not support MediaCodec of FLAC!");
            return;
        }

        if (null != decodeThread) {
            // Joining before stop keeps the drain loop from calling into a stopped codec and
            // reporting the resulting IllegalStateException to the sink.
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
            } finally {
                // release runs in finally, so it follows stop even when stop throws.
                codec.release();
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
            LOG.warn("current sdk version is not support MediaCodec of FLAC!");
            return;
        } else if (null == codec) {
            LOG.error("illegal state, codec is not init!");
            return;
        }

        // Started once per codec lifetime on the first packet; closeDecoder clears it so the next
        // open gets a fresh thread.
        if (null == decodeThread) {
            decodeThread = new FlacDecoderThread(codec);
            decodeThread.start();
        }

        try {
            int inputBufferIndex = codec.dequeueInputBuffer(100000);
            if (inputBufferIndex >= 0) {
                // put frame data into decoder
                byteBuffer.position(packetInfo.offset);
                // Moves the caller's buffer position and limit to the packet slice. For example,
                // offset 4 and size 100 copy bytes 4 to 103 into the input buffer starting at 0; a
                // slice too big for that buffer throws and is reported.
                byteBuffer.limit(packetInfo.offset + packetInfo.size);

                ByteBuffer buffer = MediaUtils.CodecBuffers.getInputBuffer(codec, inputBufferIndex);
                buffer.clear();
                buffer.put(byteBuffer);
                // A -2 packet flag marks end of stream, which the drain thread later passes on as
                // a -2 packet. If no input buffer frees up within 100 ms, the packet is dropped.
                codec.queueInputBuffer(inputBufferIndex, 0, packetInfo.size,
                        packetInfo.timestamp, -2 == packetInfo.flags ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            }
        } catch (Throwable tr) {
            reportError(tr);
        }
    }

    @Override
    protected void openDecoder(int sampleRate, int numBytes, int bufferFrames, int numChannels) {
        LOG.info("+");
        if (!isSdkSupported()) {
            LOG.warn("current sdk version is not support MediaCodec of FLAC!");
            LOG.info("-");
            return;
        }
        // No bit rate or codec-specific data is set here; the format carries only the MIME type,
        // sample rate and channel count.
        final MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_FLAC, sampleRate, numChannels);
        try {
            // Float PCM output is requested only when numBytes is exactly 32; any other value
            // keeps the codec's default encoding.
            if (32 == numBytes) {
                mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, 4 /*AudioFormat.ENCODING_PCM_FLOAT*/);
            }

            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_FLAC);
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
