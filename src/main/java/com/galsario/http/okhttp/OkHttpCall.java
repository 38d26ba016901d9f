package com.galsario.http.okhttp;

import com.galsario.http.base.Call;
import com.galsario.http.base.Callback;
import com.galsario.http.base.Request;
import com.galsario.http.base.Response;
import com.galsario.http.utils.OkHttpConverter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * A call of HttpClient's TYPE_OKHTTP, carried out by OkHttp.
 */
public class OkHttpCall implements Call {
    private final Request request;
    private final okhttp3.Call call;

    public OkHttpCall(OkHttpClient client, Request request) {
        this.request = request;
        this.call = client.newCall(OkHttpConverter.toOkHttpRequest(request));
    }

    private Response toResponse(okhttp3.Response response) {
        Map<String, String> headers = new HashMap<>();
        for (String name : response.headers().names()) {
            headers.put(name, response.header(name));
        }
        try (okhttp3.Response r = response) {
            return Response.fromStream(r.code(), r.message(), r.body() != null ? r.body().byteStream() : null, this, headers);
        }
    }

    @Override
    public Response execute() {
        try {
            return toResponse(call.execute());
        } catch (IOException e) {
            return Response.failure(this, e);
        }
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public void enqueue(final Callback callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                if (callback != null) {
                    callback.onFailure(OkHttpCall.this, e);
                }
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) throws IOException {
                Response result = toResponse(response);
                if (callback != null) {
                    callback.onResponse(OkHttpCall.this, result);
                }
            }
        });
    }

    @Override
    public void cancel() {
        call.cancel();
    }
}
