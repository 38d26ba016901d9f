/*
 * Decodes a video stream with an Android MediaCodec on two worker threads. open starts an input
 * thread that loops once per stream format: it reads a format, creates a codec, and tries
 * candidate MediaFormats until one configures and starts. It then starts an output thread and
 * feeds input buffers until end of stream, a format change, an error or an interrupt. After that
 * it stops the output thread and releases the codec, and goes on to the next format unless an
 * error was recorded. The output thread dequeues decoded buffers, reports format changes, hands
 * each buffer to deliverOutput and renders or drops it under the frame-rate limit. The codec must
 * be started before the output thread runs, and the output thread must end before the codec is
 * released.
 */
package com.galsario.media.video;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoDecoderMediaCodec extends Decoder {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    private static final boolean DEBUG = false;

    /**
     * Created by open and cleared by close after a successful join. Null means no input thread is
     * running, so open starts a new one only in that case.
     */
    private Thread inputThread;
    /**
     * Created and stopped only by the input thread, once per configured codec. closeOutput, its
     * only other user, also runs on that thread.
     */
    private Thread outputThread;

    /**
     * Reads and writes of this flag go through erroredLock. Nothing in this class resets it,
     * so after the first error no further errors are forwarded and the input loop stops.
     */
    private boolean errored = false;
    private final Object erroredLock = new Object();

    /**
     * Assigned, stopped and released only by the input thread, and null between sessions. The
     * output thread reads it on every loop pass, so it must stay valid until that thread has been
     * joined.
     */
    private MediaCodec codec;
    /**
     * Set from codec.getInputFormat() just before the output thread starts, which makes it visible
     * to that thread. Its width and height are the reference size when the output format changes.
     */
    private MediaFormat inputFormat;

    /**
     * System.nanoTime() of the last rendered frame. It starts at 0, changes only when a frame is
     * drawn and is kept across codec sessions.
     */
    private long lastDrawTimeNs;
    // Min presentation interval for draw frame, maxFps=30 min interval =(1/30)*1_000_000_000ns=33_333_333ns
    private long minFrameIntervalNs;

    /**
     * Defaults to the AVC factory; setCodecFactory can replace it, and the input thread reads the
     * field each time it creates a codec.
     */
    public VideoDecoderMediaCodec() {
        LOG.trace("{}", this.hashCode());
        setCodecFactory(CodecFactory.AVC_DECODER);
    }

    /**
     * Runs only in the input thread's finally block. The interrupt is seen by the output loop at
     * the top of its next pass, so the join can wait up to the 1 s dequeue timeout. If the join
     * itself is interrupted, outputThread stays non-null.
     */
    private void closeOutput() {
        if (outputThread == null) {
            LOG.info("closeOutput closed, thread already halt");
            return;
        }
        LOG.info("closeOutput+");
        try {
            outputThread.interrupt();
            // A pending interrupt of the caller is cleared so the join waits, then restored.
            boolean wasInterrupted = Thread.interrupted();
            outputThread.join();
            // Cleared so a later call returns at the null check instead of joining a dead thread
            // again.
            outputThread = null;
            if (wasInterrupted) {
                Thread.currentThread().interrupt();
            }
        } catch (InterruptedException e) {
            LOG.warn("closeOutput Failed to join output thread\n", e);
            Thread.currentThread().interrupt(); // restore interrupt
        }
        LOG.info("closeOutput-");
    }

    @Override
    @androidx.annotation.AnyThread
    public synchronized VideoDecoderMediaCodec close() {
        super.close();
        if (inputThread == null) {
            LOG.info("DecoderImplMediaCodec closed, thread already halt");
            return this;
        }
        LOG.info("DecoderImplMediaCodec close+");
        try {
            inputThread.interrupt();
            inputThread.join();
            inputThread = null;
        } catch (InterruptedException e) {
            LOG.warn("Failed to join input thread\n", e);
            Thread.currentThread().interrupt(); // restore interrupt
        }
        LOG.info("DecoderImplMediaCodec close-");
        return this;
    }

    @Override
    @androidx.annotation.AnyThread
    public synchronized VideoDecoderMediaCodec open(Mode mode) {
        super.open(mode);

        LOG.info("DecoderImplMediaCodec open+, mode:{}", mode);

        if (Mode.SURFACE.equals(mode) && getSurface() == null) {
            LOG.warn("DecoderImplMediaCodec open-, No surface");
            return this;
        }

        if (this.inputThread == null) {
            this.inputThread = new Thread(this.inputRunnable);
            this.inputThread.setName("CodecInput");
            this.inputThread.start();
        }
        LOG.info("DecoderImplMediaCodec open-");
        return this;
    }

    /**
     * Used for every codec creation on the input thread. If it is null, createCodec throws a
     * NullPointerException, which is caught and reported through notifyError with category 1, code
     * 1.
     */
    private CodecFactory codecFactory;

    public VideoDecoderMediaCodec setCodecFactory(CodecFactory codecFactory) {
        this.codecFactory = codecFactory;
        return this;
    }

    /**
     * The interval is truncated to whole nanoseconds: 60 gives (1/60)*1e9 = 16_666_666.67, stored
     * as 16_666_666. Zero or a negative value stores 0, which disables throttling so every frame
     * is rendered.
     */
    public VideoDecoderMediaCodec setMaxFrameRate(int maxFps) {
        minFrameIntervalNs = maxFps > 0 ? (long) ((1.0 / maxFps) * 1_000_000_000) : 0;
        return this;
    }

    @NonNull
    private static Point getCropSize(@NonNull MediaFormat format) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        if (format.containsKey(MediaFormat.KEY_CROP_LEFT) && format.containsKey(MediaFormat.KEY_CROP_RIGHT)) {
            width = format.getInteger(MediaFormat.KEY_CROP_RIGHT) + 1 - format.getInteger(MediaFormat.KEY_CROP_LEFT);
        }
        if (format.containsKey(MediaFormat.KEY_CROP_TOP) && format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
            height = format.getInteger(MediaFormat.KEY_CROP_BOTTOM) + 1 - format.getInteger(MediaFormat.KEY_CROP_TOP);
        }
        return new Point(width, height);
    }

    @NonNull
    private static Point getFrameSize(@NonNull MediaFormat format) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        return new Point(width, height);
    }

    @Override
    protected void notifyError(int category, int code, String message) {
        LOG.trace("error:{}, message:{}", code, message);

        final boolean callFlag;
        synchronized (erroredLock) { /* Protect write/read errored flag */
            callFlag = !this.errored;
            this.errored = true;
        }
        if (callFlag) {
            super.notifyError(category, code, message);
        }
    }

    @Override
    public synchronized Decoder setSurface(@Nullable Surface surface) {
        Surface s = getSurface();
        if (s == surface) {
            return this;
        }

        super.setSurface(surface);

        if (surface != null) {
            Mode mode = getMode();
            if (Mode.UNDEFINED != mode) {
                open(mode);
            }
        }
        return this;
    }

    /**
     * The last format returned by readInputFormat. The output thread copies its rotate and codec
     * fields into the format it reports.
     */
    private VideoFormat videoFormat;

    private final Runnable inputRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.info("CodecInput+ start polling raw data for MediaCodec");

            // Declared outside the loop and set only while empty, so the first supported type of
            // the first codec is kept for every later pass.
            String codecType = null;
            while (!Thread.currentThread().isInterrupted()) {
                VideoFormat format = readInputFormat();
                // A null format ends the input thread without reporting an error.
                if (format == null) {
                    LOG.warn("CodecInput break main loop, due to read format failed");
                    break;
                }
                videoFormat = format;
                LOG.info("CodecInput read video format:{}", format);

                // Create codec
                try {
                    // This codec is probed for its types and capabilities, and the configure loop
                    // below reuses it because codec is then non-null.
                    codec = codecFactory.createCodec();
                    String[] supportedTypes = codec.getCodecInfo().getSupportedTypes();
                    LOG.debug("supportedTypes.length={}", supportedTypes.length);
                    for (String ct : supportedTypes) {
                        LOG.debug(" - <{}>", ct);
                        if (TextUtils.isEmpty(codecType)) {   // Select first supported type
                            codecType = ct;
                        }
                    }
                } catch (IOException | IllegalArgumentException | NullPointerException e) {
                    LOG.error("CodecInput break main loop, failed to create codec\n", e);
                    // Creation failures and configure failures both report category 1, code 1, and
                    // the input thread then exits.
                    notifyError(1,
                            1,
                            e.toString());
                    break;
                } catch (Exception e) {
                    LOG.error("CodecInput break main loop, failed to create codec, unknown exception:\n", e);
                    notifyError(1,
                            1,
                            e.toString());
                    break;
                }

                try {
                    LOG.debug("CodecInput Choose codec:{}", codec.getName());
                } catch (Exception e) {
                    // Catch here because getName() may throw
                    LOG.error("CodecInput MediaCodec getname error\n", e);
                }

                // The capability queries only feed log output. Any Throwable here is logged and
                // decoding continues with the next step.
                try {
                    MediaCodecInfo codecInfo = codec.getCodecInfo();
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(codecType);
                    MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                    MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;
                    int maxWidth = videoCapabilities.getSupportedWidths().getUpper();
                    // The height limit is queried for the largest supported width, giving the
                    // maximum frame that is logged.
                    int maxHeight = videoCapabilities.getSupportedHeightsFor(maxWidth).getUpper();
                    LOG.debug("Codec capabilities 720P@{} 1080P@{} 4K@{} MAX {}x{}@{}",
                            videoCapabilities.getSupportedFrameRatesFor(1280, 720).getUpper().intValue(),
                            videoCapabilities.getSupportedFrameRatesFor(1920, 1080).getUpper().intValue(),
                            videoCapabilities.getSupportedFrameRatesFor(3840, 2160).getUpper().intValue(),
                            (maxWidth),
                            (maxHeight),
                            videoCapabilities.getSupportedFrameRatesFor(maxWidth, maxHeight).getUpper().intValue());
                    final Range<Integer> rangeFrameRate = videoCapabilities.getSupportedFrameRates();
                    StringBuilder sb = new StringBuilder();
                    sb.append(" name=<").append(codecInfo.getName()).append(">");
                    sb.append(" width=<").append(videoCapabilities.getSupportedWidths()).append(">");
                    sb.append(" heights=<").append(videoCapabilities.getSupportedHeights()).append(">");
                    sb.append(" frameRates=<[").append(rangeFrameRate.getLower()).append(", ")
                            .append(rangeFrameRate.getUpper()).append(">");
                    sb.append(" alignment=<")
                            .append(videoCapabilities.getWidthAlignment())
                            .append("x")
                            .append(videoCapabilities.getHeightAlignment())
                            .append(">");
                    sb.append(" bitrate=<")
                            .append(videoCapabilities.getBitrateRange())
                            .append(">");
                    if (profileLevels != null && profileLevels.length != 0) {
                        sb.append(" profileLevels=<");
                        int maxAvcLevel = 0;
                        for (MediaCodecInfo.CodecProfileLevel pl : profileLevels) {
                            sb.append("[profile=").append(pl.profile).append(" level=").append(pl.level).append("] ");
                            if (MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline == pl.profile) {
                                maxAvcLevel = Math.max(maxAvcLevel, pl.level);
                            }
                        }
                        sb.append(">");
                    }
                    LOG.debug("Codec info {}", sb);
                } catch (Throwable e) {
                    // Catch here because MediaCodecInfo API may throw
                    LOG.warn("Failed to get codec capability\n", e);
                }

                // Setup media format
                FormatBuilder formatBuilder = FormatBuilderFactory.createBuilder(codecType, format.width, format.height);
                // Setup decoding format
                formatBuilder.set(MediaFormat.KEY_PUSH_BLANK_BUFFERS_ON_STOP, 1);
                // KEY_LOW_LATENCY exists only from API 30, so older devices get the format without
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    formatBuilder.set(MediaFormat.KEY_LOW_LATENCY, 1);
                }
                // One YUV 4:2:0 frame in bytes: 1920x1080 gives 1920*1080*3/2 = 3_110_400.
                formatBuilder.set(MediaFormat.KEY_MAX_INPUT_SIZE, (format.width * format.height * 3 / 2));

                // Holds the last failure so it can be reported if no candidate format works. It is
                // reset to null on success.
                Exception exConfigureCodec = null;
                boolean configured = false;
                MediaFormat fmt;
                // pop yields candidate formats one at a time until null. A failed attempt releases
                // the codec and nulls it, so the next candidate gets a freshly created codec.
                while ((null != (fmt = formatBuilder.pop()))) {
                    // Create codec if codec is null
                    try {
                        if (codec == null) {
                            codec = codecFactory.createCodec();
                        }
                    } catch (IOException | IllegalArgumentException | NullPointerException e) {
                        exConfigureCodec = e;
                        LOG.error("CodecInput break main loop, failed to re-create codec\n", e);
                        break;
                    } catch (Exception e) {
                        exConfigureCodec = e;
                        LOG.error("CodecInput break main loop, failed to re-create codec, unknown exception:\n", e);
                        break;
                    }

                    // Configure the codec with the given format
                    try {
                        // A null surface makes MediaCodec deliver output through ByteBuffers
                        // instead of rendering to a surface.
                        final Surface surface = getSurface();
                        codec.configure(fmt, surface, null, 0);
                        LOG.debug("CodecInput Configure format:{}", fmt);
                        codec.start();
                        inputFormat = codec.getInputFormat();
                        configured = true;
                        exConfigureCodec = null;
                        break;
                    } catch (Exception e) {
                        LOG.error("CodecInput Failed to configure fmt:{} and start the codec\n", fmt, e);
                        exConfigureCodec = e;
                        try {
                            codec.stop();
                        } catch (IllegalStateException ex) {
                            LOG.warn("CodecInput MediaCodec stop exception:\n", ex);
                        }
                        // A codec that failed to configure or start is released here; otherwise it
                        // would leak before the next candidate is tried.
                        codec.release();
                        codec = null;
                    }
                }
                // Reached when every candidate failed, when re-creation failed, or when the
                // builder yielded no format. In the last case the error message is null.
                if (!configured) {
                    notifyError(1,
                            1,
                            (exConfigureCodec != null) ? exConfigureCodec.toString() : null);
                    break;
                }

                // Start the output thread only once the codec is configured and started
                outputThread = new Thread(outputRunnable);
                outputThread.setName("CodecOutput");
                outputThread.start();

                // Feed input buffers until end of stream, format change or error
                boolean endOfStream = false;
                try {
                    // count goes from 0 to 6 in steps of one, so only the first six queued buffers
                    // are traced.
                    long count = 0;
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // Waits up to 1 s for a free input buffer, so an interrupt is noticed.
                            int index = codec.dequeueInputBuffer(1_000_000L);
                            // A negative index means no buffer freed up within the timeout, so the
                            // loop just rechecks the interrupt flag and tries again.
                            if (index < 0) {
                                continue;
                            }
                            ByteBuffer inputBuffer = codec.getInputBuffer(index);
                            // queueBuffer fills the buffer and describes it. Null or FLAG_BIT2
                            // ends the stream, FLAG_BIT3 marks a format change, and FLAG_BIT1
                            // marks codec config data.
                            final VideoBufferInfo info = queueBuffer(inputBuffer);
                            if (count <= 5
                                    && info != null /* Ignore log if EOS */) {
                                count++;
                                LOG.trace("dequeueInput 0x{} count:{} index:{} flags:{} offset:{} size:{} pts:{} uptime:{}",
                                        Integer.toHexString(codec.hashCode()),
                                        count,
                                        index,
                                        info.flags,
                                        info.offset,
                                        info.size,
                                        info.pts,
                                        (SystemClock.uptimeMillis() * 1000L));
                            }

                            // An empty buffer flagged END_OF_STREAM lets the decoder drain, after
                            // which the output thread sees EOS and exits on its own.
                            if (info == null
                                    || (info.flags & FLAG_BIT2) > 0) {
                                LOG.info("CodecInput Buffer empty and quit");
                                codec.queueInputBuffer(index, 0, 0, 0,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                endOfStream = true;
                                break;
                            }
                            // Handled like end of stream, so the codec is drained and released and
                            // the outer loop reads the new format and builds a new codec.
                            if ((info.flags & FLAG_BIT3) > 0) {
                                LOG.info("CodecInput video stream format changed");
                                codec.queueInputBuffer(index, 0, 0, 0,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                endOfStream = true;
                                break;
                            }
                            // FLAG_BIT1 becomes BUFFER_FLAG_CODEC_CONFIG. The timestamp passed to
                            // the codec is 0, and info.pts appears only in the trace log.
                            codec.queueInputBuffer(index, info.offset, info.size, 0,
                                    (info.flags & FLAG_BIT1) > 0
                                            ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0);
                        } catch (Exception e) {
                            // Any failure ends feeding with endOfStream still false, so the output
                            // thread is interrupted rather than allowed to drain.
                            LOG.warn("CodecInput Failed to handle input\n", e);
                            break;
                        }
                    }
                } finally {
                    // The output thread must stop before stop/release, or it would dequeue from a
                    // released codec. After end of stream it is first allowed to drain.
                    if (endOfStream) {
                        try {
                            // Waits with no timeout until the output thread exits after EOS or on
                            // its own error.
                            outputThread.join();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt(); // restore interrupt
                        }
                    }
                    // After a drained exit the join inside returns at once and clears
                    // outputThread; otherwise this interrupts the output thread and waits for it.
                    closeOutput();
                    try {
                        codec.stop();
                    } catch (IllegalStateException ex) {
                        LOG.warn("CodecInput MediaCodec stop exception:\n", ex);
                    }
                    codec.release();
                    codec = null;
                }
                // Set by either thread's first notifyError, which ends the outer loop. Without an
                // error the loop goes back to read the next format.
                if (errored) {
                    LOG.warn("CodecInput onDecode error, break from main loop");
                    break; /* Stop main loop */
                }
            }

            LOG.info("CodecInput-");
        }
    };

    /**
     * Runs once per codec session and exits on EOS, an unexpected dequeue index, an exception or
     * an interrupt. Every path ends with notifyOutputEnd.
     */
    private final Runnable outputRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.info("CodecOutput+");
            // Dequeue loop, wait decoded frame to show
            try {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                long count = 0;
                while (!Thread.currentThread().isInterrupted()) {
                    // The codec field is read on each pass, which relies on the input thread
                    // keeping it set until this thread has been joined.
                    int index = codec.dequeueOutputBuffer(info, 1_000_000L);
                    if (index < 0) {
                        // The reported size is the input format's width and height, not the output
                        // crop; a mismatch is only logged. For example, input 1920x1080 against
                        // crop 1920x1088 gives wRatio 1.0 and hRatio 1080/1088 ≈ 0.993.
                        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            try {
                                Point inputSize = getFrameSize(inputFormat);
                                LOG.trace("INFO_OUTPUT_FORMAT_CHANGED, input fmt:{}, crop size:{}",
                                        inputFormat,
                                        inputSize);
                                MediaFormat format = codec.getOutputFormat();
                                Point size = getCropSize(format);
                                LOG.trace("INFO_OUTPUT_FORMAT_CHANGED, output fmt:{}, crop size:{}",
                                        format,
                                        size);
                                if (!size.equals(inputSize)) {
                                    float wRatio = (float)inputSize.x / size.x;
                                    float hRatio = (float)inputSize.y / size.y;
                                    LOG.warn("INFO_OUTPUT_FORMAT_CHANGED, input size:{}, output size:{}, wRatio:{}, hRatio:{}",
                                            inputSize,
                                            size,
                                            wRatio,
                                            hRatio);
                                }
                                // Rotation and codec are taken from the stream format read by the
                                // input thread.
                                updateFormat(new VideoFormat(inputSize.x, inputSize.y, videoFormat.rotate, videoFormat.codec));
                            } catch (IllegalStateException e) {
                                LOG.warn("CodecOutput Failed to get output format\n", e);
                            }
                        } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            LOG.trace("INFO_OUTPUT_BUFFERS_CHANGED");
                        } else if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {
                            LOG.error("CodecOutput Unexpected index:" + index);
                            break;
                        }
                        continue;
                    }
                    if (count <= 5) {
                        count++;
                        LOG.trace("dequeueOutput 0x{} count:{} index:{} flags:{} offset:{} size:{} pts:{} uptime:{}",
                                Integer.toHexString(codec.hashCode()),
                                count,
                                index,
                                info.flags,
                                info.offset,
                                info.size,
                                info.presentationTimeUs,
                                (SystemClock.uptimeMillis() * 1000L));
                    }

                    // The EOS buffer is returned unrendered before the loop exits.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                        LOG.info("CodecOutput EOS received, exit output loop");
                        codec.releaseOutputBuffer(index, false);
                        break;
                    }

                    // With an output surface MediaCodec returns null here, so deliverOutput then
                    // gets only the buffer info. It is called for every decoded buffer, including
                    // ones later dropped.
                    ByteBuffer outBuffer = codec.getOutputBuffer(index);
                    deliverOutput(new VideoBufferInfo(info.flags,
                            info.offset,
                            info.size,
                            info.presentationTimeUs), outBuffer);

                    // Frame interval sync
                    final long now      = System.nanoTime();
                    final boolean draw;
                    // lastDrawTimeNs advances only on a draw. With a 33_333_333 ns interval and
                    // frames every 16.7 ms, frames at t, t+16.7 ms and t+33.4 ms are drawn,
                    // dropped and drawn, giving about 30 fps.
                    if (minFrameIntervalNs > 0) {
                        if (now - lastDrawTimeNs >= minFrameIntervalNs) {
                            draw = true;
                            lastDrawTimeNs = now;
                        } else {
                            draw = false;
                        }
                    } else {
                        draw = true;
                    }
                    if (count <= 5) {
                        LOG.trace("0x{} {} count:{} pts:{} now:{} last:{}",
                                codec.hashCode(),
                                draw ? "DRAW" : "DROP",
                                count,
                                info.presentationTimeUs,
                                now,
                                lastDrawTimeNs);
                    }

                    // Render or drop the output buffer
                    codec.releaseOutputBuffer(index, draw);
                }
            } catch (IllegalStateException | IllegalArgumentException e) {
                LOG.error("CodecOutput runnable Failed to handle output, exception:\n", e);
                // An interrupted thread is taking part in closeOutput's shutdown, so its errors
                // are logged but not reported. Other errors report category 1, code 4.
                if (!Thread.currentThread().isInterrupted()) {
                    notifyError(1,
                            4,
                            e.toString());
                }
            } catch (Exception e) {
                LOG.error("CodecOutput runnable Failed to handle output, " +
                        "Unexpected exception:\n", e);
            }
            // Called after every kind of exit, including EOS, errors and interrupts.
            notifyOutputEnd();
            LOG.info("CodecOutput-");
        }
    };
}
