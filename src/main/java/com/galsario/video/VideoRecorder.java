/*
 * Wraps an InputSource2 and records every buffer read through it to two files in external storage.
 * open deletes and recreates the data and index files, opens streams on them, then opens the
 * wrapped source. readBuffer passes each read through, appends the frame bytes to the data file
 * and adds a size and timestamp record to the index. close closes both streams before closing the
 * source.
 */
package com.galsario.video;

import android.os.Environment;

import androidx.annotation.NonNull;

import com.galsario.video.Decoder.VideoBufferInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoRecorder
        extends InputSource2.DelegatingInput {
    private final Logger log = LoggerFactory.getLogger("ST-Video");

    /**
     * Both paths are fixed, so each open replaces the previous recording.
     */
    private final String dataPath = Environment.getExternalStorageDirectory() + "/libVideo.h264";
    private final String indexPath = Environment.getExternalStorageDirectory() + "/libVideo.index";

    private File dataFile;
    private FileOutputStream dataStream;

    private File indexFile;
    private DataOutputStream indexStream;

    public VideoRecorder(InputSource2 source) {
        super(source);
    }

    @Override
    public VideoBufferInfo readBuffer(@NonNull ByteBuffer buffer) {
        VideoBufferInfo result = null;
        try {
            // An IllegalStateException from the wrapped source is logged and becomes a null result
            // instead of propagating.
            result = super.readBuffer(buffer);
        } catch (IllegalStateException e) {
            log.warn("IllegalStateException:\n", e);
        }
        // Recording needs a result, both streams open and an array-backed buffer; otherwise the
        // read passes through unrecorded, for example after open failed.
        if (result != null && dataStream != null && indexStream != null && buffer.hasArray()) {
            try {
                log.debug("recorder file is write");
                int size = result.size;
                long pts = result.pts;
                int offset = result.offset;
                dataStream.write(buffer.array(), offset, size);

                // Each index record is a 4-byte big-endian size followed by an 8-byte pts, 12
                // bytes per frame, which is enough to split the data file back into frames.
                indexStream.writeInt(size);
                indexStream.writeLong(pts);
            } catch (IOException e) {
                log.warn("Exception:\n", e);
            }
        }
        return result;
    }

    @Override
    public void close() {
        if (dataStream != null) {
            try {
                dataStream.close();
            } catch (IOException e) {
                log.warn("Exception:\n", e);
            }
        }
        if (indexStream != null) {
            try {
                indexStream.close();
            } catch (IOException e) {
                log.warn("Exception:\n", e);
            }
        }
        log.debug("recorder file is close");
        super.close();
    }

    @Override
    public void open() {
        dataFile = new File(dataPath);
        indexFile = new File(indexPath);
        try {
            if (dataFile.exists()) {
                if (!dataFile.delete()) {
                    log.warn("Delete video data file:{} failed", dataFile);
                }
            }
            if (indexFile.exists()) {
                if (!indexFile.delete()) {
                    log.warn("Delete video index file:{} failed", indexFile);
                }
            }
            if (!dataFile.createNewFile()) {
                log.warn("Create video data file:{} failed", dataFile);
            }
            if (!indexFile.createNewFile()) {
                log.warn("Create video index file:{} failed", indexFile);
            }
            // Failures are only logged: if either stream cannot be opened, indexStream stays null,
            // readBuffer records nothing and super.open still runs.
            dataStream = new FileOutputStream(dataFile);
            indexStream = new DataOutputStream(new FileOutputStream(indexFile));
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }
        log.debug("recorder file is open");
        super.open();
    }
}
