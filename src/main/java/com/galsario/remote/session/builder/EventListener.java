/*
 * Callback that receives one event as a timestamp and a JSON string.
 */
package com.galsario.remote.session.builder;

public interface EventListener {
    void onEvent(long ts, String json);
}
