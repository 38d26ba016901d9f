/*
 * Holds HTTP client settings exposed through getters only: timeouts, common headers, log level,
 * proxy, SSL and hostname checking, call timing and retry flags. Instances come from
 * HttpConfigBuilder.build(), which copies each builder field into a new HttpConfig and keeps a
 * reference to the builder. toBuilder starts a new builder from that kept builder. Defaults are
 * 15000 for every timeout, log level 1 and the proxy enabled, and each new builder also creates an
 * SslClientFactory.
 */
package com.galsario.http;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import com.galsario.http.security.SslClientFactory;

public class HttpConfig {
    /** Default for the connect, write and read timeouts **/
    public static final int DEFAULT_TIMEOUT = 15 * 1000;
    /**
     * Delegates every check to the default verifier that HttpsURLConnection holds at the time of
     * the call, so it accepts exactly what that verifier accepts.
     */
    public static HostnameVerifier ALLOW_ALL_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Timeouts are plain ints copied from the builder; nothing here checks them for zero or
     * negative values.
     */
    private int connectTimeout = DEFAULT_TIMEOUT;
    private int writeTimeout = DEFAULT_TIMEOUT;
    private int readTimeout = DEFAULT_TIMEOUT;
    /**
     * Null until a header is added through the builder; a built config gets its own copy of the
     * map.
     */
    private Map<String, String> commonHeaders;
    private int logLevel = 1;
    private boolean enableProxy = true;
    private String proxyName;
    private String proxyPwd;
    private SslClientFactory sslContext;
    private boolean disableHostnameVerifier;
    /**
     * Null unless set on the builder; no verifier is supplied by default.
     */
    private HostnameVerifier hostnameVerifier;
    private boolean showCallTimeUsed;
    private boolean retryOnConnectionFailure;

