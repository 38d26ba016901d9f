/*
 * Describes how a session ended: a reason code with an optional error, disconnect code, message
 * and benchmark, built through SessionEofBuilder or taken from the two shared instances.
 * toStatusCode maps a reason to one of five status codes, and isSameReason compares two ends by
 * reason alone. All fields are final once constructed.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.BenchmarkBean;

import java.io.Serializable;

public class SessionEof implements Serializable {
    public static final int CODE_MASK_A = 0x20014;
    public static final int CODE_MASK_B = 0x10002;


    /**
     * Unset fields keep Java defaults, zero or null; build copies the current values, so setters
     * called afterwards do not change an instance already built.
     */
    public static class SessionEofBuilder {
        private int reason;
        private int srsError;
        @Nullable
        private String message;
        private long disconnectCode;
        private BenchmarkBean benchmark;

        public SessionEofBuilder setDisconnectCode(long disconnectCode) {
            this.disconnectCode = disconnectCode;
            return this;
        }

        public SessionEofBuilder setSrsError(int srsError) {
            this.srsError = srsError;
            return this;
        }

        public SessionEofBuilder setMessage(@Nullable String message) {
            this.message = message;
            return this;
        }

        public SessionEofBuilder setReason(int reason) {
            this.reason = reason;
            return this;
        }

        public SessionEofBuilder setBenchmark(BenchmarkBean benchmark) {
            this.benchmark = benchmark;
            return this;
        }

        public SessionEof build() {
            return new SessionEof(this);
        }
    }

    /**
     * Both use the reason-only constructor; NORMAL has reason 0, which toStatusCode maps to 400
     * through the default branch, and DISCONNECTED has reason 7, which maps to 201.
     */
    public static SessionEof NORMAL = new SessionEof(0);
    public static SessionEof DISCONNECTED = new SessionEof(7);

    public final int reason;
    public final int srsError;
    @Nullable
    public final String message;
    public final long disconnectCode;

    public final BenchmarkBean benchmark;


    /**
     * Reasons 3, 4 and 7 have their own codes; 5, 6 and 8 through 14 share 200; any other value,
     * including 0, 1, 2 and negatives, gives 400. Example: toStatusCode(9) is 200.
     */
    public static int toStatusCode(int reason) {
        int codes = 0;
        switch (reason) {
            case 3:
                codes = 202;
                break;
            case 4:
                codes = 203;
                break;
            case 7:
                codes = 201;
                break;
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                codes = 200;
                break;
            default:
                codes = 400;
                break;
        }
        return codes;
    }

    /**
     * Null gives false; message, error codes and benchmark are ignored, so two ends with equal
     * reasons match.
     */
    public boolean isSameReason(@Nullable SessionEof sessionEof) {
        if (sessionEof == null) {
            return false;
        }
        return this.reason == sessionEof.reason;
    }

    @Override
    public String toString() {
        // benchmark is left out, and a null message prints as message='null'.
        final StringBuilder sb = new StringBuilder("SessionEOF{");
        sb.append("reason=").append(reason);
        sb.append(", srs_error=").append(srsError);
        sb.append(", disconnect_code=").append(disconnectCode);
        sb.append(", message='").append(message).append('\'');
        sb.append('}');
        return sb.toString();
    }

    private SessionEof(int reason) {
        this.reason = reason;
        this.srsError = 0; // DUMMY VALUE for this field
        this.message = null;
        this.disconnectCode = 0L;
        this.benchmark = null;
    }

    private SessionEof(SessionEofBuilder builder) {
        this.reason = builder.reason;
        this.srsError = builder.srsError;
        this.message = builder.message;
        this.disconnectCode = builder.disconnectCode;
        this.benchmark = builder.benchmark;
    }

}
