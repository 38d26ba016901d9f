package com.galsario.remote.discovery;

import com.galsario.remote.jni.StreamError;

/**
 * What the native probe reports about a computer it could not reach.
 */
public class DiscoveryCallbacks {
    /**
     * In the order of the native engine's codes, which it passes as the ordinal.
     */
    public enum ProbeErrorCode {
        ERROR_NONE,
        ERROR_HANDSHAKE_FAILED,
        ERROR_SOCKET_PROXY_AUTH_FAILED
    }

    public static class ProbeErrorInfo {
        private final ProbeErrorCode code;
        private final StreamError error;

        public ProbeErrorInfo(ProbeErrorCode code, StreamError error) {
            this.code = code;
            this.error = error;
        }

        public ProbeErrorCode getCode() {
            return code;
        }

        /**
         * The failure as tracking records it: the code, then the socket and SSL errors when known,
         * e.g. "ERROR_HANDSHAKE_FAILED:111:0".
         */
        public String getSessionTag() {
            return error == null ? code.name() : code.name() + ":" + error.getSocketErr() + ":" + error.getSslErr();
        }
    }
}
