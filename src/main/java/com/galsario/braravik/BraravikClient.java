/*
 * Holds one Braravik client's settings: device identity, server and API URLs, timeouts, retry and
 * version numbers, credentials, executor and user agent. They are assembled by the nested Builder.
 * A Builder starts either fresh, with a new AuthManager and CommandDispatcher and a timestamp from
 * OsInfoHolder, or from an existing client, whose values it reads through the package-private
 * static "Of" accessors. build() checks the required fields and hands the builder to the private
 * constructor, which reads it back through the Builder's own static accessors. Several fields can
 * still be changed through client setters, some of which repeat the builder's checks, while
 * OS-level values are fetched from OsInfoHolder on each call.
 */
package com.galsario.braravik;

import com.galsario.braravik.auth.AuthManager;
import com.galsario.braravik.executor.BaseExecutor;
import com.galsario.braravik.json.BraravikCustomHttpHeader;
import com.galsario.braravik.keystore.BraravikCipherBean;

import braravik.dispatch.CommandDispatcher;
import app.util.UrlUtils;

import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BraravikClient {
    /**
     * Logger named "ST-Braravik", the same name KeyStoreUtil uses, so both classes log to one
     * logger configuration; the Builder reaches it through getLogger().
     */
    private static final Logger LOG = LoggerFactory.getLogger("ST-Braravik");
    static {
        // Runs once, when the class is initialised, so the version line is logged once per class
        // loader rather than once per client.
        LOG.info("Braravik version {}", "71.25.7");
    }
    /**
     * Bit values that combine with |, for example FLAG_B | FLAG_D == 5 and FLAG_E | FLAG_F == 24;
     * FLAG_A is 0 and sets no bit, so OR-ing it in changes nothing.
     */
    public static class Flags {
        public static final int FLAG_A = 0;
        public static final int FLAG_B = 1;
        public static final int FLAG_C = 2;
        public static final int FLAG_D = 4;
        public static final int FLAG_E = 8;
        public static final int FLAG_F = 16;
    }
    /**
     * Get the AuthManager.
     */
    static AuthManager getAuthManagerOf(BraravikClient braravikClient) {
        // These static "Of" accessors let Builder(BraravikClient) read the client's private
        // fields; they return the stored objects themselves, so any copying is left to the copy
        // constructor.
        return braravikClient.authManager;
    }

    static BitFlags getHttpConfigOf(BraravikClient braravikClient) {
        return braravikClient.httpConfig;
    }

    static CommandDispatcher getCommandDispatcherOf(BraravikClient braravikClient) {
        return braravikClient.commandDispatcher;
    }

    static int getConnectTimeoutOf(BraravikClient braravikClient) {
        return braravikClient.connectTimeout;
    }

    static BraravikCustomHttpHeader getCustomHeaderOf(BraravikClient braravikClient) {
        return braravikClient.customHeader;
    }

    static String getDeviceNameOf(BraravikClient braravikClient) {
        return braravikClient.deviceName;
    }

    static String getDeviceUuidOf(BraravikClient braravikClient) {
        return braravikClient.deviceUuid;
    }

    static boolean isDebugModeOf(BraravikClient braravikClient) {
        return braravikClient.debugMode;
    }

    static URL getServerUrlOf(BraravikClient braravikClient) {
        return braravikClient.serverUrl;
    }

    static String getServerNameOf(BraravikClient braravikClient) {
        return braravikClient.serverName;
    }

    static PasswordAuthentication getCredentialsOf(BraravikClient braravikClient) {
        return braravikClient.credentials;
    }

    static int getReadTimeoutOf(BraravikClient braravikClient) {
        return braravikClient.readTimeout;
    }

    static URL getApiUrlOf(BraravikClient braravikClient) {
        return braravikClient.apiUrl;
    }

    static long getTimestampOf(BraravikClient braravikClient) {
        return braravikClient.timestamp;
    }

    static UserAgent getEndpointsOf(BraravikClient braravikClient) {
        return braravikClient.endpoints;
    }

    static boolean isEnabledOf(BraravikClient braravikClient) {
        return braravikClient.enabled;
    }

    static int getMaxRetriesOf(BraravikClient braravikClient) {
        // Returns the int retryCount, which the constructor filled from the builder's maxRetries,
        // so a copied builder gets the same retry count back.
        return braravikClient.retryCount;
    }

    static Integer getSdkMinorOf(BraravikClient braravikClient) {
        // Returns the field sdkMajor, not sdkMinor: the constructor stores the builder's sdkMinor
        // there, so putting this value back into the copied builder's sdkMinor restores it.
        return braravikClient.sdkMajor;
    }

    static Integer getSdkPatchOf(BraravikClient braravikClient) {
        // Returns the field sdkMinor, which holds the builder's sdkPatch; the copy constructor
        // puts it back into sdkPatch.
        return braravikClient.sdkMinor;
    }

    static Integer getSdkMajorOf(BraravikClient braravikClient) {
        // Returns the Integer field maxRetries, which holds the builder's sdkMajor and not
        // retryCount; setSdkVersion(3, 4, 5) leaves 3 here, and a copied builder gets sdkMajor 3
        // again.
        return braravikClient.maxRetries;
    }

    static Logger getLogger() {
        // Lets Builder log through the class's shared logger; both builder timeout setters and the
        // URL re-parsing in the copy constructor use it.
        return LOG;
    }

    public static Builder newBuilder(BraravikClient braravikClient) {
        // Shortcut for the copy constructor, so it throws IllegalArgumentException when
        // braravikClient is null.
        return new Builder(braravikClient);
    }



    public static class Builder {
        /**
         * Final and set only in the constructors: a new builder takes the OS uptime reading when
         * it is created, a copied one keeps the source client's value, and build() passes it on
         * unchanged.
         */
        private final long timestamp;
        /**
         * Assigned only in the constructors; setKey and setAuthCredentials change it in place and
         * never replace it.
         */
        private AuthManager authManager;
        private CommandDispatcher commandDispatcher;
        private String deviceName;
        private String deviceUuid;
        private BitFlags httpConfig;
        private boolean debugMode;
        private String username;
        private String password;
        private URL apiUrl;
        private URL serverUrl;
        private String serverName;
        private BraravikCustomHttpHeader customHeader;
        /**
         * Milliseconds; setConnectTimeout keeps this 15000 default when given zero or a negative
         * value.
         */
        private int connectTimeout = 15 * 1000; // 15 second.
        private int readTimeout = 15 * 1000; // 15 second.
        private ExecutorService executor;
        /**
         * Becomes the client's retryCount; setMaxRetries applies no range check, so any int is
         * kept.
         */
        private int maxRetries = 2;
        private BaseExecutor.ExecutorFactory executorOptions;
        private UserAgent endpoints;
        /**
         * Clients are enabled unless setEnabled(false) is called; the copy constructor takes the
         * source client's flag instead.
         */
        private boolean enabled = true;

        private Integer sdkMajor;
        private Integer sdkMinor;
        private Integer sdkPatch;

        /**
         * Create a Builder from an existing BraravikClient.
         *
         */
        public Builder(final BraravikClient braravikClient) {
            // Builds a new builder from an existing client. httpConfig, authManager and commandDispatcher
            // pass through their copy methods. URLs are re-parsed and the custom header is rebuilt
            // from its JSON. executor and executorOptions are shared by reference.
            if (null == braravikClient) {
                // Checked before any field is read, so a null source fails with this message
                // rather than inside the accessors below.
                throw new IllegalArgumentException("context is NULL");
            }
            // Carried over rather than re-read from OsInfoHolder, so the copy reports the same
            // timestamp as its source.
            this.timestamp = BraravikClient.getTimestampOf(braravikClient);
            this.deviceName = BraravikClient.getDeviceNameOf(braravikClient);
            this.deviceUuid = BraravikClient.getDeviceUuidOf(braravikClient);
            this.httpConfig = BitFlags.copyOf(BraravikClient.getHttpConfigOf(braravikClient));
            this.authManager = AuthManager.copyOf(BraravikClient.getAuthManagerOf(braravikClient));
            this.commandDispatcher = CommandDispatcher.copy(BraravikClient.getCommandDispatcherOf(braravikClient));
            this.debugMode = BraravikClient.isDebugModeOf(braravikClient);
            // The client's constructor and setCredentials always store a PasswordAuthentication,
            // so this branch runs for any client; a null password there became a zero-length char
            // array, so the copy holds a non-null password string.
            if (BraravikClient.getCredentialsOf(braravikClient) != null) {
                this.username = BraravikClient.getCredentialsOf(braravikClient).getUserName();
                // String.copyValueOf builds a new String from the char array, so the builder keeps
                // no reference to the client's array.
                this.password = String.copyValueOf(BraravikClient.getCredentialsOf(braravikClient).getPassword());
            }
            this.enabled = BraravikClient.isEnabledOf(braravikClient);

            if (BraravikClient.getApiUrlOf(braravikClient) != null) {
                // The copy skips setApiUrl's protocol check and takes the URL as it stands; if
                // re-parsing its text throws MalformedURLException, the error is logged and apiUrl
                // stays null instead of failing the copy.
                try {
                    this.apiUrl = new URL(BraravikClient.getApiUrlOf(braravikClient).toString());
                } catch (MalformedURLException e) {
                    BraravikClient.getLogger().error(e.getMessage());
                }
            }

            if (BraravikClient.getServerUrlOf(braravikClient) != null) {
                try {
                    // Same as apiUrl: a parse failure is logged and leaves serverUrl null.
                    this.serverUrl = new URL(BraravikClient.getServerUrlOf(braravikClient).toString());
                } catch (MalformedURLException e) {
                    BraravikClient.getLogger().error(e.getMessage());
                }
            }

            this.serverName = BraravikClient.getServerNameOf(braravikClient);

            if (BraravikClient.getCustomHeaderOf(braravikClient) != null) {
                this.customHeader = new
                        BraravikCustomHttpHeader(BraravikClient.getCustomHeaderOf(braravikClient).toJson());
            }
            this.executor = braravikClient.getExecutor();
            this.executorOptions = braravikClient.getExecutorOptions();

            // Copied straight into the fields without the builder setters' positive-value check,
            // so a value set through the client's unchecked setters carries over as it is.
            this.connectTimeout = BraravikClient.getConnectTimeoutOf(braravikClient);
            this.readTimeout = BraravikClient.getReadTimeoutOf(braravikClient);

            // Dereferences the client's UserAgent without a null check; build() rejects a null one
            // and the client has no setter for it, so every built client has one.
            this.endpoints = BraravikClient.getEndpointsOf(braravikClient).toBuilder().build();

            this.maxRetries = BraravikClient.getMaxRetriesOf(braravikClient);

            // Each version field is read through the accessor that undoes the constructor's shift:
            // sdkMajor from the client's maxRetries, sdkMinor from its sdkMajor, sdkPatch from its
            // sdkMinor.
            this.sdkMajor = BraravikClient.getSdkMajorOf(braravikClient);
            this.sdkMinor = BraravikClient.getSdkMinorOf(braravikClient);
            this.sdkPatch = BraravikClient.getSdkPatchOf(braravikClient);
        }


        public Builder() {
            // Taken when the builder is created, not when build() runs, so every client later
            // built from this builder shares this one reading.
            this.timestamp = OsInfoHolder.getInstance().getOsInfo().getUptimeMillis();
            // create new instance. NOT copying for existing instance.
            this.authManager = AuthManager.create();
            this.commandDispatcher = new CommandDispatcher();
        }

        static AuthManager getAuthManager(Builder builder) {
            // Static accessors through which the private client constructor reads the builder's
            // fields.
            return builder.authManager;
        }

        static BitFlags getHttpConfig(Builder builder) {
            return builder.httpConfig;
        }

        static CommandDispatcher getCommandDispatcher(Builder builder) {
            return builder.commandDispatcher;
        }

        static int getConnectTimeout(Builder builder) {
            return builder.connectTimeout;
        }

        static ExecutorService getExecutor(Builder builder) {
            return builder.executor;
        }

        static BaseExecutor.ExecutorFactory getExecutorOptions(Builder builder) {
            return builder.executorOptions;
        }

        static BraravikCustomHttpHeader getCustomHeader(Builder builder) {
            return builder.customHeader;
        }

        static String getDeviceName(Builder builder) {
            return builder.deviceName;
        }

        static String getDeviceUuid(Builder builder) {
            return builder.deviceUuid;
        }

        static boolean isDebugMode(Builder builder) {
            return builder.debugMode;
        }

        static URL getServerUrl(Builder builder) {
            return builder.serverUrl;
        }

        static String getServerName(Builder builder) {
            return builder.serverName;
        }

        static int getMaxRetries(Builder builder) {
            return builder.maxRetries;
        }

        static String getPassword(Builder builder) {
            return builder.password;
        }

        static String getUsername(Builder builder) {
            return builder.username;
        }

        static int getReadTimeout(Builder builder) {
            return builder.readTimeout;
        }

        static URL getApiUrl(Builder builder) {
            return builder.apiUrl;
        }

        static Integer getSdkMinor(Builder builder) {
            return builder.sdkMinor;
        }

        static Integer getSdkPatch(Builder builder) {
            return builder.sdkPatch;
        }

        static Integer getSdkMajor(Builder builder) {
            return builder.sdkMajor;
        }

        static long getTimestamp(Builder builder) {
            return builder.timestamp;
        }

        static UserAgent getEndpoints(Builder builder) {
            return builder.endpoints;
        }

        static boolean isEnabled(Builder builder) {
            return builder.enabled;
        }

        public Builder setKey(BraravikCipherBean braravikCipherBean) {
            // Throws instead of letting a NullPointerException escape when no AuthManager is held;
            // the default constructor always creates one, while the copy constructor holds
            // whatever AuthManager.copyOf returned.
            if (authManager == null) {
                throw new IllegalArgumentException("AuthManager is NULL");
            }
            authManager.setKey(braravikCipherBean);
            return this;
        }

        public BraravikClient build() {
            // The checks and the construction hold the builder's monitor, which keeps concurrent
            // build() calls on one builder apart; the setters do not take this lock.
            synchronized (this) {
                // A device UUID and name are required, tested with UrlUtils.isEmpty, and so is a
                // UserAgent; everything else may stay unset, and a missing httpConfig is replaced
                // in the constructor.
                if (UrlUtils.isEmpty(this.deviceUuid)) {
                    throw new IllegalArgumentException("UUID is NULL");
                }
                if (UrlUtils.isEmpty(this.deviceName)) {
                    throw new IllegalArgumentException("Device name is NULL");
                }
                if (this.endpoints == null) {
                    throw new IllegalArgumentException("userAgent is NULL");
                }
                // Each call makes a new client, but all clients built from one builder receive the
                // same AuthManager and CommandDispatcher objects, so building twice makes them
                // share that state.
                return new BraravikClient(this);
            }
        }


        public Builder setHttpConfig(BitFlags httpConfig) {
            // May be null; the client constructor then substitutes a new BitFlags.
            this.httpConfig = httpConfig;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            // Zero or a negative value is logged and ignored and the builder is returned
            // unchanged: setConnectTimeout(0) leaves the previous value, 15000 on a new builder.
            if (connectTimeout <= 0) {
                BraravikClient.getLogger().warn("connect timeout can not be negative");
                return this;
            }
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setExecutor(ExecutorService executor) {
            // Stored by reference; the built client and any builder later copied from it share
            // this ExecutorService.
            this.executor = executor;
            return this;
        }

        public Builder setExecutorOptions(BaseExecutor.ExecutorFactory executorFactory) {
            this.executorOptions = executorFactory;
            return this;
        }

        public Builder setCustomHeader(BraravikCustomHttpHeader customHeader) {
            this.customHeader = customHeader;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            // Not checked here; build() rejects an empty name, and the client's own setDeviceName
            // does too.
            this.deviceName = deviceName;
            return this;
        }


        public Builder setDeviceUuid(String deviceUuid) {
            this.deviceUuid = deviceUuid;
            return this;
        }

        public Builder setDebugMode(boolean debug) {
            this.debugMode = debug;
            return this;
        }

        public Builder setServerUrl(URL serverUrl) {
            // Only URLs that UrlUtils.isHttpUrl accepts are kept; any other throws
            // IllegalArgumentException naming the protocol and URL, and the previous value stays.
            if (!UrlUtils.isHttpUrl(serverUrl)) {
                throw new IllegalArgumentException("unsupported protocol :" + serverUrl.getProtocol() + "of " + serverUrl);
            }
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setServerName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        public Builder setMaxRetries(int maxRetries) {
            // Ends up in the client's retryCount and getRetryCount(), not in the client's Integer
            // maxRetries field.
            this.maxRetries = maxRetries;
            return this;
        }


        public Builder setCredentials(String username, String password) {
            // Held as plain strings until build(), where they become the client's
            // PasswordAuthentication; unlike setAuthCredentials, they never reach the AuthManager.
            this.username = username;
            this.password = password;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            // Same rule as setConnectTimeout: zero or below is logged and the previous value,
            // 15000 by default, is kept.
            if (readTimeout <= 0) {
                BraravikClient.getLogger().warn("connect timeout can not be negative");
                return this;
            }
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setApiUrl(URL apiUrl) {
            if (!UrlUtils.isHttpUrl(apiUrl)) {
                throw new IllegalArgumentException("unsupported protocol :" + apiUrl.getProtocol() + "of " + apiUrl);
            }
            this.apiUrl = apiUrl;
            return this;
        }

        public Builder setSdkVersion(Integer major, Integer minor, Integer patchNum) {
            // Stored without checks; on the built client they come back shifted, so
            // setSdkVersion(3, 4, 5) gives getMaxRetries() 3, getSdkMajor() 4 and getSdkMinor() 5.
            this.sdkMajor = major;
            this.sdkMinor = minor;
            this.sdkPatch = patchNum;
            return this;
        }


        public Builder setUserAgent(UserAgent endpoints) {
            // Required by build(); the client's product-line, product-endpoint, product-code and
            // user-agent-string getters all delegate to it.
            this.endpoints = endpoints;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setAuthCredentials(String username, String password) {
            // Forwards to the AuthManager rather than storing strings on the builder; the client's
            // getAuthToken and getAuthSecret read back through that AuthManager's getUsername and
            // getPassword.
            if (authManager == null) {
                throw new IllegalArgumentException("AuthManager is NULL");
            }
            authManager.setCredentials(username, password);
            return this;
        }
    }


    private int connectTimeout;
    private int readTimeout;
    /**
     * The retry count set by Builder.setMaxRetries; getRetryCount returns it.
     */
    private int retryCount;
    /**
     * Never null after construction: the constructor and setCredentials always build a
     * PasswordAuthentication, with an empty char array for a null password.
     */
    private PasswordAuthentication credentials;
    private boolean enabled;
    /**
     * The only final field; the client's setters never replace it.
     */
    private final AuthManager authManager;
    private UserAgent endpoints;
    private boolean debugMode;
    /**
     * Copied from the builder, which read it from OsInfoHolder's getUptimeMillis when the builder
     * was first created.
     */
    private long timestamp;
    private String deviceName;
    private String deviceUuid;
    private ExecutorService executor;
    private BaseExecutor.ExecutorFactory executorOptions;
    private BraravikCustomHttpHeader customHeader;
    private String serverName;
    private URL serverUrl;
    private URL apiUrl;
    /**
     * These three Integers hold the builder's version numbers shifted by one: maxRetries its
     * sdkMajor, sdkMajor its sdkMinor, sdkMinor its sdkPatch; each may be null.
     */
    private Integer sdkMinor;
    private Integer sdkMajor;
    private Integer maxRetries;
    /**
     * Never null after construction, and the client has no setter for it.
     */
    private BitFlags httpConfig;
    private CommandDispatcher commandDispatcher;

    /**
     * Private, so Builder.build() is the only caller, and it has already checked the UUID, device
     * name and UserAgent.
     */
    private BraravikClient(Builder builder) {
        this.timestamp = Builder.getTimestamp(builder);
        this.deviceUuid = Builder.getDeviceUuid(builder);
        // A builder without httpConfig gets a new BitFlags here, so getHttpConfig() never returns
        // null.
        this.httpConfig = Builder.getHttpConfig(builder) == null ? new BitFlags() : Builder.getHttpConfig(builder);
        this.endpoints = Builder.getEndpoints(builder);
        this.retryCount = Builder.getMaxRetries(builder);
        this.deviceName = Builder.getDeviceName(builder);
        this.enabled = Builder.isEnabled(builder);
        this.apiUrl = Builder.getApiUrl(builder);

        this.customHeader = Builder.getCustomHeader(builder);

        this.executor = Builder.getExecutor(builder);
        this.executorOptions = Builder.getExecutorOptions(builder);

        this.connectTimeout = Builder.getConnectTimeout(builder);
        this.readTimeout = Builder.getReadTimeout(builder);

        this.debugMode = Builder.isDebugMode(builder);

        // PasswordAuthentication takes a char array, so a missing password becomes an empty array.
        this.credentials = new PasswordAuthentication(Builder.getUsername(builder),
                Builder.getPassword(builder) != null ? Builder.getPassword(builder).toCharArray() : new char[0]);

        // The builder's AuthManager and commandDispatcher are handed over, not copied. Later setKey or
        // setAuthCredentials calls on the same builder reach this client.
        this.authManager = Builder.getAuthManager(builder);


        this.commandDispatcher = Builder.getCommandDispatcher(builder);

        this.serverUrl = Builder.getServerUrl(builder);
        this.serverName = Builder.getServerName(builder);

        // Shifted mapping: sdkMajor lands in maxRetries, sdkMinor in sdkMajor and sdkPatch in
        // sdkMinor; the matching "Of" accessors reverse it when a builder is copied from this
        // client.
        this.maxRetries = Builder.getSdkMajor(builder);
        this.sdkMajor = Builder.getSdkMinor(builder);
        this.sdkMinor = Builder.getSdkPatch(builder);

    }

    public BitFlags getHttpConfig() {
        return httpConfig;
    }

    public String getClientVersion() {
        // Read from OsInfoHolder on every call rather than stored in this client; getMacAddress
        // and getOsVersion work the same way.
        return OsInfoHolder.getInstance().getOsInfo().getClientVersion();
    }



    public CommandDispatcher getCommandDispatcher() {
        return commandDispatcher;
    }


    /**
     * Get the connect timeout.
     *
     * @return The connect timeout.
     */
    public int getConnectTimeout() {
        return this.connectTimeout;
    }


    /**
     * Get the thread pool(if set).
     *
     * @return The thread pool set by user.
     */
    public ExecutorService getExecutor() {
        return this.executor;
    }


    public BaseExecutor.ExecutorFactory getExecutorOptions() {
        return executorOptions;
    }

    /**
     * Get the header fields for http request.
     *
     * @return The user define header fields.
     */
    public BraravikCustomHttpHeader getCustomHeader() {
        return this.customHeader;
    }

    public String getDeviceName() {
        return deviceName;
    }


    /**
     * Get the device UUID.
     *
     * @return The device UUID which the client provided.
     */
    public String getDeviceUuid() {
        return this.deviceUuid;
    }

    public String getMacAddress() {
        return OsInfoHolder.getInstance().getOsInfo().getMacAddress();
    }

    /**
     * Get the server url.
     */
    public URL getServerUrl() {
        return serverUrl;
    }

    public String getServerName() {
        return serverName;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getProductLine() {
        // Delegates to the UserAgent, which build() ensures is non-null.
        return endpoints.getProductLine();
    }

    public String getProductEndpoint() {
        return endpoints.getProductEndpoint();
    }

    public String getProductCode() {
        return endpoints.getProductCode();
    }

    /**
     * Get the credentials.
     */
    public PasswordAuthentication getCredentials() {
        return credentials;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Get the api server port
     */
    public int getPort() {
        // Port of getApiUrl() as UrlUtils.getPortOrDefault resolves it; apiUrl is null until set
        // on the builder or the client.
        return UrlUtils.getPortOrDefault(getApiUrl());
    }

    /**
     * Get the url info for the Braravik server
     */
    public URL getApiUrl() {
        if (apiUrl != null) {
            return apiUrl;
        }
        return null;
    }

    public Integer getSdkMajor() {
        return sdkMajor;
    }

    public Integer getSdkMinor() {
        return sdkMinor;
    }

    public Integer getMaxRetries() {
        // The Integer maxRetries field, which holds the builder's sdkMajor and may be null; the
        // retry count from Builder.setMaxRetries is getRetryCount().
        return maxRetries;
    }

    /**
     * Get the OS version.
     *
     * @return The OS version.
     */
    public String getOsVersion() {
        return OsInfoHolder.getInstance().getOsInfo().getOsVersion();
    }

    /**
     * Get the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    public String getUserAgentString() {
        return endpoints.toUserAgentString();
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isEnabled() {
        return enabled;
    }


    /**
     * *Set the time in milliseconds to wait when initiating a connection to the server.
     */
    public void setConnectTimeout(int connectTimeout) {
        // Unlike the builder's setter, accepts zero and negative values without a check.
        this.connectTimeout = connectTimeout;
    }

    /**
     * * Set the thread pool.
     */
    public BraravikClient setExecutor(ExecutorService executor) {
        // Returns this for chaining, as setExecutorOptions does; the other client setters return
        // void.
        this.executor = executor;
        return this;
    }

    public BraravikClient setExecutorOptions(BaseExecutor.ExecutorFactory executorFactory) {
        this.executorOptions = executorFactory;
        return this;
    }

    /**
     * * Set the user defined header fields.
     */
    public void setCustomHeader(BraravikCustomHttpHeader customHeader) {
        this.customHeader = customHeader;
    }

    /**
     * Set the device name of current client.
     *
     * @param deviceName The name of the device.
     */
    public void setDeviceName(String deviceName) {
        // Keeps build()'s rule after construction: a name UrlUtils.isEmpty flags throws, and the
        // old name stays.
        if (UrlUtils.isEmpty(deviceName)) {
            throw new IllegalArgumentException("Device name is NULL");
        }
        this.deviceName = deviceName;
    }




    /**
     * Set the device UUID.
     *
     * @param deviceUuid The UUID of current client device.
     */
    public void setDeviceUuid(String deviceUuid) {
        // Same rule build() applies to the UUID: a value UrlUtils.isEmpty flags is rejected and
        // the old UUID kept.
        if (UrlUtils.isEmpty(deviceUuid)) {
            throw new IllegalArgumentException("device uuid is empty!");
        }
        this.deviceUuid = deviceUuid;
    }

    /**
     * * Set the server url.
     */
    public void setServerUrl(URL serverUrl) {
        if (!UrlUtils.isHttpUrl(serverUrl)) {
            throw new IllegalArgumentException("unsupported protocol :" + serverUrl.getProtocol() + "of " + serverUrl);
        }
        this.serverUrl = serverUrl;
    }

    /**
     * * Set the credentials.
     */
    public void setCredentials(String username, String password) {
        // Replaces the whole PasswordAuthentication; the AuthManager, and so getAuthToken and
        // getAuthSecret, are not touched.
        this.credentials = new PasswordAuthentication(username, password != null ? password.toCharArray() : new char[0]);
    }

    /**
     * * Set the time in milliseconds to wait for reading data from a server.
     */
    public void setReadTimeout(int readTimeout) {
        // No positive-value check, unlike Builder.setReadTimeout.
        this.readTimeout = readTimeout;
    }

    /**
     * * Set the api server url of Braravik service.
     */
    public void setApiUrl(URL apiUrl) {
        if (!UrlUtils.isHttpUrl(apiUrl)) {
            throw new IllegalArgumentException("unsupported protocol :" + apiUrl.getProtocol() + "of " + apiUrl);
        }
        this.apiUrl = apiUrl;
    }

    /**
     * Takes the proxy flag (LoginDataManager hands it BraravikContext.isProxyAuth()): it is the
     * flag the builder's setEnabled sets and each request reads through isEnabled().
     */
    public void setDebugMode(boolean debugMode) {
        // Writes enabled, not debugMode; debugMode is set only from the builder, so isDebugMode()
        // keeps its built value after this call.
        this.enabled = debugMode;
    }

    public String getAuthToken() {
        // Read from the AuthManager, not from the credentials field that setCredentials changes.
        return authManager.getUsername();
    }

    public String getAuthSecret() {
        return authManager.getPassword();
    }


    public AuthManager getAuthManager() {
        return authManager;
    }

}
