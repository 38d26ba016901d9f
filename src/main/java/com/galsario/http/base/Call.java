/*
 * Handle for running, queueing, inspecting or cancelling one request.
 */
package com.galsario.http.base;

public interface Call {

    Response execute();

    Request request();

    void enqueue(Callback callback);

    void cancel();
}
