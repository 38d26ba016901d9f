/*
 * Packs a tracking error into one int rendered as uppercase hex. Callers fill a
 * TrackingErrorCodeBuilder, then build copies the builder's values through the checking
 * constructor, which throws if any field is out of range. pack lays out sslErr in bits 0-3, errno
 * in bits 4-11, type in bits 12-15 and reserved from bit 16 up.
 */
package com.galsario.remote.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingErrorCode {
    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    private int reserved;
    private int type;
    private int errno;
    private int sslErr;

    /**
     * Example: sslErr 0x3, errno 0x12, type 0x5 and reserved 0x1 give 0x3 | 0x120 | 0x5000 |
     * 0x10000 = 0x15123, which toString prints as "15123". The limits checked by the constructor
     * keep the parts from overlapping.
     */
    private int pack() {
        int packed = 0;
        packed |= sslErr;
        packed |= errno << 4;
        packed |= type << 0xC;
        packed |= reserved << 0x10;

        return packed;
    }

    /**
     * Widens a byte without sign extension, so (byte) -1 becomes 255 rather than -1, and every
     * result lies in 0..255.
     */
    public static int toUnsigned(byte value) {
        return (value) & 0xFF;
    }

    @Override
    public String toString() {
        return Integer.toHexString(pack()).toUpperCase();
    }

    private TrackingErrorCode() {
    }

    /**
     * Limits: reserved, type and sslErr at most 0xF, errno at most 0xFF. Values cannot be
     * negative, because the byte setters go through toUnsigned and ErrorType codes run from 0 to
     * 0xF. The first field over its limit is logged and throws.
     */
    private TrackingErrorCode(TrackingErrorCode source) throws IllegalArgumentException {
        if (source.reserved > 0xF) {
            logger.warn("reserved:{}, max:{}", source.reserved, 0xF);
            throw new IllegalArgumentException("Bad reserved filed");
        } else {
            reserved = source.reserved;
        }

        if (source.type > 0xF) {
            logger.warn("type:{}, max:{}", source.type, 0xF);
            throw new IllegalArgumentException("Bad type filed");
        } else {
            type = source.type;
        }

        if (source.errno > 0xFF) {
            logger.warn("errno:{}, max:{}", source.errno, 0xFF);
            throw new IllegalArgumentException("Bad errno filed");
        } else {
            errno = source.errno;
        }

        if (source.sslErr > 0xF) {
            logger.warn("sslErr:{}, max:{}", source.sslErr, 0xF);
            throw new IllegalArgumentException("Bad sslErr filed");
        } else {
            sslErr = source.sslErr;
        }


    }

    public static class TrackingErrorCodeBuilder {
        /**
         * Scratch object the setters write into; build copies it through the checking constructor,
         * so one builder can produce several codes.
         */
        private final TrackingErrorCode result;

        public TrackingErrorCodeBuilder() {
            result = new TrackingErrorCode();
        }

        /**
         * Throws IllegalArgumentException when a field exceeds its limit; for example,
         * setSslErr((byte) 0x10) passes the setter but fails here.
         */
        public TrackingErrorCode build() throws IllegalArgumentException {
            return new TrackingErrorCode(result);
        }

        public TrackingErrorCodeBuilder setErrno(byte errno) {
            result.errno = toUnsigned(errno);
            return this;
        }

        public TrackingErrorCodeBuilder setReserved(byte reserved) {
            result.reserved = toUnsigned(reserved);
            return this;
        }

        public TrackingErrorCodeBuilder setSslErr(byte sslErr) {
            result.sslErr = toUnsigned(sslErr);
            return this;
        }

        public TrackingErrorCodeBuilder setType(byte type) {
            result.type = toUnsigned(type);
            return this;
        }

        public TrackingErrorCodeBuilder setType(ErrorType type) {
            result.type = type.getCode();
            return this;
        }
    }

    /**
     * Error type
     */
    public enum ErrorType {
        /**
         * Unknown
         */
        TYPE_UNKNOWN(0x0),
        /**
         * Relay not ready
         */
        TYPE_RELAY_NOT_READY(0x1),
        /**
         * Relay busy
         */
        TYPE_RELAY_BUSY(0x2),
        /**
         * Socket timeout
         */
        TYPE_SOCKET_TIMEOUT(0x3),
        /**
         * Socket EOF
         */
        TYPE_SOCKET_EOF(0x4),
        /**
         * Bad protocol
         */
        TYPE_BAD_PROTOCOL(0x5),
        /**
         * Socket SSL unrecoverable
         */
        TYPE_SOCKET_SSL_UNRECOVERABLE(0x6),
        /**
         * Socket unreachable
         */
        TYPE_SOCKET_UNREACH(0x7),


        /**
         * 0xF is the largest value the four-bit type field accepts, so this code still passes the
         * constructor check.
         */
        TYPE_MAX(0xF);

        private final int code;

        ErrorType(int code){
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
