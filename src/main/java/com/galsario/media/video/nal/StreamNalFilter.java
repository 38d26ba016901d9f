/*
 * Finds where frames end from an index stream of records, each a 4-byte size and an 8-byte
 * timestamp, matching the layout FileDumpOutput writes. It returns CONTINUE until the lengths of
 * the units passed in add up to the record's size. It then returns CUT and stamps the unit with
 * the timestamp converted to microseconds.
 */
package com.galsario.media.video.nal;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class StreamNalFilter implements NalFilter {
    private DataInputStream input;
    private int frameSize;
    private long frameTimestamp;
    private int bytesRead;
    private TimestampUnit timestampUnit = TimestampUnit.MICROSECOND;

    public StreamNalFilter(InputStream is) {
        setInputStream(is);
    }

    public enum TimestampUnit {
        MILLISECOND,
        MICROSECOND,
        NANOSECOND
    }

    @Override
    public FilterResult filter(NalParser.NalUnit nal, ByteBuffer bb, int pos, int len) {
        try {
            if (bytesRead == 0) {
                // A new record is read only at the start of a frame.
                frameSize = input.readInt();
                frameTimestamp = input.readLong();
            }

            bytesRead += len;
            // Example: with a record size of 1000, units of 600 and 400 bytes give CONTINUE and
            // then CUT; a unit that overruns the size also cuts.
            if (bytesRead < frameSize) {
                return FilterResult.CONTINUE;
            }
        } catch (IOException e) {
            // end of stream
        }

        // After a read failure every call cuts at once and reuses the last timestamp read.
        bytesRead = 0;
        if (nal != null) {
            long ts = frameTimestamp;
            // Microsecond values pass unchanged, milliseconds are multiplied by 1000 and
            // nanoseconds divided by 1000.
            switch (timestampUnit) {
                case MILLISECOND:
                    ts *= 1000L;
                    break;
                case NANOSECOND:
                    ts /= 1000L;
                    break;
            }
            nal.timestamp = ts;
        }
        return FilterResult.CUT;
    }

    public StreamNalFilter setTimestampUnit(TimestampUnit unit) {
        timestampUnit = unit;
        return this;
    }

    public void setInputStream(InputStream is) {
        input = new DataInputStream(is);
    }
}
