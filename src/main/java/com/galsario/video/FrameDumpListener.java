/*
 * Decorates a VideoListener so each decoded frame, after being forwarded, is also written to a
 * file in outputDir. onFormat records the current format and resets the frame counter; onFrame
 * builds the file name from that format's width and height, so onFormat must arrive before the
 * first frame. In LAST mode each frame overwrites one file per resolution; in ALL mode each frame
 * gets its own indexed file.
 */
package com.galsario.video;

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

public class FrameDumpListener extends VideoListener.ForwardingVideoListener {
    private final Logger log = LoggerFactory.getLogger("ST-Video");

    public enum DumpMode {
        ALL,
        LAST,
    }

    private DumpMode mode = DumpMode.LAST;
    private final File outputDir;

    // Maintained state
    private Decoder.VideoFormat format;
    /**
     * Counts frames since the last format change; it still advances when a write fails.
     */
    private int frameIndex;

    /**
     * Scratch array reused across frames and reallocated only when a frame is larger.
     */
    private byte[] frameData;

    public FrameDumpListener(VideoListener listener) {
        super(listener);

        outputDir = Environment.getExternalStorageDirectory();
        log.debug("RECORD to <{}>", outputDir);
    }

    public FrameDumpListener(VideoListener listener, File outputDir) {
        super(listener);

        this.outputDir = outputDir;
        log.debug("RECORD to <{}>", outputDir);
    }

    public FrameDumpListener setMode(DumpMode mode) {
        log.trace("value:{}", mode);
        this.mode = mode;
        return this;
    }

    @Override
    public void onFrame(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buffer) {
        super.onFrame(decoder, info, buffer);

        log.trace("decoder:{} info:{} format:{}", decoder, info, buffer);

        if (frameData == null || frameData.length < info.size) {
            frameData = new byte[info.size];
        }
        ((Buffer) buffer).position(info.offset);
        // Reads size bytes starting at info.offset and moves the buffer's position; the delegate
        // has already run on this buffer.
        buffer.get(frameData, 0, info.size);

        log.debug("RECORD frame index:{} offset:{} size:{} pts:{}", frameIndex, info.offset, info.size, info.pts);

        final String fileName;
        if (mode == DumpMode.ALL) {
            // Example: width 1920, height 1080, index 3 gives galsario_1920_1080.frame.3; LAST
            // mode drops the index.
            fileName = String.format(Locale.US, "galsario_%d_%d.frame.%d", format.width, format.height, frameIndex);
        } else {
            fileName = String.format(Locale.US, "galsario_%d_%d.frame", format.width, format.height);
        }
        try (OutputStream out = new FileOutputStream(new File(outputDir, fileName))) {
            out.write(frameData, 0, info.size);
        } catch (IOException e) {
            log.warn("Failed to output file - {}", e.getMessage());
        }

        ++frameIndex;
    }

    @Override
    public void onFormat(Decoder decoder, Decoder.VideoFormat format) {
        super.onFormat(decoder, format);

        log.trace("decoder:{} format:{}", decoder, format);

        this.format = format;
        frameIndex = 0;
    }
}
