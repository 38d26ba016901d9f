/*
 * Wraps another codec input, returning each read's info as the wrapped input gives it, while
 * appending each frame's bytes to a raw data file in external storage and a size-and-timestamp
 * record to a parallel index file. open recreates both files before opening the wrapped input,
 * readBufferInfo records after each successful read, and close closes both streams before closing
 * the wrapped input.
 */
package com.galsario.media.video;

import android.os.Environment;

import androidx.annotation.NonNull;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingVideoBuffer extends CodecInput.DelegatingCodecInput {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    private final String dataPath = Environment.getExternalStorageDirectory() + "/libVideo.h264";
    private final String indexPath = Environment.getExternalStorageDirectory() + "/libVideo.index";
    private File dataFile;
    private File indexFile;
    /**
     * Both streams stay null if open fails, which makes readBufferInfo skip recording while still
     * returning frames.
     */
    private FileOutputStream dataStream;
    private DataOutputStream indexStream;

    public RecordingVideoBuffer(CodecInput input) {
        super(input);
    }

    @Override
    public Decoder.VideoBufferInfo readBufferInfo(@NonNull ByteBuffer videoBuffer) {

        Decoder.VideoBufferInfo info = null;
        // A closed or unopened delegate throws IllegalStateException; it is logged and the read
        // yields null instead.
        try {
            info = super.readBufferInfo(videoBuffer);
        } catch (IllegalStateException e) {
            logger.warn("IllegalStateException:\n", e);
        }

        // Recording needs an array-backed buffer because bytes are written straight from its
        // backing array, from info.offset for info.size bytes.
        if (info != null && dataStream != null && indexStream != null && videoBuffer.hasArray()) {
            try {
                logger.debug("recorder file is write");
                final int size = info.size;
                long pts = info.pts;
                final int offset = info.offset;
                dataStream.write(videoBuffer.array(), offset, size);
                // Each index record is a big-endian 4-byte size followed by an 8-byte pts, 12
                // bytes per frame; summing sizes gives each frame's start in the data file, e.g.
                // sizes 1200 and 800 place the second frame at byte 1200.
                indexStream.writeInt(size);
                indexStream.writeLong(pts);

            } catch (IOException e) {
                logger.warn("Exception:\n", e);
            }
        }
        return info;
    }

    @Override
    public void close() {
        if (dataStream != null) {
            try {
                dataStream.close();
            } catch (IOException e) {
                logger.warn("Exception:\n", e);
            }
        }
        if (indexStream != null) {
            try {
                indexStream.close();
            } catch (IOException e) {
                logger.warn("Exception:\n", e);
            }
        }
        logger.debug("recorder file is close");
        super.close();
    }

    @Override
    public void open() {
        dataFile = new File(dataPath);
        indexFile = new File(indexPath);
        try {
            // Old recordings are removed first so each open starts both files empty; failures here
            // are only logged.
            if (dataFile.exists() && !dataFile.delete()) {
                logger.warn("Delete video data file:{} failed", dataFile);
            }
            if (indexFile.exists() && !indexFile.delete()) {
                logger.warn("Delete video index file:{} failed", indexFile);
            }

            if (!dataFile.createNewFile()) {
                logger.warn("Create video data file:{} failed", dataFile);
            }
            if (!indexFile.createNewFile()) {
                logger.warn("Create video index file:{} failed", indexFile);
            }
            dataStream = new FileOutputStream(dataFile);
            indexStream = new DataOutputStream(new FileOutputStream(indexFile));
        } catch (Exception e) {
            logger.warn("Exception:\n", e);
        }
        logger.debug("recorder file is open");
        super.open();
    }
}
