/*
 * Result of one call, holding the status, message, headers, a body decoded to a string and any
 * error. It is built by failure for calls that failed, or by fromStream from a status, message and
 * body stream.
 */
package com.galsario.http.base;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

public class Response {

    private String body;

    private Call request;

    private Map<String, String> headers;

    private int code;

    private String message;

    private Throwable error;

    /**
     * Only the call and error are set, so code stays 0 and isSuccessful returns false.
     */
    public static Response failure(final Call request, final Throwable error) {

        final Response response = new Response();

        response.request = request;

        response.error = error;

        return response;
    }

    public static Response fromStream(int code, String message, InputStream body, final Call result, Map<String, String> headers) {
        final Response response = new Response();

        response.code = code;
        response.message = message;
        response.request = result;
        response.headers = headers;

        // Reads the stream to its end in 1024-byte chunks and decodes it as UTF-8; a read or
        // decode failure leaves body null and is stored as error, while code and headers stay set.
        if (body != null) {
            try {
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                final byte[] buffer = new byte[1024];
                int length;
                while ((length = body.read(buffer)) != -1) {
                    stream.write(buffer, 0, length);
                }
                response.body = stream.toString("UTF-8");
            } catch (Throwable th) {
                response.error = th;
            }
        }

        return response;
    }

    public Call getRequest() {
        return this.request;
    }

    public int getCode() {
        return this.code;
    }

    public String getBody() {
        return this.body;
    }

    public String getMessage() {
        return this.message;
    }

    public Throwable getError() {
        return this.error;
    }

    public Object getHeader(String key) {
        if (key != null && this.headers != null && !this.headers.isEmpty()) {
            return this.headers.get(key);
        } else {
            return null;
        }
    }

    /**
     * True only for 2xx codes, e.g. 204 passes while 304 and 0 do not.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
