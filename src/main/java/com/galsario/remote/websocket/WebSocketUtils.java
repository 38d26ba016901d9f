package com.galsario.remote.websocket;

public final class WebSocketUtils {
    /**
     * Not instantiable: the private constructor is its only constructor.
     */
    private WebSocketUtils() {}

    /**
     * The name of a client status, as the clients number them, for the log.
     */
    public static String statusName(int status) {
        switch (status) {
            case 0: return "INIT";
            case 1: return "INITIALIZED";
            case 2: return "CONNECTING";
            case 3: return "HANDSHAKING";
            case 4: return "CONNECTED";
            case 5: return "DISCONNECTED";
            case 6: return "CLOSING";
            case 7: return "CLOSED";
            default: return "UNKNOWN";
        }
    }

    /**
     * The name of an error code of NettyWebSocketUtils.toErrorCode and the connection, for the log.
     */
    public static String errorName(int error) {
        switch (error) {
            case 0: return "NONE";
            case 3: return "SOCKET";
            case 7: return "SSL_HANDSHAKE";
            case 8: return "WS_HANDSHAKE";
            case 12: return "TIMEOUT";
            case 13: return "CLOSED";
            case 14: return "PROXY";
            default: return "UNKNOWN";
        }
    }
}
