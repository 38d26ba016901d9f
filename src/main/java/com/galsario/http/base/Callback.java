package com.galsario.http.base;

import java.io.IOException;

/**
 * Receives the outcome of an enqueued Call through one of these two methods.
 */
public interface Callback {
    /**
     * Notified if the response on request is ready
     */
    void onResponse(Call call, Response response) throws IOException;

    /**
     * Notified if error occurs when try to execute the request.
     */
    void onFailure(Call call, IOException e);
}
