/*
 * Decodes video with MediaCodec in asynchronous callback mode on a HandlerThread worker. open
 * creates the worker once and posts startCodec. startCodec queries the stream format, builds a
 * codec through the factory and tries each MediaFormat from a FormatBuilder until one configures
 * and starts. CodecCallback fills input from decodeBuffer and forwards output through
 * notifyOutput. It renders to the surface or drops frames by a minimum interval, and rebuilds the
 * codec when a partial-frame flag arrives. close quits and interrupts the worker, releases the
 * codec under the monitor and joins outside it. The instance monitor guards codec, workerThread
 * and errorReported.
 */
package com.galsario.video;

import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.media.video.FormatBuilder;

/**
 * Decoder backed by {@link MediaCodec} running in asynchronous callback mode on a worker thread.
 */
public class MediaCodecAsyncDecoder extends Decoder {
    private final Logger log = LoggerFactory.getLogger("ST-Video");

    private static final boolean DEBUG_ENABLED = true;

    /**
     * Used both for the first codec in startCodec and for re-creating one after a failed
     * configure. setCodecFactory replaces it.
     */
    private VideoDecoderFactory codecFactory = new VideoDecoderFactory.FallbackDecoderFactory();
    private HandlerThread workerThread;
    /**
     * Restarts are posted to this handler. On M and later, codec callbacks are also delivered on
     * its thread.
     */
    private Handler workerHandler;
    private MediaCodec codec;
    /**
     * After a successful start, this holds codec.getInputFormat(). onOutputFormatChanged reads its
     * width and height as the reported frame size.
     */
    private MediaFormat outputFormatInfo;
    /**
     * The result of queryFormat from the latest startCodec. Its codec type, and its rotation when
     * no rotation key was configured, are carried into every format passed to updateFormat.
     */
    private Decoder.VideoFormat currentFormat;
    /**
     * The MediaFormat that last configured and started. It is null until one succeeds.
     */
    private MediaFormat configuredFormat;
    private long lastDrawTimeNs;
    /**
     * Zero disables frame dropping. lastDrawTimeNs only advances when a frame is actually
     * rendered.
     */
    private long minFrameIntervalNs;
    /**
     * Only ever set to true, so at most one error per instance reaches Decoder.notifyError.
     */
    private boolean errorReported = false;

    public MediaCodecAsyncDecoder() {
        super();
    }

    private class CodecCallback extends MediaCodec.Callback {
        // counters for trace logging
        private int inputCount = 0;
        private int outputCount = 0;
        private boolean outputStarted = false;
        /**
         * Called before each setCallback, so the trace counters restart for every codec that is
         * configured.
         */
        public void reset() {
            inputCount = 0;
            outputCount = 0;
            outputStarted = false;
        }
        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            log.warn("CodecException:\n", e);
            // This goes through the once-only override, so a codec error after an earlier failure
            // is only logged.
            notifyError(1, 1, e.toString());
        }

