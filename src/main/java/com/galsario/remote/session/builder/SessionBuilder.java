package com.galsario.remote.session.builder;

import android.os.IInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.jni.StreamError;
import com.galsario.remote.tracking.TrackingErrorCode;

import java.util.LinkedHashMap;

/**
 * A builder that runs the connect task chain for one session; SessionBuilder2 and its sub classes
 * implement it, and ClientService drives it.
 */
public interface SessionBuilder {

    /**
     * The builder's state, reported to each SessionCallback.
     */
    enum SessionInfo {
        INIT, STARTED, PAUSE, RESUME, READY, STOPPING, STOPPED, FINISH;

        /**
         * The builder got its session: connected, or done without a cancel.
         */
        public boolean isSuccess() {
            return this == READY || this == FINISH;
        }
    }

    /**
     * Why a builder paused or stopped.
     */
    enum BuilderError {
        ERROR_NONE,
        ERROR_CONNECT_BUILDER_CANCEL,
        ERROR_CONNECT_BUILDER_BUSY,
        ERROR_CONNECT_BUILDER_EXCEPTION,
        ERROR_SESSION_CONNECT_FAILED,
        ERROR_HANDSHAKE_FAILED,
        ERROR_HANDSHAKE_ONLINE_FAILED,
        ERROR_HANDSHAKE_OFFLINE_FAILED,
        ERROR_COMMAND_AUTH_REJECTED,
        ERROR_AUTH_FAILED,
        ERROR_AUTH_BY_REASON,
        ERROR_AUTH_EMPTY_PWD,
        ERROR_AUTH_NEED_OSC,
        ERROR_AUTH_PASSIVE_RDP,
        ERROR_AUTH_OSC_INVALID,
        ERROR_AUTH_OSC_EXPIRED,
        ERROR_AUTH_ACCOUNT_LOCKED,
        ERROR_AUTH_NO_AS_ADMIN,
        ERROR_AUTH_PERFORMANCE_PACK_INCOMPATIBLE,
        ERROR_AUTH_PROXY,
        ERROR_PROXY_NEED_AUTH,
        ERROR_PROXY_AUTH_FAILED,
        ERROR_BRARAVIK_UNKNOWN,
        ERROR_BRARAVIK_TIMEOUT,
        ERROR_BRARAVIK_NOT_ALLOWED,
        ERROR_BRARAVIK_NEED_REFRESH,
        ERROR_BRARAVIK_INVALID_TOKEN,
        ERROR_BRARAVIK_FORBIDDEN_TOKEN,
        ERROR_BRARAVIK_NEED_RELAY,
        ERROR_BRARAVIK_NEED_RELAY_ALT,
        ERROR_BRARAVIK_CONCURRENT_SESSION_BUSY,
        ERROR_FEAT_BUSY,
        ERROR_FEAT_MAX_CONCURRENT,
        ERROR_FEAT_NO_ACCESS_PERMISSION_AR,
        ERROR_FEAT_NO_ACCESS_PERMISSION_CHAT,
        ERROR_FEAT_NO_ACCESS_PERMISSION_FILETRANSFER,
        ERROR_FEAT_NO_ACCESS_PERMISSION_SUPPORT_SESSION;

        /**
         * The code a tracking record carries for this error: its place in the list; ERROR_NONE has none.
         */
        public final Integer trackingCode = ordinal() == 0 ? null : ordinal();
    }

    /**
     * The native engine's builder error; native passes its ordinal.
     */
    enum BuilderError2 {
        BUILDER_ERROR_NONE,
        BUILDER_ERROR_AUTH,
        BUILDER_ERROR_SOCKET_PROXY_AUTH_FAILED
    }

    /**
     * A native builder error with the socket and SSL errors that came with it.
     */
    class BuilderErrorInfo {
        public final BuilderError2 builderError;
        public final int socketErr;
        public final int sslErr;

        public BuilderErrorInfo(BuilderError2 builderError, int socketErr, int sslErr) {
            this.builderError = builderError;
            this.socketErr = socketErr;
            this.sslErr = sslErr;
        }

