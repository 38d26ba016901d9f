/*
 * Decodes a video stream with an Android MediaCodec in asynchronous callback mode, on its own
 * handler thread. open() starts the thread and posts configureCodec, which reads the input format
 * and creates a codec from the factory. It then tries candidate formats from a FormatBuilder until
 * one configures and starts. The inner callback fills input buffers through queueBuffer and passes
 * decoded buffers to deliverOutput, rendering or dropping each one according to a minimum frame
 * interval. It also reports the frame size through updateFormat. The instance monitor guards
 * codec, thread and errorReported, which close(), open(), setSurface() and the worker thread all
 * share.
 */
package com.galsario.media.video;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * API 21 is required because the code uses MediaCodec.setCallback and the index-based
 * getInputBuffer/getOutputBuffer.
 */
@TargetApi(21)
public class AsyncMediaCodecDecoder extends Decoder {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Media");
    private final static boolean DEBUG = false;

    /**
     * Zero disables output throttling; setMaxFrameRate derives it from a frame rate.
     */
    private long minFrameIntervalNanos;
    /**
     * System.nanoTime() of the last output buffer that was released for rendering; frames closer
     * than minFrameIntervalNanos to it are dropped.
     */
    private long lastDrawNanos;


    /**
     * Non-null from open() until close() has joined it; close() interrupts it so a pending
     * configureCodec returns early.
     */
    private HandlerThread thread;
    /**
     * Runs configureCodec, and on API 23+ it is also the handler given to setCallback for codec
     * callbacks.
     */
    private Handler handler;

    private MediaCodec codec;
    private Decoder.VideoFormat videoFormat;
    private MediaFormat codecFormat;

    private CodecFactory codecFactory;

    /**
     * Set by the first notifyError call and never cleared in this class, so later errors are only
     * logged.
     */
    private boolean errorReported = false;

    /**
     * A single callback instance is reused for every codec that gets created; reset() is called
     * before each setCallback so its trace counters start again.
     */
    private final MediaCodecCallback callback = new MediaCodecCallback();

    public AsyncMediaCodecDecoder() {
        LOG.trace("{}", hashCode());
        setCodecFactory(CodecFactory.AVC_DECODER);
    }

