/*
 * Holds one session's identity data (start time, token, connection pool target id and session id)
 * in final fields. The retry and error fields stay mutable through setters that return the same
 * instance for chaining. Instances can only be made through the nested Builder, because the
 * constructor is private. toBuilder copies every field back into a new Builder, so a changed copy
 * can be built while the original stays as it is.
 */
package com.galsario.remote.session.tracking;

import java.io.Serializable;

/**
 * Immutable (mostly, except for counters) session context.
 */
public class SessionContext implements Serializable {
    /**
     * These four fields are set once from the builder and cannot change afterwards.
     */
    public final long startTime;
    public final String permissionToken;
    public final String connPoolTargetId;
    /**
     * The non-final fields change after build through the setters below, which mutate this
     * instance in place.
     */
    private int retryCount;
    private int retryFlag;
    private boolean autoRetry;
    public final long sessionId;
    private int retryDelay;
    private int errorCode;

    /**
     * Create builder to modify.
     */
    public Builder toBuilder() {
        // Copies all nine fields, including errorCode, retryDelay and autoRetry, which toString
        // leaves out. A new field has to be copied both here and in the private constructor,
        // otherwise copies reset it to its default.
        Builder builder = new Builder();
        builder.startTime = this.startTime;
        builder.permissionToken = this.permissionToken;
        builder.connPoolTargetId = this.connPoolTargetId;
        builder.retryCount = this.retryCount;
        builder.retryFlag = this.retryFlag;
        builder.errorCode = this.errorCode;
        builder.sessionId = this.sessionId;
        builder.retryDelay = this.retryDelay;
        builder.autoRetry = this.autoRetry;
        return builder;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getRetryFlag() {
        return retryFlag;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    /**
     * Any nonzero code counts as an error, negative values included. A Builder whose setErrorCode
     * was never called leaves the code at 0, so this returns false.
     */
    public boolean hasError() {
        return errorCode != 0;
    }

    /**
     * Unlike the Builder setters, these change this object itself. Code that needs a separate copy
     * should go through toBuilder().build().
     */
    public SessionContext setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
        return this;
    }

    public SessionContext setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
        return this;
    }

    public SessionContext setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public SessionContext setRetryFlag(int retryFlag) {
        this.retryFlag = retryFlag;
        return this;
    }

    public SessionContext setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    @Override
    public String toString() {
        // Prints identity and retry count and flag only; retryDelay, errorCode and autoRetry are
        // not shown.
        return "SessionContext{" +
                "id=" + sessionId +
                ", startTime=" + startTime +
                ", permissionToken='" + permissionToken + '\'' +
                ", connPoolTargetId='" + connPoolTargetId + '\'' +
                ", retryCount=" + retryCount +
                ", retryFlag=" + retryFlag +
                '}';
    }

    /**
     * Copies the builder's primitives and String references, so setter calls on the builder after
     * build do not affect instances already built.
     */
    private SessionContext(Builder builder) {
        this.startTime = builder.startTime;
        this.permissionToken = builder.permissionToken;
        this.connPoolTargetId = builder.connPoolTargetId;
        this.retryCount = builder.retryCount;
        this.retryFlag = builder.retryFlag;
        this.autoRetry = builder.autoRetry;
        this.sessionId = builder.sessionId;
        this.retryDelay = builder.retryDelay;
        this.errorCode = builder.errorCode;
    }

    /**
     * Fields that are never set keep Java defaults: 0 for numbers, false for autoRetry and null
     * for the strings.
     */
    public static class Builder {
        private long startTime;
        private String permissionToken;
        private String connPoolTargetId;
        private int retryCount;
        private int retryFlag;
        private boolean autoRetry;
        private long sessionId;
        private int retryDelay;
        private int errorCode;

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setRetryDelay(int retryDelay) {
            this.retryDelay = retryDelay;
            return this;
        }

        /**
         * Each call returns a new instance from the builder's current values, so one builder can
         * produce several contexts.
         */
        public SessionContext build() {
            return new SessionContext(this);
        }

        public Builder setConnPoolTargetId(String targetId) {
            this.connPoolTargetId = targetId;
            return this;
        }

        public Builder setSessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setPermissionToken(String permissionToken) {
            this.permissionToken = permissionToken;
            return this;
        }

        public Builder setRetryCount(int count) {
            this.retryCount = count;
            return this;
        }

        public Builder setRetryFlag(int flag) {
            this.retryFlag = flag;
            return this;
        }

        public Builder setAutoRetry(boolean autoRetry) {
            this.autoRetry = autoRetry;
            return this;
        }
    }
}
