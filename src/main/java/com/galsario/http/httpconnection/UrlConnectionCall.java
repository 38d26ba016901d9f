package com.galsario.http.httpconnection;

import com.galsario.http.HttpConfig;
import com.galsario.http.base.Call;
import com.galsario.http.base.Callback;
import com.galsario.http.base.Request;
import com.galsario.http.base.Response;
import com.galsario.http.utils.OkHttpConverter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * A call of HttpClient's TYPE_CUSTOM, carried out by HttpURLConnection.
 */
public class UrlConnectionCall implements Call {
    private final Request request;
    private final HttpConfig config;
    private volatile HttpURLConnection connection;

    public UrlConnectionCall(Request request, HttpConfig config) {
        this.request = request;
        this.config = config;
    }

    @Override
    public Response execute() {
        try {
            URL url = new URL(request.buildUrl());
            connection = (HttpURLConnection) (config.isEnableProxy() ? url.openConnection() : url.openConnection(Proxy.NO_PROXY));
            if (connection instanceof HttpsURLConnection && config.getSslContext() != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(config.getSslContext().getSocketFactory());
                if (config.isDisableHostnameVerifier()) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(HttpConfig.ALLOW_ALL_HOSTNAME_VERIFIER);
                }
            }
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            connection.setRequestMethod(request.getMethod().methodName);
            if (request.hasHeaders()) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.getMethod() == Request.Method.POST || request.getMethod() == Request.Method.PUT) {
                byte[] body = OkHttpConverter.toUrlEncodedBytes(request.getQueryParams());
                connection.setRequestProperty("Content-Type", Request.MediaType.CONTENT_TYPE_URL.mimeType);
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            Map<String, String> headers = new HashMap<>();
            for (String name : connection.getHeaderFields().keySet()) {
                if (name != null) {
                    headers.put(name, connection.getHeaderField(name));
                }
            }
            return Response.fromStream(code, connection.getResponseMessage(),
                    code < 400 ? connection.getInputStream() : connection.getErrorStream(), this, headers);
        } catch (IOException e) {
            return Response.failure(this, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public void enqueue(final Callback callback) {
        new Thread(() -> {
            Response response = execute();
            if (callback == null) {
                return;
            }
            try {
                if (response.getError() instanceof IOException) {
                    callback.onFailure(this, (IOException) response.getError());
                } else {
                    callback.onResponse(this, response);
                }
            } catch (IOException e) {
                callback.onFailure(this, e);
            }
        }, "UrlConnectionCall").start();
    }

    @Override
    public void cancel() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
