/*
 * Holds one process-wide configuration for building Braravik clients and broadcasts changes to it.
 * initialize creates the single instance from a BraravikContextBuilder once, and later callers get
 * that same instance. buildConfig copies the current settings into a fresh BraravikClient.Builder
 * on every call, so a client built after a setter runs sees the new value. The uuid, backend and
 * proxy setters store a value only when it differs from the current one. They then notify
 * observers with TAG_UUID, TAG_BACKEND or TAG_PROXY_AUTH, so observers can tell which setting
 * moved.
 */
package com.galsario.remote.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.UrlUtils;

import com.galsario.braravik.BitFlags;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.UserAgent;
import com.galsario.braravik.keystore.BraravikCipherBean;
import com.galsario.remote.utils.ObjectsExt;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared configuration from which {@link BraravikClient.Builder} instances are built.
 * Observers are notified with a tag whenever a setting changes.
 */
public class BraravikContext extends Observable {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Main");

    /**
     * Tags passed as the notifyObservers argument so an observer can tell which setting changed;
     * both proxy setters share TAG_PROXY_AUTH.
     */
    public static final String TAG_BACKEND = "backend";
    public static final String TAG_UUID = "uuid";
    public static final String TAG_PROXY_AUTH = "ProxyAuth";

    // singleton for holding the client initial
    private static volatile BraravikContext instance = null;

    private String uuid;
    private final String clientId;
    private final UserAgent serverInfo;
    private final BraravikCipherBean cipher;
    private final BitFlags braravikConfig;
    private String backend;
    private ExecutorService executor;

    private boolean proxyAuth;
    private String proxyUser;
    private String proxyPassword;

    /**
     * Static method to initiate the {@link BraravikContext#instance} if only uninitialized
     *
     * @param builder {@link BraravikContextBuilder}
     * @return {@link BraravikContext} the initialized singleton
     * @throws IllegalArgumentException IAE if the initialize argument been missed once initializing
     */
    public static BraravikContext initialize(
            @Nullable BraravikContextBuilder builder) throws IllegalArgumentException {

        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the volatile field makes the fully built instance visible to other threads.
        if (instance == null) {
            synchronized (BraravikContext.class) {
                if (instance == null) {
                    // Before initialization a builder is required, so initialize(null) throws
                    // here.
                    if (builder == null) {
                        throw new IllegalArgumentException("builder is null");
                    }
                    instance = builder.build();
                } else if (builder != null) {
                    // A builder passed after initialization is ignored and only logged; the
                    // existing instance is returned unchanged.
                    LOGGER.warn("BraravikContextGlobal had init, BraravikContextGlobal init order error");
                }
            }
        }
        // Once initialized, initialize(null) just returns the instance, so the method doubles as a
        // getter.
        return instance;
    }

    /**
     * Build the {@link BraravikClient.Builder} filled with context configuration and used for
     * constructing {@link BraravikClient}
     *
     * @return {@link BraravikClient.Builder}
     */
    @NonNull
    public BraravikClient.Builder buildConfig() {
        // A new builder is made on each call, so settings changed since a previous call show up in
        // the next one.
        final BraravikClient.Builder builder = new BraravikClient.Builder()
                .setDeviceUuid(getUuid())
                .setDeviceName(getClientId())
                .setUserAgent(getServerInfo())
                .setHttpConfig(getBraravikConfig());
        // If converting the backend throws NullPointerException or IllegalArgumentException, the
        // error is logged and the API URL is left unset while the rest of the builder is still
        // filled.
        try {
            builder.setApiUrl(UrlUtils.toUrl(getBackend()));
        } catch (NullPointerException | IllegalArgumentException e) {
            LOGGER.error("parse string to url error :\n", e);
        }
        // The key is set only for a non-null cipher whose isValid() returns true; any exception
        // from that check is logged and the builder is returned without a key.
        try {
            final BraravikCipherBean cipher = getCipher();
            if (cipher != null && cipher.isValid()) {
                builder.setKey(cipher);
            }
        } catch (Exception e) {
            LOGGER.warn("config braravik cipher error:\n", e);
        }

        // The enabled flag always mirrors proxyAuth, but credentials are passed only when it is
        // true, so a stored user and password are left out while proxy auth is off.
        builder.setEnabled(isProxyAuth());
        if (isProxyAuth()) {
            builder.setCredentials(
                    getProxyUser(),
                    getProxyPassword()
            );
        }
        // The executor is passed as is, which is null if the builder never set one.
        builder.setExecutor(executor);

        return builder;
    }

