/*
 * Decoder listener that passes every event on to a wrapped listener and then writes each decoded
 * frame's bytes to a file in an output directory. onFormatChanged records the video format and
 * restarts the frame counter. onFrameDecoded copies the frame into a reusable array and builds the
 * file name from the recorded width and height, adding the frame index in ALL mode.
 */
package com.galsario.media.video;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrameRecorder extends DecoderListener.ForwardingDecoderListener {
    private final Logger        logger = LoggerFactory.getLogger("ST-Media");

    public enum RecordMode {
        ALL,
        LAST
    }

    /**
     * The one-argument constructor uses the external storage root.
     */
    private final File      outputDir;

    /**
     * LAST by default, so only the newest frame of each size stays on disk.
     */
    private RecordMode      mode = RecordMode.LAST;

    private byte[]          frameBuffer;
    private int             frameIndex;
    private Decoder.VideoFormat format;

    public FrameRecorder(DecoderListener listener) {
        super(listener);
        outputDir = Environment.getExternalStorageDirectory();
        logger.debug("RECORD to <{}>", outputDir);
    }

    public FrameRecorder(DecoderListener listener, File outputDir) {
        super(listener);
        this.outputDir = outputDir;
        logger.debug("RECORD to <{}>", outputDir);
    }

    public FrameRecorder setMode(RecordMode value) {
        logger.trace("value:{}", value);
        mode = value;
        return this;
    }

    @Override
    public void onFrameDecoded(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer frame) {
        super.onFrameDecoded(decoder, info, frame);
        logger.trace("decoder:{} info:{} format:{}", decoder, info, frame);

        // The array only grows and is reused: a 1,382,400-byte frame after a 3,110,400-byte one
        // reuses the larger array and writes just its first info.size bytes.
        if ((frameBuffer == null) || (frameBuffer.length < info.size)) {
            frameBuffer = new byte[info.size];
        }

        ((Buffer) frame).position(info.offset);
        // Reads info.size bytes starting at info.offset, which moves the frame buffer's position;
        // the wrapped listener has already seen the frame by then.
        frame.get(frameBuffer, 0, info.size);

        logger.debug("RECORD frame index:{} offset:{} size:{} pts:{}", frameIndex, info.offset, info.size, info.pts);
        final String fileName;
        // Needs onFormatChanged to have run first. ALL gives names like
        // galsario_1280_720.frame.3; LAST overwrites one file per size.
        if (mode == RecordMode.ALL) {
            fileName = String.format(Locale.US, "galsario_%d_%d.frame.%d", format.width, format.height, frameIndex);
        } else {
            fileName = String.format(Locale.US, "galsario_%d_%d.frame", format.width, format.height);
        }

        // A write failure is only logged; the index still advances, so ALL mode leaves a gap in
        // the numbering.
        try (OutputStream output = new FileOutputStream(new File(outputDir, fileName))) {
            output.write(frameBuffer, 0, info.size);
        } catch (IOException e) {
            logger.warn("Failed to output file - {}", e.getMessage());
        }

        frameIndex++;
    }

    @Override
    public void onFormatChanged(Decoder decoder, Decoder.VideoFormat format) {
        super.onFormatChanged(decoder, format);
        logger.trace("decoder:{} format:{}", decoder, format);

        this.format = format;
        // ALL mode numbers frames from 0 again for each new format, so files from an earlier
        // format of the same size are overwritten.
        frameIndex = 0;
    }
}
