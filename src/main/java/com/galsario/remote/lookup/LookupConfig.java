/*
 * Keeps process-wide lookup settings: a base URL that new LookupRequest builders read, and the
 * HTTP configuration of the shared Lookup client. configure must run before the other client
 * setters, since they dereference httpClientBuilder, which is null until then.
 */
package com.galsario.remote.lookup;

import app.lookup.Lookup;

import com.galsario.http.HttpClient;
import com.galsario.http.HttpConfig;
import com.galsario.http.security.SslClientFactory;
import com.galsario.http.utils.Preconditions;

public class LookupConfig {
    private static LookupConfig instance;

    private Lookup httpClientBuilder;

    private String baseUrl;

    private LookupConfig() {

    }

    /**
     * Created lazily on first call, then the same instance is returned.
     */
    public static LookupConfig getInstance() {
        if (instance == null)
            instance = new LookupConfig();
        return instance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Both arguments are checked for null before the Lookup instance is updated and kept.
     */
    public LookupConfig configure(String userAgent, String clientVersion) {
        Preconditions.checkNotNull(userAgent, "userAgent == null");
        Preconditions.checkNotNull(clientVersion, "lookupVersion == null");
        this.httpClientBuilder = Lookup.getInstance()
                .setUserAgent(userAgent)
                .setLookupVersion(clientVersion);
        return this;
    }

    /**
     * Rebuilds the current config so other settings are kept; needCheck false disables the
     * hostname verifier, and the SSL context is replaced on every call.
     */
    public LookupConfig setCertificateCheck(boolean needCheck) {
        HttpConfig config = httpClientBuilder.getHttpService().getConfig().toBuilder()
                .setDisableHostnameVerifier(!needCheck)
                .setSslContext(SslClientFactory.create())
                .build();

        httpClientBuilder.getHttpService().setConfig(config);
        return this;
    }

    /**
     * Set this before creating LookupRequestBuilders, whose constructor copies it into
     * clientVersion.
     */
    public LookupConfig setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public LookupConfig setServerHost(String serverHost) {
        this.httpClientBuilder.setDeviceUid(serverHost);
        return this;
    }

    public LookupConfig configureProxy(boolean isEnable, String name, String password) {
        HttpConfig config = httpClientBuilder.getHttpService().getConfig().toBuilder()
                .setEnableProxy(isEnable)
                .setProxy(name, password)
                .build();

        httpClientBuilder.getHttpService().setConfig(config);
        return this;
    }

    /**
     * Settings applied earlier by setCertificateCheck or configureProxy belong to the previous
     * service, so call this first.
     */
    public LookupConfig setRequestListener(HttpClient httpService) {
        httpClientBuilder.setHttpService(httpService);
        return this;
    }
}
