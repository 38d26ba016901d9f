package com.galsario.http.okhttp;

import com.galsario.http.HttpConfig;
import com.galsario.http.LoggingInterceptor;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

/**
 * Builds the OkHttp client that HttpClient's TYPE_OKHTTP calls go through, from an HttpConfig.
 */
public final class OkHttpClientBuilder {
    private OkHttpClientBuilder() {
    }

    public static OkHttpClient buildClient(HttpConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(config.isRetryOnConnectionFailure())
                .addInterceptor(new LoggingInterceptor().setLogLevel(config.getLogLevel()));
        if (config.getSslContext() != null && config.getSslContext().getSocketFactory() != null) {
            builder.sslSocketFactory(config.getSslContext().getSocketFactory(), config.getSslContext().getTrustManager());
        }
        if (config.isDisableHostnameVerifier()) {
            builder.hostnameVerifier(HttpConfig.ALLOW_ALL_HOSTNAME_VERIFIER);
        } else if (config.getHostnameVerifier() != null) {
            builder.hostnameVerifier(config.getHostnameVerifier());
        }
        if (!config.isEnableProxy()) {
            builder.proxy(Proxy.NO_PROXY);
        } else if (config.getProxyName() != null) {
            final String credential = Credentials.basic(config.getProxyName(),
                    config.getProxyPwd() != null ? config.getProxyPwd() : "");
            builder.proxyAuthenticator((route, response) -> response.request().newBuilder()
                    .header("Proxy-Authorization", credential).build());
        }
        return builder.build();
    }
}
