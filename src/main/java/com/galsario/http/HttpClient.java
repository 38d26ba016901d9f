/*
 * Wraps a configured HTTP backend and runs requests either asynchronously through newCall or
 * synchronously through execute. Each request builds a DelegatingHttpClient from the client type,
 * the request, the OkHttp client and the config. setConfig must come first: it stores the config,
 * builds the OkHttp client for TYPE_OKHTTP and registers a listener on the config's SSL context,
 * and every request method checks for that config. Each request records its base URL on the
 * client, and certificates reported by the SSL listener are cached under that recorded base URL so
 * callers can read them back later.
 */
package com.galsario.http;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.http.base.Call;
import com.galsario.http.base.Callback;
import com.galsario.http.base.Request;
import com.galsario.http.base.Response;
import com.galsario.http.okhttp.OkHttpClientBuilder;
import com.galsario.http.utils.LruCache;
import com.galsario.http.utils.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.cert.X509Certificate;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HttpClient supporting two client types:
 * the built-in OkHttp client and a custom client
 */
public final class HttpClient {
    public static Logger logger = LoggerFactory.getLogger("ST-HTTP");
    /**
     * Build-in OkHttp client
     */
    public static final int TYPE_OKHTTP = 1;

    /**
     * Custom http client
     */
    public static final int TYPE_CUSTOM = 2;

    /**
     * Restricts the int passed to create to TYPE_OKHTTP or TYPE_CUSTOM at compile time through
     * Android lint; at runtime initClient rejects any other value with IllegalArgumentException.
     */
    @IntDef({TYPE_OKHTTP, TYPE_CUSTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientAnnotation {
    }

    /**
     * Null until setConfig runs; checkInit throws IllegalStateException while it is null.
     */
    private HttpConfig config;

    public final int type;

    /**
     * Built only for TYPE_OKHTTP; for TYPE_CUSTOM it stays null and is passed as null to each
     * DelegatingHttpClient.
     */
    private OkHttpClient okHttpClient;

    /**
     * Base URL of the most recent request passed to newCall or execute, and the key that
     * certificates are cached under.
     */
    private String baseUrl;

    private final LruCache<String, X509Certificate[]> certificateCache;

    private HttpClient(@ClientAnnotation final int type) {
        this.type = type;
        this.certificateCache = new LruCache<>(3);
    }

    private void checkInit() {
        if (config == null) {
            throw new IllegalStateException("Call init first!");
        }
    }

    private void updateBaseUrl(Request request) {
        this.baseUrl = request.getBaseUrl();
    }

    /**
     * 注册ssl证书更新监听器，一旦获取到新的证书时，缓存到本地，并根据当前baseUrl进行映射
     */
    private void registerCertificateListener() {
        config.getSslContext().setListener(this::cacheCertificates);
    }

    private void initClient() {
        // TYPE_CUSTOM builds nothing here, and calling setConfig again rebuilds the OkHttp client
        // from the new config.
        switch (type) {
            case TYPE_OKHTTP:
                this.okHttpClient = OkHttpClientBuilder.buildClient(config);
                break;

            case TYPE_CUSTOM:
                break;
            default:
                throw new IllegalArgumentException("Unsupported type :" + type);
        }

        registerCertificateListener();
    }

    /**
     * Stores the certificates under the base URL of the latest request, so getCurrentCertificates
     * finds them as long as no other request has run since.
     */
    private void cacheCertificates(X509Certificate[] certificates, String baseUrl) {
        this.certificateCache.put(this.baseUrl, certificates);
    }

    public static HttpClient create(@ClientAnnotation final int type) {
        return new HttpClient(type);
    }

    public Call newCall(final Request request, Callback callback) {
        checkInit();

        Preconditions.checkNotNull(request, "request == null");

        updateBaseUrl(request);

        // A fresh delegate is made for each request and enqueued with the callback before it is
        // returned, so the caller can later cancel it through the Call.
        final Call call = new DelegatingHttpClient(type, request, okHttpClient, config);

        call.enqueue(callback);

        return call;
    }

    public Response execute(final Request request) {
        checkInit();

        Preconditions.checkNotNull(request, "request == null");

        updateBaseUrl(request);

        return new DelegatingHttpClient(type, request, okHttpClient, config).execute();
    }

    @Nullable
    public X509Certificate[] getCachedCertificates(String baseUrl) {
        return this.certificateCache.get(baseUrl);
    }

    @NonNull
    public HttpConfig getConfig() {
        checkInit();

        return this.config;
    }

    @Nullable
    public X509Certificate[] getCurrentCertificates() {
        if (baseUrl == null) {
            return null;
        }

        return this.certificateCache.get(baseUrl);
    }

    @Nullable
    public String getBaseUrl() {
        return baseUrl;
    }

    public HttpClient setConfig(final HttpConfig config) {
        logger.trace("config:{}", config);
        this.config = config;
        initClient();
        return this;
    }

    public boolean isApiLogEnabled() {
        checkInit();
        return HttpDebugFlags.isApiEnabled(config.getLogLevel());
    }

    public boolean isBodyLogEnabled() {
        checkInit();
        return HttpDebugFlags.isBodyEnabled(config.getLogLevel());
    }

    public boolean isHeaderLogEnabled() {
        checkInit();
        return HttpDebugFlags.isHeaderEnabled(config.getLogLevel());
    }

    public boolean isUrlLogEnabled() {
        checkInit();
        return HttpDebugFlags.isUrlEnabled(config.getLogLevel());
    }

    public boolean isResponseBodyLogEnabled() {
        checkInit();
        return HttpDebugFlags.isResponseBodyEnabled(config.getLogLevel());
    }
}
