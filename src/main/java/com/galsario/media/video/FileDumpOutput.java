/*
 * Copies each codec-config block and encoded frame into a pair of files and passes every call on
 * unchanged to the next sink. The data file holds the raw bytes back to back. The index file holds
 * one record per block: a 4-byte size and an 8-byte timestamp, both big-endian as DataOutputStream
 * writes them. Both files are named from the construction time in seconds and are closed at end of
 * stream, and write errors are only logged.
 */
package com.galsario.media.video;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDumpOutput extends EncodedFrameSink.DelegatingFrameSink {
    private final static Logger logger = LoggerFactory.getLogger("ST-Media");

    private DataOutputStream indexStream;
    private FileOutputStream dataStream;

    private byte[] frameBuffer;

    public FileDumpOutput(EncodedFrameSink out, File root) {
        super(out);

        // Seconds since the epoch pair the two files, e.g. 1700000000 gives
        // galsario_1700000000.index and galsario_1700000000.data.
        final String token = String.valueOf(System.currentTimeMillis() / 1000L);
        final File index = new File(root, "galsario_" + token + ".index");
        final File data = new File(root, "galsario_" + token + ".data");
        logger.info("index:<{}>", index);
        logger.info("data:<{}>", data);

        // If either open fails, its stream stays null and later writes to it are skipped, so data
        // may be written without an index.
        try {
            this.dataStream = new FileOutputStream(data);
            this.indexStream = new DataOutputStream(new FileOutputStream(index));
        } catch (Exception e) {
            logger.warn("Failed to open file - {}", e.getMessage());
        }
    }

    @Override
    public void onEndOfStream() {
        try {
            if (indexStream != null) indexStream.close();
            if (dataStream != null) dataStream.close();
        } catch (Exception e) {
            logger.warn("Failed to close file - {}", e.getMessage());
        }
        // Both files are closed before end of stream is passed on.
        super.onEndOfStream();
    }

    @Override
    public void onCodecConfig(ByteBuffer bb, int offset, int size) {
        try {
            // frameBuffer grows to the largest block seen and is reused for later ones.
            if (frameBuffer == null || frameBuffer.length < size)
                frameBuffer = new byte[size];

            ((Buffer) bb).mark();
            ((Buffer) bb).position(offset);
            // mark, position and reset around the copy leave bb's position as the caller set it,
            // so the next sink reads the same bytes.
            bb.get(frameBuffer, 0, size);
            ((Buffer) bb).reset();

            if (indexStream != null) {
                // A config record stores timestamp 0, so each index record is 12 bytes whatever
                // the kind of block.
                indexStream.writeInt(size);
                indexStream.writeLong(0);
            }
            if (dataStream != null) dataStream.write(frameBuffer, 0, size);
        } catch (Exception e) {
            logger.warn("Failed to write config - {}", e.getMessage());
        }

        // Forwarding happens even when the copy or a write failed.
        super.onCodecConfig(bb, offset, size);
    }

    @Override
    public void onFrame(ByteBuffer bb, int offset, int size, final long timestamp, final int flags) {
        try {
            if (frameBuffer == null || frameBuffer.length < size)
                frameBuffer = new byte[size];

            ((Buffer) bb).mark();
            ((Buffer) bb).position(offset);
            bb.get(frameBuffer, 0, size);
            ((Buffer) bb).reset();

            if (indexStream != null) {
                indexStream.writeInt(size);
                // Frames use the same 12-byte layout, with the caller's timestamp.
                indexStream.writeLong(timestamp);
            }
            if (dataStream != null) dataStream.write(frameBuffer, 0, size);
        } catch (Exception e) {
            logger.warn("Failed to write frame - {}", e.getMessage());
        }

        super.onFrame(bb, offset, size, timestamp, flags);
    }
}