        /**
         * Fills one input slot from decodeBuffer. A BUFFER_FLAG_PARTIAL_FRAME buffer is treated as
         * a format change: the codec is stopped and rebuilt. A null buffer info, or one with
         * BUFFER_FLAG_END_OF_STREAM, ends input for good.
         */
        @WorkerThread
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            try {
                // Get input buffer
                final ByteBuffer inputBuffer = codec.getInputBuffer(index);
                // decodeBuffer fills the codec's own input buffer and describes it. The
                // description gives the offset, size, pts and flags used below.
                final Decoder.VideoBufferInfo info = decodeBuffer(inputBuffer);

                if (!outputStarted) {
                    inputCount += 1;
                    log.trace("count[{}], index:{}, info:{}", inputCount, index, info);
                }
                // The flag test yields 0 when end of stream is absent, so this branch runs only
                // for a non-null info without end of stream.
                if (info != null && (info.flags & BUFFER_FLAG_END_OF_STREAM) <= 0) {
                    if ((info.flags & BUFFER_FLAG_PARTIAL_FRAME) > 0) {
                        log.info("CodecInput video stream format changed");
                        // End of stream is queued on this slot before stopping. Posting startCodec
                        // rather than calling it lets this callback return first; the restart then
                        // queries the new format and builds a fresh codec.
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        try {
                            codec.stop();
                        } catch (Exception e) {
                            log.warn("Stop mediaCodec due to input format changed exception:\n", e);
                        }
                        workerHandler.post(() -> startCodec());
                    } else {
                        // pts is multiplied by 1000 into queueInputBuffer's microseconds, e.g. 40
                        // becomes 40000. BUFFER_FLAG_CODEC_CONFIG buffers are queued with flag value 2
                        // (MediaCodec.BUFFER_FLAG_CODEC_CONFIG), all others with 0.
                        codec.queueInputBuffer(index, info.offset, info.size, 1000L * info.pts,
                                ((info.flags & BUFFER_FLAG_CODEC_CONFIG) > 0) ? 2 : 0);
                    }
                } else {
                    log.info("CodecInput Buffer empty and quit");
                    // Unlike a format change, no restart is posted here, so decoding stays stopped
                    // after input ends.
                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    try {
                        codec.stop();
                        codec.setCallback(null);
                    } catch (Exception e) {
                        log.warn("Stop mediaCodec due to input EOF exception:\n", e);
                    }
                }
            } catch (IllegalStateException e) {
                log.warn("IllegalStateException:\n", e);
            } catch (Exception e) {
                log.warn("Exception:\n", e);
            }
        }

        @WorkerThread
        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            try {
                // Get some output data
                final ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                codec.getOutputFormat(index);

                final long nowNs = System.nanoTime();
                final long lastNs = lastDrawTimeNs;
                final boolean dropped;
                // For example, with maxFps 30 the interval is 33,333,333 ns. A frame arriving 20
                // ms after the last rendered one is dropped, but it is still forwarded to
                // notifyOutput.
                if (minFrameIntervalNs > 0) {
                    if (nowNs - lastDrawTimeNs < minFrameIntervalNs) {
                        dropped = true;
                    } else {
                        lastDrawTimeNs = nowNs;
                        dropped = false;
                    }
                } else {
                    dropped = false;
                }
                if (!outputStarted) {
                    outputStarted = true;
                }
                // trace only the first few output buffers
                if (outputCount <= 5) {
                    outputCount += 1;
                    log.trace("count:[{}] index:{}, 0x{} {} flags:{} offset:{} size:{} pts:{} uptime:{}ns, last:{}ns",
                            outputCount, index,
                            Integer.toHexString(codec.hashCode()),
                        (dropped ? "DROP" : "DRAW"),
                        info.flags, info.offset, info.size, info.presentationTimeUs, nowNs, lastNs);
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                    log.info("CodecOutput EOS received, exit output loop");
                    // The end-of-stream buffer is released unrendered and is not forwarded to
                    // notifyOutput.
                    codec.releaseOutputBuffer(index, false);
                    return;
                } else {
                    notifyOutput(new VideoBufferInfo(info.flags, info.offset, info.size, info.presentationTimeUs), outputBuffer);
                    // Passing render true draws the frame to the configured surface. Dropped
                    // frames are released without drawing.
                    codec.releaseOutputBuffer(index, (!dropped));
                }
            } catch (IllegalStateException e) {
                log.warn("IllegalStateException:\n", e);
            } catch (Exception e) {
                log.warn("Exception:\n", e);
            }
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            log.trace("format:{}", format);
            try {
                // The reported size comes from outputFormatInfo, not the codec's output crop. The
                // output crop is only logged and compared.
                Point cropSize = getFrameSize(outputFormatInfo);
                log.trace("INFO_OUTPUT_FORMAT_CHANGED, input fmt:{}, crop size:{}", outputFormatInfo, cropSize);

                MediaFormat outputFormat = MediaCodecAsyncDecoder.this.codec.getOutputFormat();
                Point outCropSize = getCropSize(outputFormat);
                log.trace("INFO_OUTPUT_FORMAT_CHANGED, output fmt:{}, crop size:{}", outputFormat, outCropSize);

                // A mismatch is logged but changes nothing. For example, 1920x1088 in and
                // 1920x1080 out gives wRatio 1.0 and hRatio about 1.0074.
                if (!outCropSize.equals(cropSize)) {
                    float wRatio = (float) cropSize.x / outCropSize.x;
                    float hRatio = (float) cropSize.y / outCropSize.y;
                    log.warn("INFO_OUTPUT_FORMAT_CHANGED, input size:{}, output size:{}, wRatio:{}, hRatio:{}",
                            cropSize, outCropSize, wRatio, hRatio);
                }
                // The rotation key is only set on M and later, so this branch occurs only there.
                if (configuredFormat != null && configuredFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                    int in = configuredFormat.getInteger(MediaFormat.KEY_ROTATION);
                    int out = 0;
                    log.info("INFO_OUTPUT_FORMAT_CHANGED, transfer the input video rotate:[{}] to [{}] for out surface in MediaCodecDecoder", in, out);
                    // rotation is reported as 0; for 90/270 degrees width and height are swapped instead
                    if (in != 90 && in != 270) {
                        // For example, in 180 with 1920x1080 is reported as 1920x1080 with rotate
                        // 0, while in 90 (next branch) is reported as 1080x1920 with rotate 0.
                        updateFormat(new Decoder.VideoFormat(cropSize.x, cropSize.y, out, currentFormat.codec));
                    } else {
                        updateFormat(new Decoder.VideoFormat(cropSize.y, cropSize.x, out, currentFormat.codec));
                    }
                } else {
                    // Without a configured rotation, the queried rotation is passed on unchanged
                    // with the frame size.
                    updateFormat(new Decoder.VideoFormat(cropSize.x, cropSize.y, currentFormat.rotate, currentFormat.codec));
                }
            } catch (IllegalStateException e) {
                log.warn("CodecOutput Failed to get output format\n", e);
            }
        }
    }

    private final CodecCallback callback = new CodecCallback();

    @NonNull
    private static Point getCropSize(@NonNull MediaFormat format) {
        int width = format.getInteger("width");
        int height = format.getInteger("height");
        int cropWidth = (format.containsKey("crop-left") && format.containsKey("crop-right")) ?
                format.getInteger("crop-right") + 1 - format.getInteger("crop-left") : width;
        int cropHeight = (format.containsKey("crop-top") && format.containsKey("crop-bottom")) ?
                format.getInteger("crop-bottom") + 1 - format.getInteger("crop-top") : height;
        return new Point(cropWidth, cropHeight);
    }

    @NonNull
    private static Point getFrameSize(@NonNull MediaFormat format) {
        int width = format.getInteger("width");
        int height = format.getInteger("height");
        return new Point(width, height);
    }

    @WorkerThread
    private void startCodec() {
        log.debug("+");
        if (Thread.currentThread().isInterrupted()) {
            log.warn("-, already in close");
            return;
        }
        // queryFormat runs before the monitor is taken, so close can interrupt meanwhile; the
        // check inside the lock catches that.
        final Decoder.VideoFormat readFormat = queryFormat();

        if (readFormat == null) {
            log.warn("-, CodecInput break main loop, due to read format failed");
            return;
        }
        synchronized (MediaCodecAsyncDecoder.this) {
            // close() may have run while this thread waited for the monitor.
            if (Thread.currentThread().isInterrupted()) {
                log.warn("-, already in close");
                return;
            }
            // A codec from the previous run is stopped, detached and released before the new one
            // is built.
            if (codec != null) {
                try {
                    codec.stop();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        codec.setCallback(null);
                    }
                } catch (IllegalStateException e) {
                    log.warn("CodecInput MediaCodec stop exception:\n", e);
                }
                codec.release();
            }
            codec = null;
            currentFormat = readFormat;
            MediaCodec c;
            String mime;
            log.info("CodecInput read video format:{}", readFormat);

            try {
                // If creation fails, the error is reported once and the method returns with codec
                // still null.
                VideoDecoderFactory.CodecHolder holder = codecFactory.createByCodecType(readFormat.codec);
                codec = holder.codec;
                c = codec;
                mime = holder.mimeType;
            } catch (IOException | IllegalArgumentException | NullPointerException e) {
                log.error("CodecInput break main loop, failed to create codec\n", e);
                notifyError(1, 1, e.toString());
                return;
            } catch (Exception e) {
                log.error("CodecInput break main loop, failed to create codec, unknown exception:\n", e);
                notifyError(1, 1, e.toString());
                return;
            }

            try {
                log.debug("CodecInput Choose codec:{}", c.getName());
            } catch (Exception e) {
                log.error("CodecInput MediaCodec getname error\n", e);
            }

            // dump codec capabilities
            try {
                // The capability dump only logs. Any Throwable is caught so that a missing
                // capability does not stop setup.
                MediaCodecInfo info = codec.getCodecInfo();
                MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mime);
                MediaCodecInfo.VideoCapabilities vCaps = caps.getVideoCapabilities();
                MediaCodecInfo.CodecProfileLevel[] profileLevels = caps.profileLevels;

                Integer maxWidth = vCaps.getSupportedWidths().getUpper();
                // This is the height limit for the largest supported width, so the MAX entry logs
                // one supported pair.
                Integer maxHeight = vCaps.getSupportedHeightsFor(maxWidth).getUpper();

                log.debug("Codec capabilities 720P@{} 1080P@{} 4K@{} MAX {}x{}@{}",
                        vCaps.getSupportedFrameRatesFor(1280, 720).getUpper().intValue(),
                        vCaps.getSupportedFrameRatesFor(1920, 1080).getUpper().intValue(),
                        vCaps.getSupportedFrameRatesFor(3840, 2160).getUpper().intValue(),
                        maxWidth, maxHeight,
                        vCaps.getSupportedFrameRatesFor(maxWidth, maxHeight).getUpper().intValue());

                if (DEBUG_ENABLED) {
                    Range<Integer> frameRateRange = vCaps.getSupportedFrameRates();
                    StringBuilder sb = new StringBuilder();
                    sb.append(" name=<").append(info.getName()).append(">")
                            .append(" width=<").append(vCaps.getSupportedWidths()).append(">")
                            .append(" heights=<").append(vCaps.getSupportedHeights()).append(">")
                            .append(" frameRates=<[").append(frameRateRange.getLower().intValue())
                            .append(", ").append(frameRateRange.getUpper().intValue()).append(">")
                            .append(" alignment=<").append(vCaps.getWidthAlignment()).append("x").append(vCaps.getHeightAlignment()).append(">")
                            .append(" bitrate=<").append(vCaps.getBitrateRange()).append(">");
                    if (profileLevels != null && profileLevels.length != 0) {
                        sb.append(" profileLevels=<");
                        int avcMaxLevel = 0;
                        for (MediaCodecInfo.CodecProfileLevel level : profileLevels) {
                            sb.append("[profile=").append(level.profile).append(" level=").append(level.level).append("]").append(" ");
                            if (MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline == level.profile) {
                                avcMaxLevel = Math.max(avcMaxLevel, level.level);
                            }
                        }
                        sb.append(">");
                    }
                    log.debug("Codec info {}", sb);
                }
            } catch (Throwable th) {
                log.warn("Failed to get codec capability\n", th);
            }

            // The builder yields candidate formats for this mime and size, popped one at a time
            // until it returns null. The settings below apply to every candidate.
            FormatBuilder formatList = FormatBuilderFactory.createFormatBuilder(mime, readFormat.width, readFormat.height);
            formatList.set(MediaFormat.KEY_PUSH_BLANK_BUFFERS_ON_STOP, 1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                formatList.set(MediaFormat.KEY_ROTATION, readFormat.rotate);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                formatList.set(MediaFormat.KEY_LOW_LATENCY, 1);
            }

            // try every format in list
            Exception lastException = null;
            boolean ready = false;
            // Each failed candidate stops and releases the codec and sets it to null, so the next
            // iteration builds a fresh one. Success records configuredFormat and leaves the loop.
            while (true) {
                final MediaFormat fmt = formatList.pop();
                if (fmt == null) {
                    break;
                }
                try {
                    // try to recreate the codec if it is released in last iteration
                    if (codec == null) {
                        try {
                            codec = codecFactory.createByCodecType(readFormat.codec).codec;
                        } catch (IOException | IllegalArgumentException | NullPointerException e) {
                            lastException = e;
                            log.error("CodecInput break main loop, failed to re-create codec\n", e);
                            break;
                        } catch (Exception e) {
                            lastException = e;
                            log.error("CodecInput break main loop, failed to re-create codec, unknown exception:\n", e);
                            break;
                        }
                    }
                    // set callback
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        callback.reset();
                        codec.setCallback(callback, workerHandler);
                    } else {
                        callback.reset();
                        codec.setCallback(callback);
                    }

                    // The surface may be null outside surface mode, in which case the codec
                    // produces output into ByteBuffers.
                    codec.configure(fmt, getOutputSurface(), null, 0);
                    if (DEBUG_ENABLED) {
                        log.debug("CodecInput Configure format:{}", fmt);
                    }
                    codec.start();

                    outputFormatInfo = codec.getOutputFormat();
                    outputFormatInfo = codec.getInputFormat();
                    ready = true;
                    configuredFormat = fmt;
                    lastException = null;
                    break;
                } catch (Exception e) {
                    lastException = e;
                    log.error("CodecInput Failed to configure fmt:{} and start the codec\n", fmt, e);
                    try {
                        codec.stop();
                    } catch (IllegalStateException ise) {
                        log.warn("CodecInput MediaCodec stop exception:\n", ise);
                    }
                    codec.release();
                    codec = null;
                }
            }
            // lastException is null here only when the builder yielded no format at all, so the
            // error text is then null.
            if (!ready) {
                notifyError(1, 1, (lastException != null ? lastException.toString() : null));
            }
        }
        log.debug("-");
    }

    @Override
    public synchronized @androidx.annotation.AnyThread MediaCodecAsyncDecoder open(Decoder.Mode mode) {
        super.open(mode);
        log.info("DecoderImplMediaCodecAsync open+, mode:{}", mode);
        if (Mode.SURFACE.equals(mode) && getOutputSurface() == null) {
            log.warn("DecoderImplMediaCodecAsync open-, No surface");
            return this;
        }
        if (workerThread == null) {
            workerThread = new HandlerThread("CodecWorkerThread");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
            workerHandler.post(() -> {
                startCodec();
            });
        }
        log.info("DecoderImplMediaCodecAsync open-");
        return this;
    }

    /**
     * Quitting the looper drops any queued restart. The interrupt makes a startCodec that has
     * already been dequeued return early. Then the codec is stopped, its callback detached and it
     * is released before the join. If the join is interrupted, workerThread stays set.
     */
    @Override
    public @androidx.annotation.AnyThread MediaCodecAsyncDecoder close() {
        log.trace("+");
        final HandlerThread joined;
        synchronized (this) {
            super.close();
            // stop thread
            if (workerThread != null) {
                workerThread.quit();
                workerThread.interrupt();
            }

            if (codec != null) {
                try {
                    codec.stop();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        codec.setCallback(null);
                    }
                } catch (IllegalStateException e) {
                    log.warn("CodecInput MediaCodec stop exception:\n", e);
                }
                codec.release();
            }
            codec = null;
            // Captured under the lock so the join below targets the thread that was just stopped.
            joined = workerThread;
        }

        if (joined == null) {
            log.info("DecoderImplMediaCodecAsync closed, thread already halt");
            return this;
        }

        log.info("DecoderImplMediaCodecAsync close work thread+");
        try {
            // Joined outside the lock, which startCodec and notifyError take on that thread.
            joined.join();
            synchronized (this) {
                // Cleared only if no open replaced the field during the join, so a newer worker is
                // not forgotten.
                if (workerThread == joined) {
                    workerThread = null;
                }
            }
        } catch (InterruptedException ie) {
            log.warn("Failed to join input thread\n", ie);
            Thread.currentThread().interrupt();
        }
        log.info("DecoderImplMediaCodecAsync close work thread-");
        log.trace("-");
        return this;
    }

    /**
     * Takes effect at the next startCodec, whether on open or on a format-change restart.
     */
    public MediaCodecAsyncDecoder setCodecFactory(VideoDecoderFactory factory) {
        this.codecFactory = factory;
        return this;
    }

    /**
     * Enable frame skipping for output surface
     * @param maxFps <= 0 indicate for all of the frames will be rendered
     */
    public MediaCodecAsyncDecoder setMinFrameInterval(int maxFps) {
        // The cast truncates. For example, maxFps 60 gives 16,666,666 ns and maxFps 30 gives
        // 33,333,333 ns. Zero or negative gives 0, which renders every frame.
        minFrameIntervalNs = (maxFps > 0) ? (long) (1.0 / maxFps * 1E09) : 0L;
        return this;
    }

    @Override
    protected void notifyError(int type, int code, String details) {
        log.trace("error:{}, message:{}", code, details);

        // only the first error is forwarded
        boolean callIt;
        synchronized (MediaCodecAsyncDecoder.this) {
            callIt = !errorReported;
            errorReported = true;
        }
        if (!callIt) {
            return;
        }

        super.notifyError(type, code, details);
    }

    @Override
    public synchronized Decoder setOutputSurface(@Nullable Surface surface) {
        if (getOutputSurface() == surface) return this;
        super.setOutputSurface(surface);
        if (surface != null && Mode.SURFACE == getMode()) {
            open(getMode());
        }
        return this;
    }
}