    @NonNull
    private static Point getCropSize(@NonNull MediaFormat format) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        int crop_left, crop_right, crop_top, crop_bottom;
        if (format.containsKey("crop-left") && format.containsKey("crop-right")) {
            crop_left = format.getInteger("crop-left");
            crop_right = format.getInteger("crop-right");
            width = crop_right + 1 - crop_left;
        }
        if (format.containsKey("crop-top") && format.containsKey("crop-bottom")) {
            crop_top = format.getInteger("crop-top");
            crop_bottom = format.getInteger("crop-bottom");
            height = crop_bottom + 1 - crop_top;
        }
        return new Point(width, height);
    }

    @NonNull
    private static Point getFrameSize(@NonNull MediaFormat format) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        return new Point(width, height);
    }

    @WorkerThread
    private void configureCodec() {
        LOG.debug("+");
        if (Thread.currentThread().isInterrupted()) {
            LOG.warn("-, already in close");
            return;
        }
        // The format is read before the monitor is taken, so close() is not held up while it is
        // read.
        VideoFormat videoFormat = readInputFormat();
        if (null == videoFormat) {
            LOG.warn("-, CodecInput break main loop, due to read format failed");
            return;
        }
        synchronized (AsyncMediaCodecDecoder.this) {
            // close() may have run while this thread waited for the monitor.
            if (Thread.currentThread().isInterrupted()) {
                LOG.warn("-, already in close");
                return;
            }
            // On reconfiguration the previous codec is stopped, detached and released before a
            // replacement is made. A stop failure is only logged, so release still runs.
            if (null != codec) {
                try {
                    codec.stop();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        codec.setCallback(null);
                    }
                } catch (IllegalStateException e) {
                    LOG.warn("CodecInput MediaCodec stop exception:\n", e);
                }
                codec.release();
            }
            codec = null;
            // Stored so that onOutputFormatChanged can copy rotate and codec from it.
            AsyncMediaCodecDecoder.this.videoFormat = videoFormat;
            LOG.info("CodecInput read video format:{}", videoFormat);
            final String codecType;
            try {
                codec = codecFactory.createCodec();
                String[] codecTypes = codec.getCodecInfo().getSupportedTypes();
                LOG.debug("supportedTypes.length={}", codecTypes.length);
                String _type = null;
                // Only the first non-empty supported type is kept as codecType; any later entries
                // are just logged.
                for (String type : codecTypes) {
                    LOG.debug(" - <{}>", type);
                    if (TextUtils.isEmpty(_type)) {
                        _type = type;
                    }
                }
                codecType = _type;

            } catch (IOException | IllegalArgumentException | NullPointerException e) {
                // Creation failures report one error and abandon configuration; the thread stays
                // alive for later posts.
                LOG.error("CodecInput break main loop, failed to create codec\n", e);
                notifyError(1, 1, e.toString());
                return;
            } catch (Exception e) {
                LOG.error("CodecInput break main loop, failed to create codec, unknown exception:\n", e);
                notifyError(1, 1, e.toString());
                return;
            }

            try {
                LOG.debug("CodecInput Choose codec:{}", codec.getName());
            } catch (Exception e) {
                LOG.error("CodecInput MediaCodec getname error\n", e);
            }

            // The whole capability block only builds log text; anything it throws is caught as
            // Throwable and configuration goes on.
            try {
                MediaCodecInfo codecInfo = codec.getCodecInfo();
                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(codecType);
                MediaCodecInfo.VideoCapabilities VideoCapabilities = capabilities.getVideoCapabilities();
                MediaCodecInfo.CodecProfileLevel codecProfileLevels[] = capabilities.profileLevels;

                Integer max_width = VideoCapabilities.getSupportedWidths().getUpper();
                // The tallest height supported at the widest supported width, giving the maximum
                // resolution that is logged.
                Integer max_height = VideoCapabilities.getSupportedHeightsFor(max_width).getUpper();
                LOG.debug("Codec capabilities 720P@{} 1080P@{} 4K@{} MAX {}x{}@{}",
                        VideoCapabilities.getSupportedFrameRatesFor(1280, 720).getUpper().intValue(),
                        VideoCapabilities.getSupportedFrameRatesFor(1920, 1080).getUpper().intValue(),
                        VideoCapabilities.getSupportedFrameRatesFor(3840, 2160).getUpper().intValue(),
                        max_width.intValue(), max_height.intValue(),
                        VideoCapabilities.getSupportedFrameRatesFor(max_width, max_height).getUpper().intValue());
                Range<Integer> frameRate = VideoCapabilities.getSupportedFrameRates();

                // Log MediaCodec Capabilities
                StringBuilder sb = new StringBuilder();
                sb.append(" name=<").append(codecInfo.getName()).append(">")
                        .append(" width=<").append(VideoCapabilities.getSupportedWidths()).append(">")
                        .append(" heights=<").append(VideoCapabilities.getSupportedHeights()).append(">");
                sb.append(" frameRates=<[").append(frameRate.getLower()).append(", ").append(frameRate.getUpper()).append(">")
                        .append(" alignment=<").append(VideoCapabilities.getWidthAlignment())
                        .append("x").append(VideoCapabilities.getHeightAlignment())
                        .append(">");
                sb.append(" bitrate=<").append(VideoCapabilities.getBitrateRange()).append(">");

                int maxProfileLevel = 0;
                if (null != codecProfileLevels && codecProfileLevels.length != 0) {
                    sb.append(" profileLevels=<");
                    // Only AVC Baseline entries count towards maxProfileLevel; every entry is
                    // still appended to the log.
                    int profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
                    for (MediaCodecInfo.CodecProfileLevel codecProfilesAndLevel : codecProfileLevels) {
                        sb.append("[profile=").append(codecProfilesAndLevel.profile).append(" level=").append(codecProfilesAndLevel.level).append("] ");
                        if (profile == codecProfilesAndLevel.profile) {
                            maxProfileLevel = Math.max(maxProfileLevel, codecProfilesAndLevel.level);
                        }
                    }
                    sb.append(">");
                }
                LOG.debug("Codec info {}", sb);
            } catch (Throwable tr) {
                LOG.warn("Failed to get codec capability\n", tr);
            }

            // pop() returns one candidate format per call and null when no candidates are left,
            // which ends the loop below.
            final FormatBuilder builder = FormatBuilderFactory.createBuilder(codecType, videoFormat.width, videoFormat.height);
            builder.set("push-blank-buffers-on-shutdown", 1);

            // The "low-latency" key is only set on API 30 (R) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.set("low-latency", 1);
            }

            MediaFormat format;
            boolean bConfigured = false;
            Exception lastException = null;
            // Each failed candidate leaves codec null after release, so the next pass creates a
            // new codec before trying the next format.
            while ((format = builder.pop()) != null) {
                if (codec == null) {
                    // re-create the codec released after a failed configure
                    try {
                        this.codec = codecFactory.createCodec();
                    } catch (IOException | IllegalArgumentException | NullPointerException e) {
                        LOG.error("CodecInput break main loop, failed to re-create codec\n", e);
                        lastException = e;
                        break;
                    } catch (Exception e) {
                        LOG.error("CodecInput break main loop, failed to re-create codec, unknown exception:\n", e);
                        lastException = e;
                        break;
                    }
                }
                try {
                    // In async mode the callback has to be installed before configure(); the
                    // overload that takes a Handler exists from API 23.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        callback.reset();
                        codec.setCallback(callback, handler);
                    } else {
                        callback.reset();
                        codec.setCallback(callback);
                    }

                    // getSurface() is passed straight through; with a null surface the decoded
                    // output stays in ByteBuffers.
                    codec.configure(format, getSurface(), null, 0);
                    LOG.debug("CodecInput Configure format:{}", format);
                    codec.start();
                    codecFormat = codec.getOutputFormat();
                    // After these two calls codecFormat holds the input format, which
                    // onOutputFormatChanged reads as the input size.
                    codecFormat = codec.getInputFormat();
                    bConfigured = true;
                    lastException = null;
                    break;
                } catch (Exception e) {
                    LOG.error("CodecInput Failed to configure fmt:{} and start the codec\n", format, e);
                    bConfigured = false;
                    lastException = e;
                    try {
                        codec.stop();
                    } catch (IllegalStateException s) {
                        LOG.warn("CodecInput MediaCodec stop exception:\n", s);
                    }
                    codec.release();
                    codec = null;
                }
            }
            if (!bConfigured) {
                // The message is null when the builder produced no candidate at all, because
                // lastException was never set.
                notifyError(1, 1, (null == lastException) ? null : lastException.toString());
            }
        }
        LOG.debug("-");
    }

    @Override
    @AnyThread
    public AsyncMediaCodecDecoder close() {
        LOG.trace("+");
        final HandlerThread workThread;
        synchronized (this) {
            super.close();
            if (null != thread) {
                thread.quit();
                thread.interrupt();
            }
            if (null != codec) {
                try {
                    codec.stop();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        codec.setCallback(null);
                    }
                } catch (IllegalStateException s) {
                    LOG.warn("CodecInput MediaCodec stop exception:\n", s);
                }
                codec.release();
            }
            codec = null;
            workThread = thread;
        }
        if (null == workThread) {
            LOG.info("DecoderImplMediaCodecAsync closed, thread already halt");
            return this;
        }
        LOG.info("DecoderImplMediaCodecAsync close work thread+");
        try {
            // thread is cleared only if it is still the one that was joined; an open() during the
            // join may have started a new one.
            workThread.join();
            synchronized (this) {
                if (thread == workThread) {
                    thread = null;
                }
            }
        } catch (InterruptedException e) {
            LOG.warn("Failed to join input thread\n", e);
            // Restores the interrupt status that join() cleared when it threw.
            Thread.currentThread().interrupt();
        }
        LOG.info("DecoderImplMediaCodecAsync close work thread-");
        LOG.trace("-");
        return this;
    }

    @Override
    @AnyThread
    public synchronized AsyncMediaCodecDecoder open(Decoder.Mode mode) {
        super.open(mode);
        LOG.info("DecoderImplMediaCodecAsync open+, mode:{}", mode);
        if (Mode.SURFACE.equals(mode)) {
            if (getSurface() == null) {
                LOG.warn("DecoderImplMediaCodecAsync open-, No surface");
                return this;
            }
        }
        if (thread == null) {
            thread = new HandlerThread("Codec");
            thread.start();
            handler = new Handler(thread.getLooper());
            handler.post(AsyncMediaCodecDecoder.this::configureCodec);
        }
        LOG.info("DecoderImplMediaCodecAsync open-");
        return this;
    }

    public AsyncMediaCodecDecoder setCodecFactory(CodecFactory factory) {
        this.codecFactory = factory;
        return this;
    }

    public AsyncMediaCodecDecoder setMaxFrameRate(int maxFrameRate) {
        // Converts a rate into the minimum gap between rendered frames: 30 gives 1/30 s, which
        // truncates to 33,333,333 ns. Zero or a negative rate gives 0, which disables throttling.
        minFrameIntervalNanos = maxFrameRate > 0 ? (long) ((1 / (double) maxFrameRate) * 1000_000_000) : 0;
        return this;
    }

    @Override
    protected void notifyError(int type, int error, String message) {
        LOG.trace("error:{}, message:{}", error, message);
        boolean errorReportedOld;
        synchronized (AsyncMediaCodecDecoder.this) {
            errorReportedOld = errorReported;
            errorReported = true;
        }
        if (!errorReportedOld) {
            super.notifyError(type, error, message);
        }
    }

    @Override
    public synchronized Decoder setSurface(@Nullable Surface surface) {
        if (getSurface() == surface) {
            return this;
        }
        super.setSurface(surface);

        if (null != surface && Mode.SURFACE == getMode()) {
            open(getMode());
        }
        return this;
    }

    /**
     * The counters and firstOutputSeen drive trace logging only; they do not affect decoding.
     */
    private class MediaCodecCallback extends MediaCodec.Callback {

        private int inputCount = 0;
        private int outputCount = 0;

        private boolean firstOutputSeen = false;

        public void reset() {
            inputCount = 0;
            outputCount = 0;
            firstOutputSeen = false;
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            LOG.warn("CodecException:\n", e);
            notifyError(1, 1, e.toString());
        }

        @WorkerThread
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            try {
                ByteBuffer inputBuffer = codec.getInputBuffer(index);
                final VideoBufferInfo bufInfo = queueBuffer(inputBuffer);

                if (!firstOutputSeen) {
                    inputCount++;
                    LOG.trace("count[{}], index:{}, info:{}", inputCount, index, bufInfo);
                }
                if (bufInfo != null && (bufInfo.flags & Decoder.FLAG_BIT2) <= 0) {
                    if ((bufInfo.flags & Decoder.FLAG_BIT3) > 0) {
                        LOG.info("CodecInput video stream format changed");
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        try {
                            codec.stop();
                        } catch (Exception s) {
                            LOG.warn("Stop mediaCodec due to input format changed exception:\n", s);
                        }
                        // Reconfiguration is posted rather than run here, so it runs on the
                        // handler after this callback has returned.
                        handler.post(AsyncMediaCodecDecoder.this::configureCodec);
                    } else {
                        codec.queueInputBuffer(index, bufInfo.offset, bufInfo.size, bufInfo.pts * 1000, (bufInfo.flags & Decoder.FLAG_BIT1) > 0 ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0);
                    }
                } else {
                    LOG.info("CodecInput Buffer empty and quit");
                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    try {
                        codec.stop();
                        codec.setCallback(null);
                    } catch (Exception s) {
                        LOG.warn("Stop mediaCodec due to input EOF exception:\n", s);
                    }
                }
            } catch (IllegalStateException e) {
                LOG.warn("IllegalStateException:\n", e);
            } catch (Exception e) {
                LOG.warn("Exception:\n", e);
            }
        }

        @WorkerThread
        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            try {
                final ByteBuffer buf = codec.getOutputBuffer(index);
                final MediaFormat format = codec.getOutputFormat(index);
                final long nanos = System.nanoTime();
                final long lastNanos = lastDrawNanos;
                final boolean bDropWillNotRender;
                if (minFrameIntervalNanos > 0) {
                    bDropWillNotRender = (nanos - lastDrawNanos) < minFrameIntervalNanos;
                    if (!bDropWillNotRender) {
                        lastDrawNanos = nanos;
                    }
                } else {
                    bDropWillNotRender = false;
                }
                if (!firstOutputSeen) {
                    firstOutputSeen = true;
                }
                // Logs the first six outputs (counts 1 to 6) at trace level; after that,
                // outputCount stops at 6.
                if (outputCount <= 5) {
                    outputCount++;
                    LOG.trace("count:[{}] index:{}, 0x{} {} flags:{} offset:{} size:{} pts:{} uptime:{}ns, last:{}ns",
                            outputCount, index, Integer.toHexString(codec.hashCode()), bDropWillNotRender ? "DROP" : "DRAW",
                            info.flags, info.offset, info.size, info.presentationTimeUs, nanos, lastNanos
                    );
                }
                // The end-of-stream buffer is given back without calling deliverOutput.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                    LOG.info("CodecOutput EOS received, exit output loop");
                    // release the buffer without rendering it
                    codec.releaseOutputBuffer(index, false);
                    return;
                }
                // deliver to java callback to process image buffer
                VideoBufferInfo bufInfo = new VideoBufferInfo(info.flags, info.offset, info.size, info.presentationTimeUs);
                deliverOutput(bufInfo, buf);
                // Passing true renders to the configured surface, and false just returns the
                // buffer to the codec.
                codec.releaseOutputBuffer(index, !bDropWillNotRender);
            } catch (IllegalStateException e) {
                LOG.warn("IllegalStateException:\n", e);
            } catch (Exception e) {
                LOG.warn("Exception:\n", e);
            }
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            LOG.trace("format:{}", format);
            try {
                Point inSize = getFrameSize(codecFormat);
                LOG.trace("INFO_OUTPUT_FORMAT_CHANGED, input fmt:{}, crop size:{}", codecFormat, inSize);
                // The output format is read from the outer codec field rather than from the
                // callback's argument.
                MediaFormat outputFormat = AsyncMediaCodecDecoder.this.codec.getOutputFormat();
                Point outSize = getCropSize(outputFormat);
                LOG.trace("INFO_OUTPUT_FORMAT_CHANGED, output fmt:{}, crop size:{}", outputFormat, outSize);
                if (!outSize.equals(inSize)) {
                    // it is assumed that when this case happened, the scale should be 1:1.
                    float wRatio = (float) inSize.x / outSize.x;
                    float hRatio = (float) inSize.y / outSize.y;
                    LOG.warn("INFO_OUTPUT_FORMAT_CHANGED, input size:{}, output size:{}, wRatio:{}, hRatio:{}", inSize, outSize, wRatio, hRatio);
                }
                /*
                 * Warning: It is assumed that output size will be same with
                 * the input size, because the scale is assumed to be 1:1
                 */
                VideoFormat reportedFormat = new VideoFormat(inSize.x, inSize.y, videoFormat.rotate, videoFormat.codec);
                updateFormat(reportedFormat);
            } catch (IllegalStateException e) {
                LOG.warn("CodecOutput Failed to get output format\n", e);
            }
        }
    }
}