    public Map<String, String> getCommonHeaders() {
        return commonHeaders;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public String getProxyName() {
        return proxyName;
    }

    public String getProxyPwd() {
        return proxyPwd;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public SslClientFactory getSslContext() {
        return sslContext;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public boolean isDisableHostnameVerifier() {
        return disableHostnameVerifier;
    }

    public boolean isEnableProxy() {
        return enableProxy;
    }

    public boolean isRetryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    public boolean isShowCallTimeUsed() {
        return showCallTimeUsed;
    }

    /**
     * Copies the builder this config was built from, not this config's fields, so setter calls
     * made on that builder after build() also show up in the copy.
     */
    public HttpConfigBuilder toBuilder() {
        return new HttpConfigBuilder(builder);
    }

    @Override
    public String toString() {
        return "HttpConfig{" +
                "connectTimeout=" + connectTimeout +
                ", writeTimeout=" + writeTimeout +
                ", readTimeout=" + readTimeout +
                ", commonHeaders=" + commonHeaders +
                ", logLevel=" + logLevel +
                ", enableProxy=" + enableProxy +
                ", proxyName='" + proxyName + '\'' +
                ", proxyPwd='" + proxyPwd + '\'' +
                ", sslContext=" + sslContext +
                ", hostnameVerifier=" + hostnameVerifier +
                ", disableHostnameVerifier=" + disableHostnameVerifier +
                ", showCallTimeUsed=" + showCallTimeUsed +
                ", retryOnConnectionFailure=" + retryOnConnectionFailure +
                '}';
    }

    /**
     * Fluent builder: each setter returns this builder, so calls can be chained before build().
     */
    public static class HttpConfigBuilder {
        private int connectTimeout = DEFAULT_TIMEOUT;
        private int writeTimeout = DEFAULT_TIMEOUT;
        private int readTimeout = DEFAULT_TIMEOUT;
        private Map<String, String> commonHeaders;
        private int logLevel = 1;
        private boolean enableProxy = true;
        private String proxyName;
        private String proxyPwd;
        private SslClientFactory sslContext;
        private boolean disableHostnameVerifier;
        private HostnameVerifier hostnameVerifier;
        private boolean showCallTimeUsed;
        private boolean retryOnConnectionFailure;

        /**
         * Each call gives a new HttpConfig. Headers are copied, so headers added afterwards do not
         * change configs already built.
         */
        public HttpConfig build() {
            return new HttpConfig(this);
        }

        /**
         * The map is created on the first call with room for 8 entries; adding a key again
         * replaces its earlier value.
         */
        public HttpConfigBuilder addHeader(String key, String value) {
            if (commonHeaders == null) {
                commonHeaders = new HashMap<>(8);
            }
            commonHeaders.put(key, value);
            return this;
        }

        public HttpConfigBuilder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public HttpConfigBuilder setDisableHostnameVerifier(boolean disableHostnameVerifier) {
            this.disableHostnameVerifier = disableHostnameVerifier;
            return this;
        }

        public HttpConfigBuilder setEnableProxy(boolean enableProxy) {
            this.enableProxy = enableProxy;
            return this;
        }

        public HttpConfigBuilder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public HttpConfigBuilder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * Sets name and password together; neither is checked for null.
         */
        public HttpConfigBuilder setProxy(String proxyName, String proxyPwd) {
            this.proxyName = proxyName;
            this.proxyPwd = proxyPwd;
            return this;
        }

        public HttpConfigBuilder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public HttpConfigBuilder setRetryOnConnectionFailure(boolean retryOnConnectionFailure) {
            this.retryOnConnectionFailure = retryOnConnectionFailure;
            return this;
        }

        public HttpConfigBuilder setShowCallTimeUsed(boolean showCallTimeUsed) {
            this.showCallTimeUsed = showCallTimeUsed;
            return this;
        }

        public HttpConfigBuilder setSslContext(SslClientFactory sslContext) {
            this.sslContext = sslContext;
            return this;
        }

        public HttpConfigBuilder setWriteTimeout(int writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        /**
         * Every new builder creates its own SslClientFactory, while copies made by the other
         * constructor share the source's instance.
         */
        public HttpConfigBuilder() {
            enableProxy = true;
            sslContext = SslClientFactory.create();
        }

        /**
         * Copies every field; the header map is duplicated, but the SSL factory and hostname
         * verifier are shared by reference.
         */
        public HttpConfigBuilder(HttpConfigBuilder builder) {
            this.connectTimeout = builder.connectTimeout;
            this.writeTimeout = builder.writeTimeout;
            this.readTimeout = builder.readTimeout;
            if (builder.commonHeaders != null)
                this.commonHeaders = new HashMap<>(builder.commonHeaders);
            this.logLevel = builder.logLevel;
            this.enableProxy = builder.enableProxy;
            this.proxyName = builder.proxyName;
            this.proxyPwd = builder.proxyPwd;
            this.sslContext = builder.sslContext;
            this.hostnameVerifier = builder.hostnameVerifier;
            this.disableHostnameVerifier = builder.disableHostnameVerifier;
            this.showCallTimeUsed = builder.showCallTimeUsed;
            this.retryOnConnectionFailure = builder.retryOnConnectionFailure;
        }
    }

    /**
     * Kept so toBuilder can start from it.
     */
    private final HttpConfigBuilder builder;

    /**
     * Private, so build() is the only way to create a config.
     */
    private HttpConfig(HttpConfigBuilder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.readTimeout = builder.readTimeout;
        // A null builder map stays null here, so getCommonHeaders returns null when no header was
        // added.
        if (builder.commonHeaders != null)
            this.commonHeaders = new HashMap<>(builder.commonHeaders);
        this.logLevel = builder.logLevel;
        this.enableProxy = builder.enableProxy;
        this.proxyName = builder.proxyName;
        this.proxyPwd = builder.proxyPwd;
        this.sslContext = builder.sslContext;
        this.hostnameVerifier = builder.hostnameVerifier;
        this.disableHostnameVerifier = builder.disableHostnameVerifier;
        this.showCallTimeUsed = builder.showCallTimeUsed;
        this.retryOnConnectionFailure = builder.retryOnConnectionFailure;
        this.builder = builder;
    }
}