    /**
     * Calls update right away with a null argument, so a new observer gets the current state
     * without waiting for a change. Every setter in this class passes a tag, so a null argument
     * comes only from this first delivery.
     */
    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        observer.update(this, null);
    }

    public String getBackend() {
        return backend;
    }

    public BitFlags getBraravikConfig() {
        return braravikConfig;
    }

    public BraravikCipherBean getCipher() {
        return cipher;
    }

    public String getClientId() {
        return clientId;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public UserAgent getServerInfo() {
        return serverInfo;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isProxyAuth() {
        return proxyAuth;
    }

    /**
     * Compares the server product line with "RMM", ignoring case.
     */
    public boolean isRmmServer() {
        return "RMM".equalsIgnoreCase(getServerInfo().getProductLine());
    }

    public void setBackend(String backend) {
        // Backend equality ignores case, so changing only letter case, such as "ABC" to "abc",
        // neither stores the new string nor notifies.
        if (!ObjectsExt.equalsIgnoreCaseNullSafe(this.backend, backend)) {
            this.backend = backend;
            // setChanged must come first; without it Observable's notifyObservers sends nothing.
            setChanged();
            notifyObservers(TAG_BACKEND);
        }
    }

    public void setProxyAuth(boolean proxyAuth) {
        if (this.proxyAuth != proxyAuth) {
            this.proxyAuth = proxyAuth;
            setChanged();
            notifyObservers(TAG_PROXY_AUTH);
        }
    }

    public void setProxyCredentials(String proxyUser, String proxyPassword) {
        // Observers are skipped only when both user and password are unchanged; changing either
        // one replaces both and notifies once with TAG_PROXY_AUTH.
        if (ObjectsExt.nullSafeEquals(this.proxyUser, proxyUser) &&
                ObjectsExt.nullSafeEquals(this.proxyPassword, proxyPassword)) {
            return;
        }
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
        setChanged();
        notifyObservers(TAG_PROXY_AUTH);
    }

    public void setUuid(String uuid) {
        // Unlike backend, uuid is compared case-sensitively.
        if (!ObjectsExt.nullSafeEquals(this.uuid, uuid)) {
            this.uuid = uuid;
            setChanged();
            notifyObservers(TAG_UUID);
        }
    }


    /**
     * uuid, backend and proxy settings can change later through setters; clientId, serverInfo,
     * cipher, braravikConfig and executor stay fixed.
     */
    private BraravikContext(BraravikContextBuilder builder) throws IllegalArgumentException {
        // Reached only through BraravikContextBuilder.build, which initialize calls after its own
        // null check.
        if (builder == null) {
            throw new IllegalArgumentException("builder is null");
        }
        this.uuid = builder.uuid;
        this.clientId = builder.clientId;
        this.serverInfo = builder.serverInfo;
        this.cipher = builder.cipher;
        this.braravikConfig = builder.braravikConfig;
        this.backend = builder.backend;
        this.proxyAuth = builder.proxyAuth;
        this.proxyUser = builder.proxyUser;
        this.proxyPassword = builder.proxyPassword;
        this.executor = builder.executor;
    }
    /**
     * Builder for initializing {@link BraravikContext}.
     */
    public static class BraravikContextBuilder {
        private String uuid;
        private String clientId;
        private UserAgent serverInfo;
        private BraravikCipherBean cipher;
        private BitFlags braravikConfig;
        private String backend;
        private ExecutorService executor;

        private boolean proxyAuth;
        private String proxyUser;
        private String proxyPassword;

        /**
         * Private, so a context can be created only through initialize and the singleton path.
         */
        private BraravikContext build() {
            return new BraravikContext(this);
        }


        public BraravikContextBuilder setBackend(final String backend) {
            this.backend = backend;
            return this;
        }

        public BraravikContextBuilder setBraravikConfig(final BitFlags config) {
            this.braravikConfig = config;
            return this;
        }

        public BraravikContextBuilder setCipher(final BraravikCipherBean cipher) {
            this.cipher = cipher;
            return this;
        }

        public BraravikContextBuilder setClientId(final String clientId) {
            this.clientId = clientId;
            return this;
        }

        public BraravikContextBuilder setProxyAuth(final boolean proxyAuth) {
            this.proxyAuth = proxyAuth;
            return this;
        }

        /**
         * Set the executor of {@link ExecutorService}
         * @param executor {@link ExecutorService} handed to the built client
         * @return this instance
         */
        public BraravikContextBuilder setExecutor(final ExecutorService executor) {
            this.executor = executor;
            return this;
        }
        /**
         * Let a caller inspect backend and uuid before the builder is passed to initialize.
         */
        public String getBackend() {
            return backend;
        }

        public String getUuid() {
            return uuid;
        }

        public BraravikContextBuilder setProxyCredentials(final String proxyUser, final String proxyPassword) {
            this.proxyUser = proxyUser;
            this.proxyPassword = proxyPassword;
            return this;
        }

        public BraravikContextBuilder setServerInfo(final UserAgent serverInfo) {
            this.serverInfo = serverInfo;
            return this;
        }

        public BraravikContextBuilder setUuid(final String uuid) {
            this.uuid = uuid;
            return this;
        }
    }
}
