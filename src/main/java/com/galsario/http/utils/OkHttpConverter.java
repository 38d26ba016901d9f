/*
 * Converts the library's own Request and parameter maps into OkHttp types: form bodies,
 * URL-encoded byte strings and complete OkHttp requests. toOkHttpRequest copies headers, URL,
 * method and tag. For POST and PUT it sends the request's query parameters as a UTF-8 form body
 * built by toFormBody.
 */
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
     * A null map gives an empty form. Entries with null values are skipped, and FormBody does the
     * encoding.
     */
    public static RequestBody toFormBody(Map<String, String> parameters) {
        FormBody.Builder builder = new FormBody.Builder(Charset.forName(CHARSET_NAME));

        if (parameters != null) {
            for (String key : parameters.keySet()) {
                String value = parameters.get(key);
                if (value != null) {
                    builder.add(key, value);
                }
            }
        }
        return builder.build();
    }

    /**
     * Joins entries that have a non-empty key and a non-null value as key=value pairs separated by
     * &, each part URL-encoded as UTF-8. For example, {a: "x y", b: null} gives a=x+y. A null or
     * empty map gives an empty array.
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

    public static okhttp3.Request toOkHttpRequest(Request request) {
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();

        if (request != null) {
            if (request.getHeaders() != null) {
                for (String headerKey : request.getHeaders().keySet()) {
                    String headerValue = request.getHeaders().get(headerKey);
                    // Null header values are skipped rather than sent.
                    if (headerValue == null) continue;
                    requestBuilder.addHeader(headerKey, headerValue);
                }
            }

            requestBuilder.url(request.buildUrl());

            // GET and DELETE carry no body; any other method leaves the builder's default method.
            switch (request.getMethod()) {
                case POST:
                    requestBuilder.post(
                            toFormBody(request.getQueryParams()));
                    break;
                case GET:
                    requestBuilder.get();
                    break;
                case PUT:
                    requestBuilder.put(
                            toFormBody(request.getQueryParams()));
                    break;
                case DELETE:
                    requestBuilder.delete();
                    break;
                default:
                    break;
            }
            requestBuilder.tag(request.getTag());
        }


        return requestBuilder.build();
    }
}
