/*
 * Decodes a video stream with Android MediaCodec on two worker threads. open starts an input
 * thread that runs one session per format: it reads a format with queryFormat, gets a codec from
 * the factory, and tries candidate MediaFormats from a FormatBuilder until one configures and
 * starts. It then starts an output thread and feeds buffers from decodeBuffer into the codec until
 * end of stream, a format change, an exception or an interrupt. The output thread passes decoded
 * buffers to notifyOutput, renders or drops them under the frame-rate limit, and reports the shown
 * size through updateFormat. The input thread owns the codec and joins the output thread before it
 * stops and releases it, close interrupts and joins the input thread, and notifyError forwards at
 * most one error per instance.
 */
package com.galsario.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.media.video.FormatBuilder;

public class MediaCodecDecoder extends Decoder {

    /**
     * When true, trace logs cover the first buffers of each session: prevCount is checked with <=
     * 5 before it is raised, so up to six input and six output buffers are logged.
     */
    private static final boolean verbose = true;

    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    /**
     * The input thread writes this before it starts the output thread, which reads rotate and
     * codec from it when it reports a new size.
     */
    private Decoder.VideoFormat videoFormat;

    /**
     * Stays set from open until close joins the thread, so open never starts a second input
     * thread. A thread that ended by itself stays referenced until close, so open will not restart
     * decoding before then.
     */
    private Thread inputThread;

    /**
     * The input thread creates, configures, starts, stops and releases this and sets it to null
     * between sessions. The output thread uses it only while it runs, and closeOutput joins that
     * thread before the codec is stopped.
     */
    private MediaCodec codec;
    /**
     * Read with codec.getInputFormat() right after start, before the output thread exists. The
     * output thread takes its width and height as the reference size on a format change.
     */
    private MediaFormat inputFormat;
    /**
     * Holds the candidate that configured successfully. Whether it has KEY_ROTATION decides if the
     * output thread swaps width and height and reports rotation 0.
     */
    private MediaFormat configuredFormat; // from FormatBuilder, provided by input runnable

    /**
     * Read each time a new format is handled, so a factory passed to setCodecFactory takes effect
     * from the next session on.
     */
    private VideoDecoderFactory codecFactory = new VideoDecoderFactory.FallbackDecoderFactory();

    /**
     * Minimum interval between rendered frames, in nanos. If set, a decoded frame is only rendered
     * to the surface when this interval has passed since the last rendered one; otherwise it is dropped.
     */
    private long frameIntervalNanos;
    /**
     * System.nanoTime() of the last frame rendered under a frame-rate limit. It is updated only
     * when frameIntervalNanos is above 0 and a frame is drawn.
     */
    private long lastDrawTimeNanos;

    /**
     * Set by the first error that notifyError forwards and never cleared here. Once set, later
     * errors are not forwarded and the input loop stops after the current session.
     */
    private boolean errorReported = false;

    /**
     * Set by the input thread when it queues the end-of-stream buffer and cleared for each new
     * format. While it is set, notifyError drops errors, such as those raised while the output
     * thread drains.
     */
    private boolean endOfStream;

