package com.galsario.http.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import com.galsario.http.base.Request;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class OkHttpConverter {
    private static final String CHARSET_NAME = "UTF-8";

    /**
     * A null map gives an empty form body, and entries with null values are left out.
     */
    public static RequestBody toFormBody(Map<String, String> parameters) {
        FormBody.Builder builder = new FormBody.Builder(Charset.forName(CHARSET_NAME));

        if (parameters != null) {
            for (String key : parameters.keySet()) {
                String value = parameters.get(key);
                if (value != null) {
                    builder.a(key, value);
                }
            }
        }
        return builder.build();
    }

    /**
     * Skips empty keys and null values and joins the rest with "&" in the map's iteration order.
     * For example, {"a b": "x&y", "c": "1"} gives "a+b=x%26y&c=1".
     */
    public static byte[] toUrlEncodedBytes(Map<String, String> parameters) throws UnsupportedEncodingException {
        StringBuilder data = new StringBuilder();

        if (parameters != null && !parameters.isEmpty()) {
            for (String key : parameters.keySet()) {
                String value = parameters.get(key);
                if (UrlUtils.isEmpty(key) || value == null) {
                    continue;
                }
                if (data.length() > 0) data.append("&");
                data.append(URLEncoder.encode(key, CHARSET_NAME));
                data.append("=");
                data.append(URLEncoder.encode(value, CHARSET_NAME));
            }
        }
        return data.toString().getBytes();
    }

    /**
     * A null request builds from an empty builder. The method must be non-null, because switching
     * on a null enum throws NullPointerException.
     */
    public static com.galsario.http.base.Request toOkHttpRequest(Request request) {
        com.galsario.http.base.Request.Builder requestBuilder = new com.galsario.http.base.Request.Builder();

        if (request != null) {
            if (request.getHeaders() != null) {
                for (String headerKey : request.getHeaders().keySet()) {
                    String headerValue = request.getHeaders().get(headerKey);
                    if (headerValue == null) continue;
                    requestBuilder.a(headerKey, headerValue);
                }
            }

            requestBuilder.B(request.buildUrl());

            // POST and PUT send the query parameters as a form body. GET and DELETE send none, and
            // any other method leaves the builder's default.
            switch (request.getMethod()) {
                case POST:
                    requestBuilder.r(
                            toFormBody(request.getQueryParams()));
                    break;
                case GET:
                    requestBuilder.g();
                    break;
                case PUT:
                    requestBuilder.s(
                            toFormBody(request.getQueryParams()));
                    break;
                case DELETE:
                    requestBuilder.d();
                    break;
                default:
                    break;
            }
            requestBuilder.A(request.getTag());
        }


        return requestBuilder.build();
    }
}
