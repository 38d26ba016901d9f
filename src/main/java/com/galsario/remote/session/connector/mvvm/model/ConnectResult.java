/*
 * Carries the details of one connection attempt: the session id, the target ServerBean and
 * SessionConfig, and an error code or a reason code with an optional message. Instances come only
 * from the static factories. Each factory fills a fresh private Builder and calls the private
 * constructor, which rejects a null serverBean or sessionOption with IllegalArgumentException.
 * running, cancelled and success set no error or reason, so those results differ only in deviceId,
 * and the state itself is carried by the ConnectResource that wraps the result. Error and reason
 * codes are plain ints that only the source-retention @IntDef annotations describe.
 */
package com.galsario.remote.session.connector.mvvm.model;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ConnectResult {
    // Holds an ErrorCode value and stays ERROR_CONNECT_NO_ERROR (0) unless the result was built by
    // error() or errorWithSessionKey().
    public final int error;

    // Holds a ReasonCode value and stays REASON_RESOLVED (0) unless the result was built by
    // suspending().
    public final int reason;

    // Set only by error(), errorWithSessionKey() or suspending(); it is null for the other
    // factories and whenever the caller passes null.
    @Nullable
    public final String message;

    // Set only by success(); every other factory leaves it null.
    @Nullable
    public final String deviceId;

    @NonNull
    public final ServerBean serverBean;

    @NonNull
    public final SessionConfig sessionOption;

    // Session id the result belongs to; the connector passes 0 while a connect request is still
    // waiting for the service to start.
    public final long id;
    // Set only by errorWithSessionKey(); null for every other factory.
    public final String sessionKey;

    /**
     * no error
     */
    public static final int ERROR_CONNECT_NO_ERROR = 0;
    // Error codes are grouped by hundreds. The 1xx values come from authentication, the 1xx
    // ERROR_BRARAVIK values from the token or relay path, the 2xx values from feature limits, and
    // the 3xx and 4xx values from proxy and general failures.
    public static final int ERROR_AUTH_FAILED = 1;
    public static final int ERROR_AUTH_REJECTED = 2;
    public static final int ERROR_AUTH_DENIED = 3;
    public static final int ERROR_AUTH_REFUSED = 4;
    public static final int ERROR_AUTH_DECLINED = 5;
    public static final int ERROR_AUTH_BY_REASON = 6;
    public static final int ERROR_AUTH_PERFORMANCE_PACK_INCOMPATIBLE = 7;
    public static final int ERROR_AUTH_NOT_ACCEPTED = 8;

    public static final int ERROR_BRARAVIK_NEED_REFRESH = 100;
    public static final int ERROR_BRARAVIK_INVALID_TOKEN = 101;
    public static final int ERROR_BRARAVIK_NOT_ALLOWED = 102;
    public static final int ERROR_BRARAVIK_NEED_RELAY = 103;
    public static final int ERROR_BRARAVIK_NEED_RELAY_ALT = 104;
    public static final int ERROR_BRARAVIK_CONCURRENT_SESSION_BUSY = 105;
    public static final int ERROR_BRARAVIK_FORBIDDEN_TOKEN = 106;

    public static final int ERROR_FEAT_BUSY = 200;
    public static final int ERROR_FEAT_MAX_CONCURRENT = 201;
    public static final int ERROR_FEAT_NO_ACCESS_PERMISSION_FILETRANSFER = 203;
    public static final int ERROR_FEAT_NO_ACCESS_PERMISSION_CHAT = 204;
    public static final int ERROR_FEAT_NO_ACCESS_PERMISSION_AR = 205;
    public static final int ERROR_FEAT_NO_ACCESS_PERMISSION_SUPPORT_SESSION = 206;

    public static final int ERROR_PROXY_COMMON = 300;

    public static final int ERROR_COMMON = 400;
    public static final int ERROR_CONNECT_BUILDER_BUSY = 401;

    // SOURCE retention means the annotation only guides lint, and nothing checks the value at
    // runtime, so any int handed to error() is stored as it is.
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            ERROR_CONNECT_NO_ERROR,
            ERROR_AUTH_FAILED,
            ERROR_AUTH_REJECTED,
            ERROR_AUTH_DENIED,
            ERROR_AUTH_REFUSED,
            ERROR_AUTH_DECLINED,
            ERROR_AUTH_BY_REASON,
            ERROR_AUTH_PERFORMANCE_PACK_INCOMPATIBLE,
            ERROR_AUTH_NOT_ACCEPTED,
            ERROR_BRARAVIK_NEED_REFRESH,
            ERROR_BRARAVIK_INVALID_TOKEN,
            ERROR_BRARAVIK_NOT_ALLOWED,
            ERROR_BRARAVIK_NEED_RELAY,
            ERROR_BRARAVIK_NEED_RELAY_ALT,
            ERROR_BRARAVIK_CONCURRENT_SESSION_BUSY,
            ERROR_BRARAVIK_FORBIDDEN_TOKEN,
            ERROR_FEAT_BUSY,
            ERROR_FEAT_MAX_CONCURRENT,
            ERROR_FEAT_NO_ACCESS_PERMISSION_FILETRANSFER,
            ERROR_FEAT_NO_ACCESS_PERMISSION_CHAT,
            ERROR_FEAT_NO_ACCESS_PERMISSION_AR,
            ERROR_FEAT_NO_ACCESS_PERMISSION_SUPPORT_SESSION,
            ERROR_PROXY_COMMON,
            ERROR_COMMON,
            ERROR_CONNECT_BUILDER_BUSY,
    })
    public @interface ErrorCode {

    }

    // Reason codes mark a suspended attempt rather than a failed one; 0 means no reason, and the
    // connector builds a suspending result from a builder error only when its reason differs from
    // 0.
    public static final int REASON_RESOLVED = 0;
    public static final int NORMAL_PWD_INPUT = 1;
    public static final int NORMAL_OSC_INPUT = 2;
    public static final int CREATING = 3;
    public static final int RECONNECTING = 4;
    public static final int BACKGROUND_TIMEOUT_FILE = 5;
    public static final int BACKGROUND_TIMEOUT_CAM = 6;
    public static final int BACKGROUND_TIMEOUT_AR = 7;
    public static final int BACKGROUND_TIMEOUT_INSTANT_CHART = 8;
    public static final int OSC_EXPIRED_INPUT = 9;
    public static final int BACKGROUND_TIMEOUT_CHAT = 10;
    public static final int BACKGROUND_TIMEOUT_CMPT = 11;
    public static final int PASSIVE_RDP_INPUT = 12;
    public static final int ACCOUNT_LOCKED_MSG = 13;
    public static final int BACKGROUND_TIMEOUT_RCMMU = 14;
    public static final int NO_AS_ADMIN_MSG = 15;

    // Lists the same sixteen constants defined above in another order, and order has no effect on
    // an @IntDef.
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            NORMAL_PWD_INPUT,
            NORMAL_OSC_INPUT,
            CREATING,
            RECONNECTING,
            BACKGROUND_TIMEOUT_FILE,
            BACKGROUND_TIMEOUT_CAM,
            BACKGROUND_TIMEOUT_CHAT,
            BACKGROUND_TIMEOUT_RCMMU,
            BACKGROUND_TIMEOUT_CMPT,
            BACKGROUND_TIMEOUT_AR,
            BACKGROUND_TIMEOUT_INSTANT_CHART,
            ACCOUNT_LOCKED_MSG,
            OSC_EXPIRED_INPUT,
            PASSIVE_RDP_INPUT,
            NO_AS_ADMIN_MSG,
            REASON_RESOLVED
    })
    public @interface ReasonCode {

    }

    // The only factory that sets deviceId; error and reason keep their 0 defaults, so a successful
    // result reads as no error and resolved.
    public static ConnectResult success(long id, @NonNull ServerBean serverBean, @NonNull SessionConfig sessionOption, String deviceId) {
        return new Builder()
                .id(id)
                .serverBean(serverBean)
                .sessionOption(sessionOption)
                .deviceId(deviceId)
                .build();
    }

    // Builds exactly what cancelled() builds, so a running result and a cancelled result differ
    // only in the status of the ConnectResource that wraps them.
    public static ConnectResult running(long id, @NonNull ServerBean serverBean, @NonNull SessionConfig sessionOption) {
        return new Builder()
                .id(id)
                .serverBean(serverBean)
                .sessionOption(sessionOption)
                .build();
    }

    public static ConnectResult cancelled(long id, @NonNull ServerBean serverBean, @NonNull SessionConfig sessionOption) {
        return new Builder()
                .id(id)
                .serverBean(serverBean)
                .sessionOption(sessionOption)
                .build();
    }

    // Sets reason and message and leaves error at ERROR_CONNECT_NO_ERROR; for example, reason
    // OSC_EXPIRED_INPUT with a null message gives reason 9, error 0 and message null.
    public static ConnectResult suspending(long id, @NonNull ServerBean serverBean, @NonNull SessionConfig sessionOption, @ReasonCode int reason, @Nullable String message) {
        return new Builder()
                .id(id)
                .serverBean(serverBean)
                .sessionOption(sessionOption)
                .reason(reason, message)
                .build();
    }

    // Sets error and message and leaves reason at REASON_RESOLVED; for example, ERROR_FEAT_BUSY
    // with message "busy" gives error 200, reason 0, message "busy" and a null sessionKey.
    public static ConnectResult error(long id, @NonNull ServerBean serverBean, @NonNull SessionConfig sessionOption, @ErrorCode int error, @Nullable String message) {
        return new Builder()
                .id(id)
                .serverBean(serverBean)
                .sessionOption(sessionOption)
                .error(error, message)
                .build();
    }

    // Same as error, but keeps the session key. The connector uses it only for
    // ERROR_BRARAVIK_CONCURRENT_SESSION_BUSY.
    public static ConnectResult errorWithSessionKey(long id, @NonNull ServerBean serverBean, @NonNull SessionConfig sessionOption, @ErrorCode int error, @Nullable String message, @Nullable String sessionKey) {
        return new Builder()
                .id(id)
                .serverBean(serverBean)
                .sessionOption(sessionOption)
                .error(error, message)
                .sessionKey(sessionKey)
                .build();
    }

    // Leaves out serverBean, sessionOption and sessionKey, so logs show only the codes, message,
    // device id and session id.
    @Override
    public String toString() {
        return "ConnectResult{" +
                "error=" + error +
                ", msg='" + message + '\'' +
                ", reason=" + reason +
                ", deviceId='" + deviceId + '\'' +
                ", id=" + id +
                '}';
    }

    // Copies every builder field first and validates afterwards; a null serverBean or
    // sessionOption throws IllegalArgumentException, so the factory call fails instead of
    // returning a result.
    private ConnectResult(Builder builder) {
        this.error = builder.error;
        this.message = builder.message;
        this.reason = builder.reason;
        this.deviceId = builder.deviceId;
        this.serverBean = builder.serverBean;
        this.sessionOption = builder.sessionOption;
        this.id = builder.id;
        this.sessionKey = builder.sessionKey;

        if (serverBean == null) throw new IllegalArgumentException("ServerBean should not be null");
        if (sessionOption == null)
            throw new IllegalArgumentException("SessionBuilderOption should not be null");
    }

    // Private, with a private build(), so only the static factories of this class can create
    // results.
    private static class Builder {
        /**
         * These defaults make a result given no code read as no error and resolved.
         */
        private int error = ERROR_CONNECT_NO_ERROR;
        private String message;
        private int reason = REASON_RESOLVED;
        private String deviceId;
        private ServerBean serverBean;
        private SessionConfig sessionOption;
        private long id;
        private String sessionKey;

        public Builder() {
        }

        /**
         * Writes message as well as error; reason() writes the same message field, so if both were
         * called the later message would win.
         */
        public Builder error(@ErrorCode int error, @Nullable String message) {
            this.error = error;
            this.message = message;
            return this;
        }

        public Builder reason(@ReasonCode int reason, @Nullable String message) {
            this.reason = reason;
            this.message = message;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder serverBean(ServerBean serverBean) {
            this.serverBean = serverBean;
            return this;
        }

        public Builder sessionOption(SessionConfig sessionOption) {
            this.sessionOption = sessionOption;
            return this;
        }

        public Builder sessionKey(String sessionKey) {
            this.sessionKey = sessionKey;
            return this;
        }

        private ConnectResult build() {
            return new ConnectResult(this);
        }
    }
}