        public BuilderErrorInfo(BuilderError2 builderError, StreamError streamError) {
            this(builderError, streamError != null ? streamError.getSocketErr() : 0,
                    streamError != null ? streamError.getSslErr() : 0);
        }

        /**
         * The tracking code of the socket and SSL errors; throws IllegalArgumentException when
         * one does not fit its field.
         */
        public String getConnId() throws IllegalArgumentException {
            return new TrackingErrorCode.TrackingErrorCodeBuilder()
                    .setErrno(toByte(socketErr))
                    .setSslErr(toByte(sslErr))
                    .build()
                    .toString();
        }

        private static byte toByte(int value) {
            if ((value & 0xFF) != value) {
                throw new IllegalArgumentException("Value does not fit a byte: " + value);
            }
            return (byte) value;
        }
    }

    /**
     * A snapshot of the builder's error, server and option.
     */
    class SessionError {
        public final String srcUuid;
        public final BuilderError error;
        public final String message;
        public final Integer authAck;
        public final ServerBean serverBean;
        public final SessionConfig sessionOption;
        public final int retryCount;
        public final int category;
        public final String disconnectSrcUuid;

        private SessionError(SessionErrorBuilder builder) {
            srcUuid = builder.srcUuid;
            error = builder.error;
            message = builder.message;
            authAck = builder.authAck;
            serverBean = builder.serverBean;
            sessionOption = builder.sessionOption;
            retryCount = builder.retryCount;
            category = builder.category;
            disconnectSrcUuid = builder.disconnectSrcUuid;
        }

        public static class SessionErrorBuilder {
            private String srcUuid;
            private BuilderError error;
            private String message;
            private Integer authAck;
            private ServerBean serverBean;
            private SessionConfig sessionOption;
            private int retryCount;
            private int category;
            private String disconnectSrcUuid;

            public SessionErrorBuilder withSrcUuid(String srcUuid) {
                this.srcUuid = srcUuid;
                return this;
            }

            public SessionErrorBuilder withError(BuilderError error) {
                this.error = error;
                return this;
            }

            public SessionErrorBuilder withErrorMessage(String message) {
                this.message = message;
                return this;
            }

            public SessionErrorBuilder withAuthAck(Integer authAck) {
                this.authAck = authAck;
                return this;
            }

            public SessionErrorBuilder withServer(ServerBean serverBean) {
                this.serverBean = serverBean;
                return this;
            }

            public SessionErrorBuilder withOption(SessionConfig sessionOption) {
                this.sessionOption = sessionOption;
                return this;
            }

            public SessionErrorBuilder withRetryCount(int retryCount) {
                this.retryCount = retryCount;
                return this;
            }

            public SessionErrorBuilder withCategory(int category) {
                this.category = category;
                return this;
            }

            public SessionErrorBuilder withDisconnectSrcUuid(String disconnectSrcUuid) {
                this.disconnectSrcUuid = disconnectSrcUuid;
                return this;
            }

            public SessionError build() {
                return new SessionError(this);
            }
        }
    }

    /**
     * Receives the builders' events; ClientService keeps the registered ones.
     */
    interface SessionCallback extends IInterface {
        void onSessionCreated(long builderId, int resultCode, long subId, ServerBean server, SessionConfig option);

        void onSessionStatus(long builderId, SessionInfo info, @NonNull SessionError error);
    }

    long getId();

    @NonNull
    ServerBean getServer();

    int getSessionType();

    @NonNull
    SessionConfig getOption();

    String getSrcUuid();

    SessionInfo getStatus();

    SessionError getState();

    LinkedHashMap<Integer, Long> getTypeIds();

    Long getTypeId(int type);

    void putTypeId(int type, Long id);

    Session getSession() throws InterruptedException;

    void start();

    void retry();

    void pause();

    void resume();

    void stop(boolean isCancelled);

    void onAuthDone(int authAck, @NonNull BuilderError2 result, @NonNull ServerInfoBean serverInfo, @Nullable ConnBenchmark connBenchmark);
}