    private final Runnable inputRunnable = new Runnable() {
        @Override
        public void run() {
            logger.info("CodecInput+ start polling raw data for MediaCodec, this:{}", MediaCodecDecoder.this);
            while (!Thread.currentThread().isInterrupted()) {
                // A null format ends the input thread for good. No codec exists yet at this point,
                // so nothing needs releasing.
                final Decoder.VideoFormat videoFormat = queryFormat();
                if (videoFormat == null) {
                    logger.warn("CodecInput break main loop, due to read format failed");
                    break;
                }

                MediaCodecDecoder.this.videoFormat = videoFormat;
                // Cleared so that errors in the new session are reported again.
                endOfStream = false;
                logger.info("CodecInput read video format:{}", videoFormat);

                String mimeType;
                try {
                    // A failure to create the codec reports error type 1, code 1 and ends the
                    // thread. The mime type kept here is later used for the capability query and
                    // the FormatBuilder.
                    final VideoDecoderFactory.CodecHolder codecHolder = codecFactory.createByCodecType(videoFormat.codec);
                    codec = codecHolder.codec;
                    mimeType = codecHolder.mimeType;
                } catch (IOException | IllegalArgumentException | NullPointerException e) {
                    logger.error("CodecInput break main loop, failed to create codec\n", e);
                    notifyError(1, 1, e.toString());
                    break;
                } catch (Exception e) {
                    logger.error("CodecInput break main loop, failed to create codec, unknown exception:\n", e);
                    notifyError(1, 1, e.toString());
                    break;
                }

                // Only logging: a failure here is caught so that it cannot stop setup.
                try {
                    logger.debug("CodecInput Choose codec:{}", codec.getName());
                } catch (Exception e) {
                    logger.error("CodecInput MediaCodec getname error\n", e);
                }

                // The whole capability query only writes to the log. Any Throwable is caught, so a
                // device that reports partial capabilities still goes on to configuration.
                try {
                    final MediaCodecInfo codecInfo = codec.getCodecInfo();
                    final MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
                    final MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                    final MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;

                    int[] colorFormats = capabilities.colorFormats;
                    logger.info("MediaCodec {} supports color space:{}", mimeType, colorFormats);
                    for (int color : colorFormats) {
                        switch (color) {
                            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible: {
                                // 0x7f420888
                                logger.info("MediaCodec {} supports YUV420 format", mimeType);
                                break;
                            }
                            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV444Flexible: {
                                // 0x7f444888
                                logger.info("MediaCodec {} supports YUV444 format", mimeType);
                                break;
                            }
                            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Flexible: {
                                // 0x7f422888
                                logger.info("MediaCodec {} supports YUV422 format", mimeType);
                                break;
                            }
                        }
                    }

                    final int maxWidth = videoCapabilities.getSupportedWidths().getUpper();
                    // Height limit for the widest supported width, giving the largest size the log
                    // line reports.
                    final int maxHeight = videoCapabilities.getSupportedHeightsFor(maxWidth).getUpper();
                    logger.debug("Codec capabilities:\n" +
                                    " 720P@{},\n" +
                                    " 1080P@{},\n" +
                                    " 2K@{},\n" +
                                    " 4K@{}\n" +
                                    " MAX {}x{}@{}",
                            videoCapabilities.getSupportedFrameRatesFor(1280, 720).getUpper().intValue(),
                            videoCapabilities.getSupportedFrameRatesFor(1920, 1080).getUpper().intValue(),
                            videoCapabilities.getSupportedFrameRatesFor(2560, 1440).getUpper().intValue(),
                            videoCapabilities.getSupportedFrameRatesFor(3840, 2160).getUpper().intValue(),
                            maxWidth,
                            maxHeight,
                            videoCapabilities.getSupportedFrameRatesFor(maxWidth, maxHeight).getUpper().intValue()
                    );
                    final Range<Integer> frameRates = videoCapabilities.getSupportedFrameRates();

                    StringBuilder stringBuilder = new StringBuilder()
                            .append(" name=<").append(codecInfo.getName()).append(">")
                            .append(" width=<").append(videoCapabilities.getSupportedWidths()).append(">")
                            .append(" heights=<").append(videoCapabilities.getSupportedHeights()).append(">")
                            .append(" frameRates=<[").append(frameRates.getLower().intValue()).append(", ").append(frameRates.getUpper().intValue()).append(">")
                            .append(" alignment=<").append(videoCapabilities.getWidthAlignment()).append("x").append(videoCapabilities.getHeightAlignment()).append(">")
                            .append(" bitrate=<").append(videoCapabilities.getBitrateRange()).append(">")
                    ;

                    // Profile and level pairs are appended only when the codec lists at least one.
                    if (null != profileLevels && profileLevels.length != 0) {
                        int maxH264Level = 0;
                        stringBuilder.append(" profileLevels=<");
                        for (MediaCodecInfo.CodecProfileLevel item : profileLevels) {
                            stringBuilder.append("[profile=").append(item.profile).append(" level=").append(item.level).append("] ");
                            if (MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline == item.profile) {
                                maxH264Level = Math.max(maxH264Level, item.level);
                            }
                        }
                        stringBuilder.append(">");
                    }

                    logger.debug("Codec info {}", stringBuilder);
                } catch (Throwable e) {
                    logger.warn("Failed to get codec capability\n", e);
                }

                // Options are set on the builder before any candidate is popped. The max input
                // size is width*height*3/2, so for example 1920x1080 gives 1920*1080*3/2 =
                // 3,110,400 bytes.
                FormatBuilder formatQueue = FormatBuilderFactory.createFormatBuilder(mimeType, videoFormat.width, videoFormat.height);
                {
                    // Asks the codec to render blank frames to the surface when it is stopped.
                    formatQueue.set(MediaFormat.KEY_PUSH_BLANK_BUFFERS_ON_STOP, 1);

                    // KEY_ROTATION is set only from API 23 (M) and KEY_LOW_LATENCY only from API
                    // 30 (R), the levels at which these keys are available.
                    final int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= Build.VERSION_CODES.M) {
                        formatQueue.set(MediaFormat.KEY_ROTATION, videoFormat.rotate);
                    }
                    if (sdkInt >= Build.VERSION_CODES.R) {
                        formatQueue.set(MediaFormat.KEY_LOW_LATENCY, 1);
                    }

                    // set max input frame size
                    formatQueue.set(MediaFormat.KEY_MAX_INPUT_SIZE, videoFormat.width * videoFormat.height * 3 / 2);
                }

                // ret turns true once a candidate configures and starts. ex keeps the last failure
                // so the error message can name it.
                boolean ret = false;
                Exception ex = null;
                // Candidates are tried in the order pop returns them until one works or pop
                // returns null.
                while (true) {
                    final MediaFormat codecFmt = formatQueue.pop();
                    if (codecFmt == null) {
                        break;
                    }

                    try {
                        // The codec is null only after an earlier candidate failed and released
                        // it. If it cannot be created again, the loop ends with ret false.
                        if (codec == null) {
                            try {
                                final VideoDecoderFactory.CodecHolder codecHolder = codecFactory.createByCodecType(videoFormat.codec);
                                codec = codecHolder.codec;
                            } catch (IOException | IllegalArgumentException | NullPointerException e) {
                                ex = e;
                                logger.error("CodecInput break main loop, failed to re-create codec\n", e);
                                break;
                            } catch (Exception e) {
                                ex = e;
                                logger.error("CodecInput break main loop, failed to re-create codec, unknown exception:\n", e);
                                break;
                            }
                        }

                        // The decoder's current output surface is handed over here with no crypto
                        // and no flags, so a surface set later does not reach this session.
                        codec.configure(codecFmt, getOutputSurface(), null, 0);
                        logger.debug("CodecInput Configure format:{}", codecFmt);

                        codec.start();
                        // Both formats are stored before the output thread starts, because that
                        // thread reads them on INFO_OUTPUT_FORMAT_CHANGED.
                        inputFormat = codec.getInputFormat();
                        configuredFormat = codecFmt;

                        ex = null;
                        ret = true;
                        break;
                    } catch (Exception e) {
                        ex = e;
                        logger.error("CodecInput Failed to configure fmt:{} and start the codec\n", codecFmt, e);
                        // stop can throw IllegalStateException when the codec never reached the
                        // started state. It is caught so that release still runs and the next
                        // candidate can create a fresh codec.
                        try {
                            codec.stop();
                        } catch (IllegalStateException ie) {
                            logger.warn("CodecInput MediaCodec stop exception:\n", ie);
                        }
                        codec.release();
                        codec = null;
                    }
                }
                // No candidate worked, so the error is reported and the thread ends.
                if (!ret) {
                    notifyError(1, 1, ex != null ? ex.toString() : null);
                    break;
                }

                // A new output thread is started for each session, only after codec.start(). The
                // one from the previous session was already joined in the finally block.
                outputThread = new Thread(outputRunnable);
                outputThread.setName("CodecOutput");
                outputThread.start();

                long prevCount = 0;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        int index;
                        try {
                            // The value is in milliseconds: 100 ms becomes 100,000 microseconds,
                            // so each wait lasts at most 100 ms and the interrupt flag is checked
                            // at least that often.
                            final int timeoutUs = 100;
                            index = codec.dequeueInputBuffer(TimeUnit.MILLISECONDS.toMicros(timeoutUs));
                            // When the thread is interrupted during the wait, a buffer just taken
                            // is not queued. The finally block stops the codec anyway.
                            if (Thread.currentThread().isInterrupted()) {
                                break;
                            }
                            if (index >= 0) {
                                final ByteBuffer buffer = codec.getInputBuffer(index);
                                // decodeBuffer is given the codec's input buffer and returns a
                                // description of what it holds. A null result is handled as end of
                                // stream below.
                                final VideoBufferInfo bufferInfo = decodeBuffer(buffer);

                                if (verbose && prevCount <= 5 && bufferInfo != null) {
                                    prevCount++;
                                    logger.trace("dequeueInput 0x{} count:{} index:{} flags:{} offset:{} size:{} pts:{} uptime:{}",
                                            Integer.toHexString(codec.hashCode()),
                                            prevCount,
                                            index,
                                            bufferInfo.flags, bufferInfo.offset, bufferInfo.size, bufferInfo.pts,
                                            SystemClock.uptimeMillis() * 1000);
                                }

                                final boolean isEOS;
                                // A null result or BUFFER_FLAG_END_OF_STREAM ends the stream.
                                // BUFFER_FLAG_PARTIAL_FRAME marks a format change. Both queue an empty
                                // BUFFER_FLAG_END_OF_STREAM buffer so the output thread drains and
                                // exits. They then leave this loop, and the outer loop reads the
                                // next format unless an error was reported.
                                isEOS = bufferInfo == null || (bufferInfo.flags & BUFFER_FLAG_END_OF_STREAM) > 0;
                                if (!isEOS) {
                                    if ((bufferInfo.flags & BUFFER_FLAG_PARTIAL_FRAME) > 0) {
                                        logger.info("CodecInput read fmt changed, set BUFFER_FLAG_END_OF_STREAM");
                                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        endOfStream = true;
                                        break;
                                    }
                                    // Timestamps arrive in milliseconds and MediaCodec takes
                                    // microseconds, e.g. pts 40 becomes 40,000 us. BUFFER_FLAG_CODEC_CONFIG
                                    // buffers are passed as codec config data.
                                    codec.queueInputBuffer(index, bufferInfo.offset, bufferInfo.size,
                                            TimeUnit.MILLISECONDS.toMicros(bufferInfo.pts), (bufferInfo.flags & BUFFER_FLAG_CODEC_CONFIG) > 0 ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0);
                                } else {
                                    logger.info("CodecInput read EOS, set BUFFER_FLAG_END_OF_STREAM");
                                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    endOfStream = true;
                                    break;
                                }
                            } else {
                                // Negative indexes mean that no buffer is free. They are only
                                // logged, and the loop tries again.
                                if (MediaCodec.INFO_TRY_AGAIN_LATER == index) {
                                    logger.warn("dequeueInputBuffer timeout, please try again later");
                                } else if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == index) {
                                    logger.warn("dequeueInputBuffer format changed, please try again later");
                                } else {
                                    logger.warn("dequeueInputBuffer error, please try again later");
                                }
                            }
                        } catch (Exception e) {
                            // An exception ends only this session. After cleanup the outer loop
                            // reads the next format unless an error was reported.
                            logger.warn("CodecInput Failed to handle input\n", e);
                            break;
                        }
                    }
                } finally {
                    // The output thread is joined first so that it no longer calls into the codec
                    // when the codec is stopped and released.
                    closeOutput();
                    try {
                        codec.stop();
                    } catch (IllegalStateException e) {
                        logger.warn("CodecInput MediaCodec stop exception:\n", e);
                    }
                    codec.release();
                    codec = null;
                }

                if (errorReported) {  // If we have reported the error then we close the codec and thread.
                    logger.warn("CodecInput onDecode error, break from main loop");
                    break;
                }
            }

            logger.info("CodecInput-, this:{}", MediaCodecDecoder.this);
        }
    };

    private Thread outputThread;
    /**
     * Runs once per session. It ends on an end-of-stream buffer, an unexpected index, an exception
     * or an interrupt.
     */
    private final Runnable outputRunnable = new Runnable() {
        @Override
        public void run() {
            logger.info("CodecOutput+");
            try {
                final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                long prevCount = 0;
                outputLoop:
                while (!Thread.currentThread().isInterrupted()) {
                    // Waits up to 1000 ms (1,000,000 us), so an interrupt from closeOutput is
                    // noticed within about a second.
                    int outIndex = codec.dequeueOutputBuffer(bufferInfo, TimeUnit.MILLISECONDS.toMicros(1000));
                    if (outIndex >= 0) {
                        if (verbose && prevCount <= 5) {
                            prevCount++;
                            logger.trace("dequeueOutput 0x{} count:{} index:{} flags:{} offset:{} size:{} pts:{} uptime:{}",
                                    Integer.toHexString(codec.hashCode()),
                                    prevCount,
                                    outIndex,
                                    bufferInfo.flags, bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs,
                                    SystemClock.uptimeMillis() * 1000
                            );
                        }

                        // The end-of-stream buffer holds no frame. It is returned without
                        // rendering, and the loop ends.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                            logger.info("CodecOutput EOS received, exit output loop");
                            codec.releaseOutputBuffer(outIndex, false);
                            break;
                        } else {
                            ByteBuffer outputBuffer = codec.getOutputBuffer(outIndex);

                            // Listeners get the buffer before it is released back to the codec.
                            // The timestamp goes back to milliseconds, e.g. 40,000 us becomes 40.
                            notifyOutput(new VideoBufferInfo(bufferInfo.flags,
                                    bufferInfo.offset,
                                    bufferInfo.size,
                                    TimeUnit.MICROSECONDS.toMillis(bufferInfo.presentationTimeUs)), outputBuffer);

                            final long nanos = System.nanoTime();
                            final boolean needDraw;
                            // Example: setMaxFrameRate(30) gives an interval of 33,333,333 ns. A
                            // frame 20 ms after the last drawn one is dropped, while one 40 ms
                            // after it is drawn and becomes the new reference.
                            if (frameIntervalNanos > 0) {
                                if (nanos - lastDrawTimeNanos < frameIntervalNanos) {
                                    needDraw = false;
                                } else {
                                    needDraw = true;
                                    lastDrawTimeNanos = nanos;
                                }
                            } else {
                                needDraw = true;
                            }

                            if (verbose && prevCount <= 5) {
                                logger.trace("0x{} {} count:{} pts:{} now:{} last:{}",
                                        Integer.toHexString(codec.hashCode()),
                                        needDraw ? "DRAW" : "DROP",
                                        prevCount,
                                        bufferInfo.presentationTimeUs,
                                        nanos,
                                        lastDrawTimeNanos
                                );
                            }

                            // The buffer goes back to the codec in both cases. true renders it to
                            // the surface, false drops it.
                            codec.releaseOutputBuffer(outIndex, needDraw);
                        }
                    } else {
                        switch (outIndex) {
                            // Only logged, since buffers are fetched by index with
                            // getOutputBuffer.
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                logger.trace("INFO_OUTPUT_BUFFERS_CHANGED");
                                break;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                try {
                                    // inputSize is the configured width and height, and outputSize
                                    // is the crop rectangle the codec reports. A mismatch is only
                                    // logged, e.g. 1920x1088 against 1920x1080 gives hRatio
                                    // 1088/1080 ≈ 1.0074.
                                    final android.graphics.Point inputSize = getFormatSize(inputFormat);
                                    logger.trace("INFO_OUTPUT_FORMAT_CHANGED, input fmt:{}, crop size:{}", inputFormat, inputSize);

                                    MediaFormat outFormat = codec.getOutputFormat();
                                    android.graphics.Point outputSize = getCroppedSize(outFormat);
                                    logger.trace("INFO_OUTPUT_FORMAT_CHANGED, output fmt:{}, crop size:{}", outFormat, outputSize);

                                    if (!outputSize.equals(inputSize)) {
                                        final float wRatio = (float) inputSize.x / outputSize.x;
                                        final float hRatio = (float) inputSize.y / outputSize.y;
                                        logger.warn("INFO_OUTPUT_FORMAT_CHANGED, input size:{}, output size:{}, wRatio:{}, hRatio:{}", inputSize, outputSize, wRatio, hRatio);
                                    }

                                    // The size reported is the input size. Without KEY_ROTATION
                                    // the stream's own rotation is passed on. With it the codec
                                    // applies the rotation when rendering, so rotation 0 is
                                    // reported, and for 90 or 270 width and height are swapped,
                                    // e.g. 1920x1080 at 90 becomes 1080x1920.
                                    if (configuredFormat == null || !configuredFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                                        updateFormat(new Decoder.VideoFormat(inputSize.x, inputSize.y, videoFormat.rotate, videoFormat.codec));
                                    } else {
                                        // transferRotation appears only in the log line.
                                        int transferRotation = 0;
                                        int inputRotation = configuredFormat.getInteger(MediaFormat.KEY_ROTATION);
                                        logger.info("INFO_OUTPUT_FORMAT_CHANGED, transfer the input video rotate:[{}] to [{}] for out surface in MediaCodecDecoder", inputRotation, transferRotation);
                                        if (inputRotation == 90 || inputRotation == 270) {
                                            updateFormat(new Decoder.VideoFormat(inputSize.y, inputSize.x, 0, videoFormat.codec));
                                        } else {
                                            updateFormat(new Decoder.VideoFormat(inputSize.x, inputSize.y, 0, videoFormat.codec));
                                        }
                                    }
                                } catch (IllegalStateException e) {
                                    logger.warn("CodecOutput Failed to get output format\n", e);
                                }
                                break;
                            // The wait timed out, so the loop checks the interrupt flag and waits
                            // again.
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                break;
                            // Any other negative index ends the output loop without reporting an
                            // error.
                            default:
                                logger.error("CodecOutput Unexpected index:" + outIndex);
                                break outputLoop;
                        }
                    }
                }
            } catch (IllegalStateException | IllegalArgumentException e) {
                // IllegalStateException and IllegalArgumentException are reported as type 1, code
                // 4. Other exceptions are only logged. notifyError drops both kinds once the input
                // side has queued end of stream.
                logger.error("CodecOutput runnable Failed to handle output, exception:\n", e);
                notifyError(1, 4, e.toString());
            } catch (Exception e) {
                logger.error("CodecOutput runnable Failed to handle output, Unexpected exception:\n", e);
            }

            // Called when the loop ends by end of stream, interrupt, unexpected index or a caught
            // exception.
            notifyOutputAvailable();

            logger.info("CodecOutput-");
        }
    };

    /**
     * super.open(mode) runs first. In SURFACE mode without a surface, nothing starts, and
     * setOutputSurface calls open again once a surface arrives. Synchronized with close and
     * setOutputSurface, so at most one input thread is created.
     */
    @Override
    @androidx.annotation.AnyThread
    public synchronized MediaCodecDecoder open(final Decoder.Mode mode) {
        super.open(mode);
        logger.info("DecoderImplMediaCodec open+, mode:{}, this:{}", mode, this);
        if (Decoder.Mode.SURFACE.equals(mode) && getOutputSurface() == null) {
            logger.warn("DecoderImplMediaCodec open-, this:{}, No surface", this);
            return this;
        }

        if (inputThread == null) {
            inputThread = new Thread(inputRunnable);
            inputThread.setName("CodecInput");
            inputThread.start();
        }
        logger.info("DecoderImplMediaCodec open-, this:{}", this);
        return this;
    }

    /**
     * Interrupts and joins the input thread. Its finally block first joins the output thread and
     * then releases the codec, so once join returns neither thread uses the codec.
     */
    @Override
    @androidx.annotation.AnyThread
    public synchronized MediaCodecDecoder close() {
        logger.debug("DecoderImplMediaCodec, this:{}", this);
        super.close();
        if (inputThread == null) {
            logger.info("DecoderImplMediaCodec closed, thread already halt, this:{}", this);
            return this;
        }

        logger.info("DecoderImplMediaCodec close+, this:{}", this);

        try {
            inputThread.interrupt();
        } catch (final SecurityException ignored) {
            logger.warn("DecoderImplMediaCodec Failed to interrupt input thread\n", ignored);
        }

        try {
            inputThread.join();
        } catch (InterruptedException e) {
            logger.warn("DecoderImplMediaCodec, close get InterruptedException, failed to join input thread\n");

            // join cleared the caller's interrupt status when it threw, so the status is set again
            // for the caller.
            Thread.currentThread().interrupt();
        }
        inputThread = null;
        logger.info("DecoderImplMediaCodec close-, this:{}", this);

        return this;
    }

    /**
     * Passing the current surface does nothing. A new non-null surface calls open when a mode is
     * set, but open starts decoding only if no input thread exists, so a running session keeps the
     * surface it was configured with.
     */
    @Override
    public synchronized Decoder setOutputSurface(@Nullable Surface surface) {
        if (getOutputSurface() == surface) {
            return this;
        }

        super.setOutputSurface(surface);

        if (surface != null && Mode.UNDEFINED != getMode()) {
            open(getMode());
        }

        return this;
    }

    /**
     * Called from the input thread's finally block. It interrupts the output thread and waits for
     * it, which can take up to its one-second dequeue wait.
     */
    private void closeOutput() {
        if (outputThread == null) {
            logger.info("closeOutput closed, thread already halt");
            return;
        }

        logger.info("closeOutput+, this:{}", this);
        try {
            outputThread.interrupt();
        } catch (final SecurityException ignored) {
            logger.warn("closeOutput Failed to interrupt output thread\n", ignored);
        }

        try {
            outputThread.join();
        } catch (InterruptedException e) {
            logger.warn("DecoderImplMediaCodec, closeOutput get InterruptedException, failed to join output thread\n");
            Thread.currentThread().interrupt();
        }
        outputThread = null;
        logger.info("closeOutput-, this:{}", this);
    }

    /**
     * Crop bounds are inclusive, so width = right + 1 - left, e.g. left 0 and right 1919 give
     * 1920. A dimension whose two crop keys are not both present keeps KEY_WIDTH or KEY_HEIGHT.
     */
    @NonNull
    private static android.graphics.Point getCroppedSize(@NonNull MediaFormat format) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        if (format.containsKey(MediaFormat.KEY_CROP_LEFT) &&
                format.containsKey(MediaFormat.KEY_CROP_RIGHT)) {
            width = format.getInteger(MediaFormat.KEY_CROP_RIGHT) + 1 - format.getInteger(MediaFormat.KEY_CROP_LEFT);
        }
        if (format.containsKey(MediaFormat.KEY_CROP_TOP) &&
                format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
            height = format.getInteger(MediaFormat.KEY_CROP_BOTTOM) + 1 - format.getInteger(MediaFormat.KEY_CROP_TOP);
        }

        return new android.graphics.Point(width, height);
    }

    /**
     * Returns the raw width and height with no crop applied. It is used for the input format.
     */
    @NonNull
    private static android.graphics.Point getFormatSize(@NonNull MediaFormat format) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);

        return new android.graphics.Point(width, height);
    }

    /**
     * Takes effect when the input thread next reads a format. It is not synchronized with that
     * thread.
     */
    public MediaCodecDecoder setCodecFactory(final VideoDecoderFactory decoderFactory) {
        this.codecFactory = decoderFactory;
        return this;
    }

    /**
     * 0 or less turns the limit off. Otherwise the interval is one second divided by the rate,
     * e.g. 60 gives (long) (1e9 / 60) = 16,666,666 ns.
     */
    public MediaCodecDecoder setMaxFrameRate(final int frameRate) {
        this.frameIntervalNanos = frameRate > 0
                ? (long) (1 / (double) frameRate * 1_000_000_000) // 1 sec for total nanos
                : 0;
        return this;
    }

    /**
     * Errors are dropped when the calling thread is interrupted, as it is during close, or after
     * end of stream was queued. Only the first remaining error reaches super.notifyError.
     */
    @Override
    protected void notifyError(final int type, final int code, final String message) {
        if (Thread.currentThread().isInterrupted() || endOfStream) {
            logger.warn("DecoderImplMediaCodec had closed or interrupted, then skip the error:{}", code);
            return;
        }
        logger.error("DecoderImplMediaCodec, error:{}, message:{}, this:{}", code, message, this);

        // The check and the set happen under the same lock, so when the input and output threads
        // fail together, only one of them forwards its error.
        final boolean tmpReported;
        synchronized (this) {
            tmpReported = errorReported;
            errorReported = true;
        }
        if (!tmpReported) {
            super.notifyError(type, code, message);
        }
    }
}
