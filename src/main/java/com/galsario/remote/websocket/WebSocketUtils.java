package com.galsario.remote.websocket;

public final class WebSocketUtils {
    /**
     * Not instantiable: the private constructor is its only constructor.
     */
    private WebSocketUtils() {}

}
