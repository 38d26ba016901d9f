/*
 * Copies each packet's bytes to an output file and, if an index file is given, appends each
 * packet's size to it, then forwards the packet to the next sink. Both streams open in the
 * constructor. They are closed and nulled on the first end-of-stream or error packet, so later
 * packets are still forwarded but not written; finalize closes whatever is still open.
 */
package com.galsario.media.audio;

import androidx.annotation.NonNull;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link FileSink} is a {@link AudioSink.ForwardingSink} dumping packets in buffer to specified output file.
 * Exiting while saw {@link PacketInfo#FLAG_END_OF_STREAM}.
 *
 * @see AudioSink.ForwardingSink
 */
public class FileSink extends AudioSink.ForwardingSink {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    /**
     * Scratch copy reused across packets; it only grows. Sizes 100 then 60 share one 100-byte
     * array, and a later 200 replaces it.
     */
    private byte[] buffer;
    private OutputStream output;
    private DataOutputStream index;

    public FileSink(AudioSink audioSink, File out) {
        this(audioSink, out, null);
    }

    public FileSink(AudioSink audioSink, File out, File idx) {
        super(audioSink);
        LOG.trace("");
        // On FileNotFoundException the stream that failed stays null and its writes are skipped;
        // if only the index file fails, the output file stays open.
        try {
            this.output = new FileOutputStream(out);
            LOG.info("Open output file - {}", out.getAbsolutePath());
            if (idx != null) {
                this.index = new DataOutputStream(new FileOutputStream(idx));
                LOG.info("Open index file - {}", idx.getAbsolutePath());
            }
        } catch (FileNotFoundException e) {
            LOG.warn("Failed to open output file - {}", e.getMessage());
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LOG.trace("");
        try {
            if (this.output != null) {
                this.output.close();
            }

            if (this.index != null) {
                this.index.close();
            }
        } catch (Exception e) {
            LOG.warn("Failed to close output file - {}", e.getMessage());
        }
    }

    @Override
    public void onBuffer(@NonNull PacketInfo packetInfo, @NonNull ByteBuffer byteBuffer) {
        LOG.debug("flags:{} offset:{} size:{} timestamp:{}",
                packetInfo.flags,
                packetInfo.offset,
                packetInfo.size,
                packetInfo.timestamp
        );
        try {
            if (buffer == null || (buffer.length < packetInfo.size)) {
                buffer = new byte[packetInfo.size];
            }
            // Copies exactly size bytes from offset, leaving the buffer's position just past them
            // when the packet is forwarded.
            byteBuffer.position(packetInfo.offset);
            byteBuffer.get(buffer, 0, packetInfo.size);
            if (output != null) {
                output.write(buffer, 0, packetInfo.size);
            }
            if (index != null) {
                // writeInt stores the size as four big-endian bytes, one entry per packet in write
                // order.
                index.writeInt(packetInfo.size);
            }
            if (packetInfo.flags == PacketInfo.FLAG_END_OF_STREAM
                    || packetInfo.flags == PacketInfo.FLAG_ERROR) {
                if (output != null) {
                    output.close();
                    output = null;
                }
                if (index != null) {
                    index.close();
                    index = null;
                }
            }
        } catch (IOException e) {
            LOG.warn("Failed to write output file - {}", e.getMessage());
        }
        // Forwarding happens even after a write failure or once the files are closed.
        super.onBuffer(packetInfo, byteBuffer);
    }
}
