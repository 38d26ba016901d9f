/*
 * Wraps a MediaCodec video encoder that takes its input from a Surface and turns the encoded
 * output into listener callbacks. start creates the codec through the codec factory and probes its
 * capabilities to choose the mime type, frame rate, bitrate, profile and level. It then configures
 * the codec and starts a background OutputThread that drains encoded buffers into the
 * OutputListener. release signals end of input, waits for that thread, and frees the surface and
 * codec. The caller and the output thread share the codec, the volatile stopping flag and the
 * sendConfig flag; the runtime setters take effect on the codec only between start and release.
 * The listener adapters copy buffers into byte arrays, drop calls to a null delegate, or dump the
 * stream and an index to files.
 */
package com.galsario.media.video;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Range;
import android.util.SparseIntArray;
import android.view.Surface;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.AlignUtils;

@RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ChatViewModel {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    /**
     * Shared factory; each create call returns a new, unconfigured instance with the constructor's
     * default strategy, estimator and codec factory.
     */
    public static final EncoderFactory FACTORY = new EncoderFactory() {
        @Override
        public ChatViewModel create() {
            return new ChatViewModel();
        }
    };

    public interface EncoderFactory {
        /**
         * Factory method to create a new ChatViewModel instance
         */
        ChatViewModel create();
    }

    /**
     * Read by the bitrate wrapper at each call: HIGH doubles the strategy's value, LOW halves it,
     * and MEDIUM only caps it at maxBitrate once that is known.
     */
    public enum Quality {
        HIGH, MEDIUM, LOW
    }

    /**
     * Defaults to HIGH, so the default bitrate is twice what the wrapped strategy returns.
     */
    private Quality                     quality         = Quality.HIGH;
    /**
     * Read only in start when the format is built, so changing it later does not affect a running
     * codec.
     */
    private int                         iFrameInterval  = 10;

    /**
     * Created inside the configure matcher in start and released in release; the surface listener
     * is told about both events.
     */
    private Surface                     inputSurface;

    private CodecFactory                codecFactory;
    /**
     * Non-null from a successful codec creation in start until release nulls it; the runtime
     * setters do nothing while it is null.
     */
    private MediaCodec                  codec;
    /**
     * Upper bound of the codec's supported bitrate range, recorded during start; stays 0 until
     * then, and 0 disables the MEDIUM cap.
     */
    private int                         maxBitrate      = 0;

    /**
     * Written by both the caller thread in release and the output thread on end of stream, and
     * read on every loop pass, so it must be volatile.
     */
    private volatile boolean            stopping;

    private OutputThread                outputThread;
    /**
     * Called directly by OutputThread for every dequeue result, including negative info codes, and
     * for each format change.
     */
    private MediaCodec.Callback         codecCallback;

    /**
     * When true, the next key frame is preceded by a config buffer rebuilt from the output
     * format's csd entries; cleared by the output thread, set again by requestKeyFrame.
     */
    private boolean                     sendConfig      = true;

    private OutputListener              outputListener;
    private SurfaceListener             surfaceListener;
    private BitrateStrategy             bitRateFunction;
    /**
     * getVersion supplies the profile and estimateBufferSize the level that start requests, before
     * the level is capped by the codec's capabilities.
     */
    private BufferSizeEstimator         codecParams;

    /* behaviors */
    public interface SurfaceListener {
        /**
         * notification on creation of the InputSurface, or null when it is released.
         * MR2 and above only.
         * @param inputSurface Surface for display writing
         */
        void onSurfaceCreated(Surface inputSurface);
    }

    /**
     * All callbacks run on the output thread. The frame and config buffers are windows onto codec
     * memory that is released right after onFrame returns, so a listener must copy any bytes it
     * keeps.
     */
    public interface OutputListener {
        /**
         * notification on end of stream
         */
        void onEnd();
        /**
         * notification on size of output changed
         * @param width in pixels
         * @param height in pixels
         */
        void onSizeChanged(int width, int height);
        /**
         * callback with codec config bytes
         *
         * @param buff byte buffer
         */
        void onConfig(ByteBuffer buff);

        /**
         * callback with encoded video bytes, and params about frame
         *
         * @param buff byte buffer w/ encoded video bytes
         * @param ptsUsec presentation time in microseconds
         * @param isKeyFrame whether or not this is a keyframe
         */
        void onFrame(ByteBuffer buff, long ptsUsec, boolean isKeyFrame);
    }

    /**
     * Simple ByteBuffer Listener which enable using byte[] instead
     */
    public static abstract class ByteArrayListener implements OutputListener {
        /**
         * Maps the end-of-stream notice onto the byte-array API; size changes are ignored by this
         * adapter.
         */
        @Override
        public void onEnd() {
            onStreamEnd();
        }

        @Override
        public void onSizeChanged(int width, int height) {}

        @Override
        public void onConfig(ByteBuffer buff) {
            // Copies the window between position and limit; mark and reset put the position back
            // so the caller still sees the full window afterwards.
            byte[] data = new byte[buff.remaining()];
            buff.mark();
            buff.get(data, 0, buff.remaining());
            buff.reset();
            onConfigBytes(data);
        }

        @Override
        public void onFrame(ByteBuffer buff, long ptsUsec, boolean isKeyFrame) {
            // Length is captured before get because get advances the position and remaining would
            // then read 0.
            int  length = buff.remaining();
            byte[] data = new byte[length];
            buff.mark();
            buff.get(data, 0, length);
            buff.reset();
            // The offset is always 0 because the copy starts at the front of a fresh array.
            onFrameBytes(data, 0, length, ptsUsec, isKeyFrame);
        }

        /**
         * These abstract methods are package-private, so only subclasses in this package can
         * implement them.
         */
        abstract void onStreamEnd();
        abstract void onConfigBytes(byte[] buff);
        abstract void onFrameBytes(byte[] buff, int offset, int length, long ptsUsec, boolean isKeyframe);
    }

    /**
     * A null delegate is allowed; every callback then becomes a no-op, which lets subclasses such
     * as the file dumper stand alone.
     */
    public static class ForwardingListener implements OutputListener {

        private final OutputListener delegate;

        public ForwardingListener(final OutputListener listener) {
            this.delegate = listener;
        }

        @Override
        public void onEnd() {
            if (delegate != null) {
                delegate.onEnd();
            }
        }

        @Override
        public void onSizeChanged(int width, int height) {
            if (delegate != null) {
                delegate.onSizeChanged(width, height);
            }
        }

        @Override
        public void onConfig(final ByteBuffer buff) {
            if (delegate != null) {
                delegate.onConfig(buff);
            }
        }

        @Override
        public void onFrame(final ByteBuffer buff, long ptsUsec, final boolean isKeyFrame) {
            if (delegate != null) {
                delegate.onFrame(buff, ptsUsec, isKeyFrame);
            }
        }
    }

    /**
     * Appends every config and frame to a raw .h264 file and, for each one, a 12-byte index
     * record: a big-endian int length followed by a long timestamp.
     */
    public static class FileDumpListener extends ForwardingListener {
        private FileOutputStream videoFile;
        private DataOutputStream indexFile;
        private byte[] scratch;
        private int frameLength;

        public FileDumpListener(final OutputListener listener, Context ctx) {
            super(listener);
            // The same seconds value names both files, so a dump and its index can be paired.
            long timeSec = System.currentTimeMillis()/1000;
            File dir = ctx.getExternalFilesDir(null);
            File video = new File(dir, "videodump_"+timeSec+".h264");
            File index = new File(dir, "videodump_"+timeSec+".index");
            LOG.info("index:<{}>", index);
            LOG.info("h264:<{}>", video);
            // If either open fails its stream stays null, and the writes below skip that file
            // while the other keeps working.
            try {
                videoFile = new FileOutputStream(video);
                indexFile = new DataOutputStream(new FileOutputStream(index));
            } catch (Exception e) {
                LOG.warn("Failed to open file - {}", e.getMessage());
            }
        }

        /**
         * Closes both files before forwarding, and forwards even when closing fails.
         */
        @Override
        public void onEnd() {
            try {
                if (indexFile != null) {
                    indexFile.close();
                }
                if (videoFile != null) {
                    videoFile.close();
                }
            } catch (Exception e) {
                LOG.warn("Failed to close file - {}", e.getMessage());
            }
            super.onEnd();
        }

        @Override
        public void onConfig(final ByteBuffer buff) {
            try {
                // The scratch array is reused across calls and grown only when a larger buffer
                // arrives; frameLength marks how much of it is valid.
                frameLength = buff.remaining();
                if (scratch == null || scratch.length < frameLength) {
                    scratch = new byte[frameLength];
                }

                buff.mark();
                buff.get(scratch, 0, frameLength);
                buff.reset();

                if (indexFile != null) {
                    indexFile.writeInt(frameLength);
                    // Config records get timestamp 0 because they carry no presentation time.
                    indexFile.writeLong(0);
                }

                if (videoFile != null) {
                    videoFile.write(scratch, 0, frameLength);
                }
            } catch (Exception e) {
                LOG.warn("Failed to write file - {}", e.getMessage());
            }
            // Forwarding happens after the write attempt, even if it failed, so the delegate still
            // receives every buffer.
            super.onConfig(buff);
        }

        @Override
        public void onFrame(final ByteBuffer buff, long ptsUsec, final boolean isKeyFrame) {
            try {
                // For example, a 1500-byte frame at 33366 us adds a record of 1500 and 33366 to
                // the index and 1500 bytes to the video file.
                frameLength = buff.remaining();
                if (scratch == null || scratch.length < frameLength) {
                    scratch = new byte[frameLength];
                }

                buff.mark();
                buff.get(scratch, 0, frameLength);
                buff.reset();

                if (indexFile != null) {
                    indexFile.writeInt(frameLength);
                    indexFile.writeLong(ptsUsec);
                }

                if (videoFile != null) {
                    videoFile.write(scratch, 0, frameLength);
                }
            } catch (Exception e) {
                LOG.warn("Failed to write file - {}", e.getMessage());
            }
            super.onFrame(buff, ptsUsec, isKeyFrame);
        }
    }

    /**
     * Drains the codec until stopping is set, a codec call fails, or end of stream arrives, then
     * sends onEnd; an unexpected negative index throws instead and the thread ends without onEnd.
     */
    private class OutputThread extends Thread {
        private static final int UNUSED_FLAG = 0; // not used
        private long ptsCounter = 0;

        @Override
        public void run() {
            LOG.debug("+");
            MediaCodec.BufferInfo outInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex;

            loop:
            while (!stopping) {
                try {
                    // The timeout is in microseconds, so each wait lasts at most one second and
                    // stopping is rechecked at least once a second.
                    outputBufferIndex = codec.dequeueOutputBuffer(outInfo, 1_000_000);
                } catch (Exception e) {
                    LOG.warn("dequeueOutputBuffer failure\n", e);
                    break;
                }

                if (codecCallback != null) {
                    codecCallback.onOutputBufferAvailable(codec,outputBufferIndex, outInfo);
                }

                switch (outputBufferIndex) {
                    // Nothing to deliver; the loop goes back to check stopping.
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        // no output available yet
                        break;
                    // Safe to ignore because each buffer is fetched by its index with
                    // getOutputBuffer rather than from a cached array.
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        LOG.debug("INFO_OUTPUT_BUFFERS_CHANGED");
                        break;
                    // The format change carries the new codec-specific data and size; the csd
                    // buffers are only logged here, and the size goes to the listener.
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        try {
                            MediaFormat fmt = codec.getOutputFormat();
                            LOG.debug("INFO_OUTPUT_FORMAT_CHANGED {}", fmt);
                            ByteBuffer csd0 = fmt.getByteBuffer("csd-0");
                            ByteBuffer csd1 = fmt.getByteBuffer("csd-1");
                            ByteBuffer csd2 = fmt.getByteBuffer("csd-2");
                            if (csd0 != null) {
                                // hexDump reads by absolute index, so the csd buffers' positions
                                // are left unchanged.
                                LOG.debug("csd-0:<{}>", hexDump(csd0, 0, csd0.remaining()));
                            }
                            if (csd1 != null) {
                                LOG.debug("csd-1:<{}>", hexDump(csd1, 0, csd1.remaining()));
                            }
                            if (csd2 != null) {
                                LOG.debug("csd-2:<{}>", hexDump(csd2, 0, csd2.remaining()));
                            }
                            if (outputListener != null) {
                                outputListener.onSizeChanged(fmt.getInteger(MediaFormat.KEY_WIDTH),
                                        fmt.getInteger(MediaFormat.KEY_HEIGHT));
                            }
                        } catch (IllegalStateException e) {
                            LOG.warn("Failed to get output format\n", e);
                        }
                        if (codecCallback != null) {
                            codecCallback.onOutputFormatChanged(codec, codec.getOutputFormat());
                        }
                        break;
                    default:
                        // Every negative info code this loop handles is matched above, so any
                        // other negative value is treated as a broken invariant.
                        if (outputBufferIndex < 0) {
                            throw new AssertionError("Unexpected result:" + outputBufferIndex);
                        }
                        ByteBuffer encodedData;
                        try {
                            encodedData = codec.getOutputBuffer(outputBufferIndex);
                        } catch (Exception e) {
                            LOG.warn("getOutputBuffer failure\n", e);
                            break loop;
                        }

                        // since we're outputting to a ByteBuffer, the data must be 'prepped'
                        encodedData.position(outInfo.offset);
                        // Limits the buffer to the bytes the codec produced, so listeners can rely
                        // on position and remaining.
                        encodedData.limit(outInfo.offset + outInfo.size);

                        // The end-of-stream buffer is not passed to the listener; it is still
                        // released below and the loop ends at its next check.
                        if ((outInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM ) > 0) {
                            LOG.info("Got END_OF_STREAM 0x{}", Integer.toHexString(outInfo.flags));
                            // Signalling end of stream implies we'll receive no further output buffers,
                            // though we should still release the last output buffer we received above.
                            stopping = true;
                        // Received a chunk of codec-specific data
                        } else if ((outInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG ) > 0) {
                            // A config buffer from the codec is forwarded as is; sendConfig is
                            // cleared only when a listener actually received it.
                            LOG.info("Got CODEC_CONFIG 0x{}", Integer.toHexString(outInfo.flags));
                            LOG.debug("<{}>", hexDump(encodedData, outInfo.offset, outInfo.size));
                            if (outputListener != null) {
                                outputListener.onConfig(encodedData);
                                sendConfig = false;
                            }
                        // Normal encoded frame
                        } else {
                            if (ptsCounter < 0) { ptsCounter += 1; }

                            boolean isKeyFrame = false;
                            if ( (outInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) > 0) {
                                LOG.info("Got KEY_FRAME 0x{}", Integer.toHexString(outInfo.flags));
                                isKeyFrame = true;
                            }
                            if ((outInfo.flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) > 0) {
                                // indicates that only part of the frame came down in this buffer
                                LOG.info("Got PARTIAL_FRAME 0x{}", Integer.toHexString(outInfo.flags));
                            }

                            if (ptsCounter < 0) {
                                LOG.debug("<{}>", hexDump(encodedData, outInfo.offset, Math.min(outInfo.size,64)));
                            }

                            if (outputListener != null) {
                                // When a config is due, it is rebuilt from the current output
                                // format so that a receiver joining at this key frame can decode
                                // it.
                                if (isKeyFrame && sendConfig) {
                                    try {
                                        MediaFormat fmt = codec.getOutputFormat();
                                        ByteBuffer csd0 = fmt.getByteBuffer("csd-0");
                                        ByteBuffer csd1 = fmt.getByteBuffer("csd-1");
                                        ByteBuffer csd2 = fmt.getByteBuffer("csd-2");
                                        if (csd0 != null) {
                                            LOG.debug("csd-0:<{}>", hexDump(csd0, 0, csd0.remaining()));
                                        }
                                        if (csd1 != null) {
                                            LOG.debug("csd-1:<{}>", hexDump(csd1, 0, csd1.remaining()));
                                        }
                                        if (csd2 != null) {
                                            LOG.debug("csd-2:<{}>", hexDump(csd2, 0, csd2.remaining()));
                                        }

                                        // For example, a 25-byte csd-0 and an 8-byte csd-1 with no
                                        // csd-2 give a 33-byte buffer holding csd-0 followed by
                                        // csd-1.
                                        int totalLength = csd0 != null ? csd0.remaining() : 0;
                                        totalLength += csd1 != null ? csd1.remaining() : 0;
                                        totalLength += csd2 != null ? csd2.remaining() : 0;
                                        if (totalLength > 0) {
                                            ByteBuffer config = ByteBuffer.allocateDirect(totalLength);
                                            if (csd0 != null) {
                                                config.put(csd0);
                                            }
                                            if (csd1 != null) {
                                                config.put(csd1);
                                            }
                                            if (csd2 != null) {
                                                config.put(csd2);
                                            }
                                            // Each put advanced the config's position to its end;
                                            // rewinding lets the listener read all totalLength
                                            // bytes.
                                            config.rewind();

                                            LOG.info("Gen CODEC_CONFIG");
                                            LOG.debug("<{}>", hexDump(config, 0, config.remaining()));
                                            outputListener.onConfig(config);
                                        }
                                    } catch (IllegalStateException e) {
                                        LOG.warn("Failed to get output format\n", e);
                                    }
                                    // Cleared even when the format could not be read or held no
                                    // csd, so no further attempt is made until requestKeyFrame
                                    // sets it again.
                                    sendConfig = false;
                                }
                                // The buffer is only valid until releaseOutputBuffer below.
                                outputListener.onFrame(encodedData, outInfo.presentationTimeUs, isKeyFrame);
                            }
                        }
                        // Resets the position to 0 before the buffer goes back to the codec.
                        encodedData.rewind();
                        try {
                            // false means the output is not rendered, because this codec produces
                            // encoded data rather than frames for a surface.
                            codec.releaseOutputBuffer(outputBufferIndex, false);
                        } catch (Exception e) {
                            LOG.warn("releaseOutputBuffer failure\n", e);
                            break loop;
                        }
                        break;
                }
            }
            if (outputListener != null) {
                outputListener.onEnd();
            }
            LOG.debug("-");
        }
    }

    /**
     * Nothing touches the hardware here; the codec is created only in start or briefly in the
     * query methods.
     */
    public ChatViewModel() {
        LOG.trace("{}", hashCode());
        setBitrateFunction(new DefaultBitrateStrategy());
        setCodecParams(new DefaultBufferSizeEstimator());
        setCodecFactory(CodecFactory.AVC_ENCODER);
    }

    /**
     * Formats length bytes starting at the absolute index offset, ignoring the current position,
     * as uppercase hex separated by spaces; for example the bytes 0, 0, 1 give "00 00 01". Mark
     * and reset keep the position unchanged.
     */
    private String hexDump(final ByteBuffer buff, int offset, int length) {
        buff.mark();
        StringBuilder sb = new StringBuilder();
        final int end = offset + length;
        for (int p=offset; p<end; p++) {
            sb.append(String.format(Locale.US, "%02X ", buff.get(p)));
        }
        buff.reset();
        return sb.toString().trim();
    }

    /**
     * Synchronized with start. The order matters: listeners drop the surface first, the codec
     * drains, the thread stops, and only then are the surface and codec freed.
     */
    public synchronized ChatViewModel release() {
        LOG.trace("+ {}", hashCode());
        if (codec == null) {
            LOG.trace("- not configure yet");
            return this;
        }

        if (surfaceListener != null) {
            // A null surface tells the listener to stop drawing before the surface is released
            // below.
            surfaceListener.onSurfaceCreated(null);
        }

        if (outputThread != null) {
            try {
                // For surface input this is how end of input is signalled; if the codec is not
                // executing, the loop is told to stop at once instead.
                codec.signalEndOfInputStream();
            } catch (IllegalStateException e) {
                LOG.warn("MediaCodec not in executing state\n", e);
                stopping  = true;
            }
            try {
                // The encoder gets a second to drain to end of stream before the loop is stopped.
                outputThread.join(1000);
                // After the first second the loop is forced to stop; because each dequeue waits at
                // most one second, the full join then returns soon after.
                stopping  = true;
                outputThread.join();
            } catch (InterruptedException e) {
                LOG.warn("Failed to join thread\n", e);
                // Restores the interrupt flag so the caller can still see the interrupt.
                Thread.currentThread().interrupt();
            }
            outputThread = null;
        }

        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }

        try {
            LOG.debug("Release codec {}", codec);
            try {
                // release runs in the finally block, so the codec is freed even if stop throws.
                codec.stop();
            } finally {
                codec.release();
            }
            codec = null;
        } catch (IllegalStateException e) {
            LOG.warn("Failed to stop and release codec\n", e);
        }
        LOG.trace("-");
        return this;
    }

    /**
     * Creates a throwaway codec just to read its capabilities and always releases it. A null
     * mimeType means the codec's first supported type. Returns null on any failure; otherwise, for
     * example, a codec with width alignment 2 and height alignment 2 gives Point(2, 2).
     */
    @Nullable
    public Point queryAlignment(@Nullable String mimeType) {
        LOG.trace("mimeType=<{}>", mimeType);
        Point      alignment = null;
        MediaCodec codec = null;
        try {
            codec = codecFactory.createCodec();
            MediaCodecInfo info = codec.getCodecInfo();
            if (mimeType == null && info.getSupportedTypes().length > 0) {
                mimeType = info.getSupportedTypes()[0];
                LOG.trace("mimeType=<{}>", mimeType);
            }
            MediaCodecInfo.VideoCapabilities videoCapability = info.getCapabilitiesForType(
                    mimeType).getVideoCapabilities();
            LOG.info("VideoCapabilities alignment:{}x{}",
                    videoCapability.getWidthAlignment(), videoCapability.getHeightAlignment());
            alignment = new Point(videoCapability.getWidthAlignment(), videoCapability.getHeightAlignment());
        } catch (Exception e) {
            LOG.warn("Failed to query codec alignment - {}", e.getMessage());
        } finally {
            if (codec != null) {
                codec.release();
            }
        }
        return alignment;
    }

    /**
     * Builds a map from each reachable maximum width to the largest height found for it, sampling
     * heights and then widths in steps of their alignment from the lower bound while below the
     * upper bound. Returns the pairs in ascending width order, since SparseIntArray keeps its keys
     * sorted, or null on any failure.
     */
    @Nullable
    public List<Point> queryResolutions(@Nullable String mimeType) {
        LOG.trace("mimeType=<{}>", mimeType);
        List<Point> resolutions = null;
        MediaCodec codec = null;
        try {
            codec = codecFactory.createCodec();
            MediaCodecInfo info = codec.getCodecInfo();
            if (mimeType == null && info.getSupportedTypes().length > 0) {
                mimeType = info.getSupportedTypes()[0];
                LOG.trace("mimeType=<{}>", mimeType);
            }

            MediaCodecInfo.VideoCapabilities videoCapability = info.getCapabilitiesForType(
                    mimeType).getVideoCapabilities();
            Range<Integer> widthRange = videoCapability.getSupportedWidths();
            Range<Integer> heightRange = videoCapability.getSupportedHeights();

            LOG.info("VideoCapabilities min:{}x{} max:{}x{}",
                    widthRange.getLower(), heightRange.getLower(),
                    widthRange.getUpper(), heightRange.getUpper());

            int h, w;
            SparseIntArray wh = new SparseIntArray();
            for (h=heightRange.getLower(); h<heightRange.getUpper(); h+=videoCapability.getHeightAlignment()) {
                int alignedH = AlignUtils.align(h, videoCapability.getHeightAlignment());
                try {
                    Range<Integer> w2 = videoCapability.getSupportedWidthsFor(alignedH);
                    // A missing key reads as 0, so the first height seen for a width is always
                    // stored. For example, heights 480 and 720 that both allow width 1920 leave
                    // 1920 mapped to 720.
                    if (wh.get(w2.getUpper()) < alignedH) {
                        wh.put(w2.getUpper(), alignedH);
                    }
                } catch (IllegalArgumentException e) {
                    LOG.warn("Failed to parse video capabilities - {}", e.getMessage());
                }
            }
            for (w=widthRange.getLower(); w<widthRange.getUpper(); w+=videoCapability.getWidthAlignment()) {
                int alignedW = AlignUtils.align(w, videoCapability.getWidthAlignment());
                try {
                    Range<Integer> h2 = videoCapability.getSupportedHeightsFor(alignedW);
                    // Merges in the width-first view; a larger height supported at an aligned
                    // width replaces the height stored from the first pass.
                    if (wh.get(alignedW) < h2.getUpper()) {
                        wh.put(alignedW, h2.getUpper());
                    }
                } catch (IllegalArgumentException e) {
                    LOG.warn("Failed to parse video capabilities - {}", e.getMessage());
                }
            }
            resolutions = new ArrayList<>();
            for (int i=0; i<wh.size(); i++) {
                int ww = wh.keyAt(i);
                int hh = wh.get(ww);
                resolutions.add(new Point(ww, hh));
            }
        } catch (Exception e) {
            LOG.warn("Failed to query codec alignment - {}", e.getMessage());
        } finally {
            if (codec != null) {
                codec.release();
            }
        }
        return resolutions;
    }


    /**
     * Changes the bitrate of a running encoder only; before start or after release the value is
     * dropped rather than stored for later.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public ChatViewModel setBitrate(int bitRate) {
        LOG.trace("bitRate={}", bitRate);
        if (codec != null) {
            Bundle b = new Bundle();
            b.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitRate);
            try {
                codec.setParameters(b);
            } catch (Exception e) {
                LOG.warn("Failed to set PARAMETER_KEY_VIDEO_BITRATE - {}", e.getMessage());
            }
        }
        return this;
    }

    /**
     * Wraps the given strategy so that quality and maxBitrate are read each time it is called, not
     * when it is set. With a base of 2000000: HIGH gives 4000000, LOW gives 1000000, and MEDIUM
     * with maxBitrate 3000000 stays 2000000. A null strategy fails only when getBitrate is first
     * called.
     */
    public ChatViewModel setBitrateFunction(final BitrateStrategy strategy) {
        final ChatViewModel self = this;
        self.bitRateFunction = new BitrateStrategy() {
            @Override
            public int getBitrate(int w, int h, int fps) {
                int bitrate = strategy.getBitrate(w, h, fps);
                if (quality == Quality.HIGH) {
                    bitrate *= 2;
                } else if (quality == Quality.LOW) {
                    bitrate /= 2;
                } else if (maxBitrate > 0) {
                    bitrate = Math.min(bitrate, maxBitrate);
                }
                return bitrate;
            }
        };
        return self;
    }

    /**
     * Listener for raw encoder callbacks. MR2 (API level 18) and up only.
     * @param callback MediaCodec.Callback to be attached to encoder
     */
    public ChatViewModel setCodecCallback(MediaCodec.Callback callback) {
        // Read by the output thread on every loop pass, so it can be swapped while encoding.
        codecCallback = callback;
        return this;
    }

    /**
     * Selects the factory used to create the encoder
     * @param factory CodecFactory param
     */
    public ChatViewModel setCodecFactory(CodecFactory factory) {
        // Used by the next start and by each query method, each of which creates its own codec.
        codecFactory = factory;
        return this;
    }

    /**
     * how often to issue whole frames, often called an I-frames
     * @param interval value of key frame interval
     */
    public ChatViewModel setIFrameInterval(int interval) {
        iFrameInterval = interval;
        return this;
    }

    /**
     * Read on every output buffer, so a listener set mid-stream starts receiving from the next
     * buffer.
     */
    public ChatViewModel setOutputListener(OutputListener listener) {
        outputListener = listener;
        return this;
    }

    public ChatViewModel setCodecParams(BufferSizeEstimator csdParams) {
        codecParams = csdParams;
        return this;
    }

    /**
     * Stores the quality and, if the codec is running, recomputes the bitrate from the output
     * format's width, height and frame rate and applies it live; any failure reading these values
     * is logged and leaves the bitrate unchanged.
     */
    public ChatViewModel setQuality(Quality quality) {
        LOG.trace("quality={}", quality);
        this.quality = quality;
        if (bitRateFunction != null && codec != null) {
            try {
                MediaFormat fmt = codec.getOutputFormat();
                int w = fmt.getInteger(MediaFormat.KEY_WIDTH);
                int h = fmt.getInteger(MediaFormat.KEY_HEIGHT);
                int fps = fmt.getInteger(MediaFormat.KEY_FRAME_RATE);
                int bitRate = bitRateFunction.getBitrate(w, h, fps);
                setBitrate(bitRate);
            } catch (Exception e) {
                LOG.warn("Failed to update bitrate - {}", e.getMessage());
            }
        }
        return this;
    }

    /**
     * Asks the running encoder for a sync frame, and sets sendConfig so that key frame is preceded
     * by a rebuilt config; the flag is set even when no codec exists.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public ChatViewModel requestKeyFrame() {
        LOG.debug("Request key frame");
        if (codec != null) {
            Bundle b = new Bundle();
            b.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            try {
                codec.setParameters(b);
            } catch (Exception e) {
                LOG.warn("Failed to set PARAMETER_KEY_REQUEST_SYNC_FRAME - {}", e.getMessage());
            }
        }
        sendConfig = true;
        return this;
    }

    /**
     * setListener for input surface creation and destruction. MR2 and up only.
     */
    public ChatViewModel setSurfaceListener(SurfaceListener listener) {
        surfaceListener = listener;
        return this;
    }

    /**
     * Passes 1 to pause or 0 to resume encoding of the input surface's frames; ignored while no
     * codec exists.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public ChatViewModel setSuspended(boolean suspend) {
        LOG.trace("suspend={}", suspend);
        if (codec != null) {
            Bundle b = new Bundle();
            b.putInt(MediaCodec.PARAMETER_KEY_SUSPEND, suspend ? 1 : 0);
            try {
                codec.setParameters(b);
            } catch (Exception e) {
                LOG.warn("Failed to set PARAMETER_KEY_SUSPEND - {}", e.getMessage());
            }
        }
        return this;
    }

    /**
     * Synchronized with release. A factory failure is rethrown as a RuntimeException; a failed
     * capability probe only leaves the requested values unclamped.
     */
    public synchronized ChatViewModel start(final int w, final int h, final int fps) {
        LOG.trace("+ {} width:{} height:{} frameRate:{}", hashCode(), w, h, fps);

        try {
            codec = codecFactory.createCodec();
            LOG.info("Create codec {}", codec.getName());
        } catch (Exception e) {
            throw new RuntimeException("Failed to create codec\n", e);
        }

        // Computed before the probe so it can be capped by the codec's bitrate range below.
        int bitRate = bitRateFunction.getBitrate(w, h, fps);

        int codecProfile = codecParams.getVersion();
        int codecLevel = codecParams.estimateBufferSize(w, h, fps);
        // Starts empty; the loop below takes the first non-empty supported type. If there is none,
        // getCapabilitiesForType fails and the whole probe is skipped.
        String mimeType = "";
        int frameRate = fps;
        try {
            MediaCodecInfo info = codec.getCodecInfo();

            String[] types = info.getSupportedTypes();
            if (types != null) {
                LOG.debug("supportedTypes.length={}", types.length);
                for (String t : types) {
                    LOG.debug(" - <{}>", t);
                    if (TextUtils.isEmpty(mimeType))
                        mimeType = t;
                }
            }

            MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mimeType);
            int[] colorFormats = caps.colorFormats;

            if (colorFormats != null) {
                LOG.debug("colorFormats.length={}", colorFormats.length);
                for (int f : caps.colorFormats) {
                    LOG.debug(" - [0x{}]", Integer.toHexString(f));
                }
            }

            MediaCodecInfo.CodecProfileLevel[] levels = caps.profileLevels;

            int maxLevel  = 0;
            if (levels != null) {
                LOG.debug("profileLevels.length={}", levels.length);
                for (MediaCodecInfo.CodecProfileLevel level : levels) {
                    LOG.debug(" - [profile=0x{} level=0x{}]",
                            Integer.toHexString(level.profile),
                            Integer.toHexString(level.level));
                    // Keeps the highest level the codec advertises for the requested profile. For
                    // example, advertised levels 0x100 and 0x200 for that profile with an
                    // estimated level 0x400 give 0x200.
                    if (codecProfile == level.profile) {
                        maxLevel = Math.max(maxLevel, level.level);
                    }
                }
            }

            // If the profile is not advertised at all, maxLevel stays 0 and the estimated level is
            // used unchanged.
            if (maxLevel > 0) {
                codecLevel = Math.min(codecLevel, maxLevel);
            }
            LOG.debug("codecProfile=0x{}", Integer.toHexString(codecProfile));
            LOG.debug("codecLevel=0x{}", Integer.toHexString(codecLevel));

            MediaCodecInfo.VideoCapabilities videoCapability = caps.getVideoCapabilities();
            if (videoCapability != null) {
                LOG.debug("supportedWidths=<{}>", videoCapability.getSupportedWidths());
                LOG.debug("supportedHeights=<{}>", videoCapability.getSupportedHeights());

                // This throws for a size the codec does not support; the outer catch then leaves
                // frameRate at the requested value, which could still be 0 or less.
                Range<Double> frameRateRange = videoCapability.getSupportedFrameRatesFor(w, h);
                LOG.debug("supportedFrameRates=<[{},{}]>",
                        String.format(Locale.US, "%.02f", frameRateRange.getLower()),
                        String.format(Locale.US, "%.02f", frameRateRange.getUpper()));

                if (frameRate <= 0) {
                    frameRate = 30;
                }
                // Clamps to the supported range, truncated to whole frames. For example, 0 becomes
                // 30, and then a range of 1.0 to 24.0 gives 24 while a range of 60.0 to 120.0
                // gives 60.
                frameRate = Math.min(Math.max(frameRate, frameRateRange.getLower().intValue()),
                        frameRateRange.getUpper().intValue());

                LOG.debug("alignment=<{}x{}>",
                        videoCapability.getWidthAlignment(), videoCapability.getHeightAlignment());
                LOG.debug("bitrateRange=<{}>",
                        videoCapability.getBitrateRange());

                // Stored for the MEDIUM branch of the bitrate wrapper and applied here. For
                // example, a requested 8000000 with an upper bound of 6000000 becomes 6000000.
                maxBitrate = videoCapability.getBitrateRange().getUpper();
                if (maxBitrate > 0) {
                    bitRate = Math.min(bitRate, maxBitrate);
                }
            }
        } catch (Throwable t) {
            LOG.warn("Failed to get codec capability\n", t);
        }

        // The first provider carries the basic video settings; on API 23 and above a second
        // provider is built on top of it that also gets the profile and level.
        ChainSelector<MediaFormat> formatConfig = new ChainSelector<>();

        formatConfig.addProvider(new VideoFormatConfig(mimeType, w, h, frameRate, bitRate, iFrameInterval));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            formatConfig.addProvider(new ProfileLevelFormatConfig(formatConfig.getLastProvider(), codecProfile, codecLevel));
        }

        // The matcher accepts a candidate format only if configure, input surface creation and
        // start all succeed; any of the listed failures is logged and reported back as false.
        MediaFormat currentFmt = formatConfig.selectOrdered(new ChainSelector.Matcher2<MediaFormat>() {
            @Override
            public boolean matches(MediaFormat fmt) {
                try {
                    codec.configure(fmt, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    // MediaCodec requires the input surface to be created after configure and
                    // before start.
                    inputSurface = codec.createInputSurface();
                    codec.start();
                    return true;
                } catch (IllegalArgumentException | IllegalStateException | MediaCodec.CryptoException e) {
                    LOG.warn("Failed to configure MediaCodec fmt:" + fmt + "\n", e);
                } catch (NullPointerException e) {
                    LOG.warn("Failed to start MediaCodec\n", e);
                }
                return false;
            }
        }, true);

        LOG.debug("Configure media format:{}", currentFmt);
        LOG.debug("Create input surface:{}", inputSurface);

        // If no candidate format worked, inputSurface may be null and the listener is not
        // notified, but the output thread below is still started.
        if (surfaceListener != null && inputSurface != null) {
            surfaceListener.onSurfaceCreated(inputSurface);
        }

        // Reset before the new thread starts; otherwise a true value left by an earlier release or
        // end of stream would end the loop at once.
        stopping = false;
        outputThread = new OutputThread();
        outputThread.setName("Codec");
        outputThread.start();
        LOG.trace("-");
        return this;
    }
}
