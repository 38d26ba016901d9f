/*
 * Builds and holds the app-wide objects of the process, and hands them out through many component
 * interfaces. onCreate creates the preferences, file logging, database, chat handler and sign-in
 * state in a fixed order, then calls initCore. initCore loads the key store, builds one
 * HttpContext and feeds it to the HTTP client, Crashlytics, tracking, lookup and the sign-in
 * context. Most getters build their object on first call and cache it in a field. The per-account
 * message and USB stores are rebuilt when the hashed account key changes. startLoginActivity,
 * resetSession and quit tear down the sign-in state and launch intent.
 */
package com.galsario.remote;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.strictmode.Violation;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galsario.chat.ChatComponent;
import com.galsario.chat.preference.ChatPreferences;
import com.galsario.cmpt.CmptComponent;
import com.galsario.cmpt.preference.CmptRunSettings;
import com.galsario.file.FileAppComponent;
import com.galsario.file.preference.FileListPreferences;
import com.galsario.file.preference.FileSettings;
import com.galsario.braravik.BitFlags;
import com.galsario.braravik.OsInfoHolder;
import com.galsario.braravik.UserAgent;
import com.galsario.braravik.executor.BaseExecutor;
import com.galsario.braravik.keystore.BraravikCipherBean;
import com.galsario.braravik.security.TrustStore;
import com.galsario.braravik.tracking.ClientInfo;
import com.galsario.braravik.tracking.BraravikTracker;
import com.galsario.http.HttpClient;
import com.galsario.http.HttpConfig;
import com.galsario.http.security.SslClientFactory;
import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.UsbRecordViewModel;
import com.galsario.remote.database.viewmodel.repository.ChatRepository;
import com.galsario.remote.database.viewmodel.repository.ContactRepository;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.braravik.BraravikSystemInfo;
import com.galsario.remote.iap.common.FeatureShop;
import com.galsario.remote.lookup.LookupConfig;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.login.AccountManagerImpl;
import com.galsario.remote.login.DatabaseAccountStore;
import com.galsario.remote.login.DefaultAccountEncoder;
import com.galsario.remote.login.BraravikContext;
import com.galsario.remote.login.LoginCallback;
import com.galsario.remote.login.LoginDataManager;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.messagecenter.MessageNotificationSink;
import com.galsario.remote.messagecenter.MessageRepositoryImpl;
import com.galsario.remote.messagecenter.NotificationManagerHelper;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.GooglePolicy;
import com.galsario.remote.policy.StbFlavorPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.SecretStore;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.security.CryptoFactory;
import com.galsario.remote.security.CryptoFactoryImpl;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ConnectionCallback;
import com.galsario.remote.service.FileTransferNotifier;
import com.galsario.remote.service.MainServiceApi;
import com.galsario.remote.service.MainServiceImpl;
import com.galsario.remote.service.MessageCallback;
import com.galsario.remote.service.MessageStore;
import com.galsario.remote.service.SmfChannelConfig;
import com.galsario.remote.service.TransferChannelConfig;
import com.galsario.remote.service.TransferListener;
import com.galsario.remote.service.UpdateNotifier;
import com.galsario.remote.service.UpdaterChannelConfig;
import com.galsario.remote.service.UsbDaemonNotifier;
import com.galsario.remote.session.PrefsSessionSettings;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.tracking.TrackingHeader;
import com.galsario.remote.tracking.TrackingManager;
import com.galsario.remote.update.UpdateManager;
import com.galsario.remote.usb.AutoRedirectStore;
import com.galsario.remote.usb.UsbManagerImpl;
import com.galsario.remote.usb.UsbService;
import com.galsario.remote.utils.HostHashUtils;
import com.galsario.remote.utils.StCrashHandler;
import com.galsario.remote.utils.SystemInfo;
import com.galsario.remote.utils.log.LogTaskRegistry;
import com.galsario.remote.utils.thread.ThreadHelper;
import com.galsario.usb.service.ServiceCallback;
import chatstate.ChatStateProvider;
import history.HistoryStore;
import chat.notification.ChatMessageHandler;
import chat.notification.ChatNotifier;
import app.proxy.ProxySettings;
import task.TaskNotifier;

import java.io.File;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Several interfaces share the same few fields: loginDataManager answers as LoginView,
 * LookupEnvironment and BraravikProvider, and appPrefs as ChatPreferences, FileSettings and
 * CmptRunSettings. A change made through one getter is therefore seen through all the others.
 */
public class RemoteApp extends Application implements AppComponent, ServiceCallback.ServiceCallbackFactory, FileAppComponent, ChatComponent, CmptComponent, LogFolderProvider, SessionApplication {
    /**
     * The encoder pattern pads or cuts logger names to 8 characters, so the 7-character name
     * "ST-Main" is written with one trailing space.
     */
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Identity and proxy values are read once in createHttpContext and passed to each setup step
     * of initCore. Every field is final except httpClient, which is filled in after construction.
     */
    private static class HttpContext {

        private final String uuid;
        private final String clientVer;
        private final String osVer;
        private final String deviceName;
        private final boolean enableProxy;
        private final String proxyName;
        private final String proxyPwd;
        private final KeyStore keyStore;
        private final UserAgent userAgent;
        /**
         * Set by createHttpContext right after build(); trackLookup and trackHttpContext read it,
         * so it must be set before either runs.
         */
        private HttpClient httpClient;

        /**
         * Only uuid and userAgent are validated. The proxy name and password are null whenever the
         * proxy is off, and keyStore is not checked.
         */
        private HttpContext(HttpContextBuilder builder) {
            uuid = builder.uuid;
            deviceName = builder.deviceName;
            clientVer = builder.clientVer;
            osVer = builder.osVer;

            enableProxy = builder.enableProxy;
            proxyName = builder.proxyName;
            proxyPwd = builder.proxyPwd;

            userAgent = builder.userAgent;
            keyStore = builder.keyStore;

            if (uuid == null) throw new IllegalArgumentException("HttpContext's uuid should not be null");
            if (userAgent == null)
                throw new IllegalArgumentException("HttpContext's userAgent should not be null");
        }


        /**
         * The setters only store values and return this for chaining; all validation happens in
         * the HttpContext constructor.
         */
        public static class HttpContextBuilder {
            private String uuid;
            private String clientVer;
            private String osVer;
            private String deviceName;
            private boolean enableProxy;
            private String proxyName;
            private String proxyPwd;
            private UserAgent userAgent;
            private KeyStore keyStore;


            public HttpContextBuilder setUuid(String uuid) {
                this.uuid = uuid;
                return this;
            }

            public HttpContextBuilder setClientVer(String clientVer) {
                this.clientVer = clientVer;
                return this;
            }

            public HttpContextBuilder setOsVer(String osVer) {
                this.osVer = osVer;
                return this;
            }

            public HttpContextBuilder setDeviceName(String deviceName) {
                this.deviceName = deviceName;
                return this;
            }

            public HttpContextBuilder setEnableProxy(boolean enableProxy) {
                this.enableProxy = enableProxy;
                return this;
            }

            public HttpContextBuilder setProxyName(String proxyName) {
                this.proxyName = proxyName;
                return this;
            }

            public HttpContextBuilder setProxyPwd(String proxyPwd) {
                this.proxyPwd = proxyPwd;
                return this;
            }

            public HttpContextBuilder setUserAgent(UserAgent userAgent) {
                this.userAgent = userAgent;
                return this;
            }

            public HttpContextBuilder setKeyStore(KeyStore keyStore) {
                this.keyStore = keyStore;
                return this;
            }

            /**
             * Throws IllegalArgumentException when uuid or userAgent was never set or was set to
             * null.
             */
            public HttpContext build() {
                return new HttpContext(this);
            }
        }
    }


    /**
     * Created and loaded in initCore; until then getServerRoom returns null.
     */
    private KeyStoreManager keyStoreManager;
    private LoginCallback loginManager;
    private TaskNotifier taskNotifier;
    private LoginDataManager loginDataManager;
    private FeatureShop iapManager;
    /**
     * Declared volatile so the unlocked first read in getAppPrefs sees a fully built object.
     */
    private volatile AppPreferences appPrefs;
    /**
     * Set only on the last line of initCore, so a run that throws part way leaves it false and the
     * next call repeats every step.
     */
    private boolean coreInitialized = false;
    private MessageStore messageCenterHolder;
    private Intent appIntent;
    /**
     * Holds SystemClock.elapsedRealtime() while appIntent is set and 0 while it is null, so 0
     * means no pending launch intent.
     */
    private long appTimestamp;
    private HttpClient httpClient;
    private UpdateManager updateManager;
    private StbDownloadManager sessionManager;
    private AppLinkInfo appLinkUri;
    private UpdateNotifier serviceController;
    private LogoutActivityTracker activityTracker;
    /**
     * Starts true and turns false only when loadNativeLibs gets an UnsatisfiedLinkError; before
     * onCreate loads the library it still reads true.
     */
    private boolean nativeLibLoaded = true;
    private FileTransferNotifier serviceManager;

    private final MainServiceApi mainServiceApi = new MainServiceImpl();
    private AppSettingsProvider appSettingsProvider;
    private ProxySettings proxySettings;
    private CryptoFactory securityManager;
    private ServiceCallback serviceCallback;
    private MessageCallback messageCallback;
    private UsbService usbManager = null;
    private AutoRedirectStore autoRedirectStore;
    private File logFileDirectory;


    /**
     * Built in onCreate; getConnectionCallback returns null if it is called earlier.
     */
    private ChatMessageHandler chatMessageHandler;

    /**
     * The link error is caught so the app still starts without the library; the flag it leaves is
     * what isNativeLibLoaded and the low-latency getters report.
     */
    private void loadNativeLibs() {
        try {
            System.loadLibrary("OpenSLES");
        } catch (UnsatisfiedLinkError e) {
            nativeLibLoaded = false;
        }
    }

    private void logDeviceInfo() {
        int api = Build.VERSION.SDK_INT;
        String socManufacturer = "";
        String socModel = "";
        // The SoC fields exist only from API 31, so on older devices the parentheses in the log
        // hold empty strings.
        if (api >= Build.VERSION_CODES.S) {
            socManufacturer = Build.SOC_MANUFACTURER;
            socModel = Build.SOC_MODEL;
        }
        LOG.info("[Android Device Info]:\n" +
                        "Build.MANUFACTURER: [{}({})]\n" +
                        "Build.MODEL: [{}({})]\n" +
                        "Build.BRAND: [{}]\n" +
                        "Build.BOARD: [{}]\n" +
                        "Build.VERSION.RELEASE: [{}]\n" +
                        "Build.VERSION.SDK_INT: [{}]\n" +
                        "Build.PRODUCT: [{}]\n" +
                        "Build.DEVICE: [{}]\n" +
                        "Build.HARDWARE: [{}]\n" +
                        "Build.SUPPORTED_ABIS: [{}]\n",
                Build.MANUFACTURER, socManufacturer,
                Build.MODEL, socModel,
                Build.BRAND,
                Build.BOARD,
                Build.VERSION.RELEASE,
                api,
                Build.PRODUCT,
                Build.DEVICE,
                Build.HARDWARE,
                Build.SUPPORTED_ABIS
        );
    }

    /**
     * Built on first call and reused; getUpdateManager registers it as the update listener.
     */
    private UpdateNotifier getUpdateNotifier() {
        if (serviceController == null) {
            serviceController = new UpdateNotifier(this, new UpdaterChannelConfig(this));
        }
        return serviceController;
    }

    /**
     * Configures the TrackingManager singleton from the context: its HTTP service, proxy
     * authentication, user-agent source and validation header.
     */
    private static void trackHttpContext(HttpContext httpCtx) {
        TrackingManager.getInstance().setHttpService(httpCtx.httpClient);
        TrackingManager.getInstance().getConfig().setEnabled(true);
        TrackingManager.getInstance().getConfig().setAuthentication(
                httpCtx.enableProxy,
                httpCtx.proxyName,
                httpCtx.proxyPwd);
        TrackingManager.getInstance().getConfig().setSource(httpCtx.userAgent.toUserAgentString());
        // createHttpContext also fills osVer from SystemInfo.getOsVersion(), so the header carries
        // the same OS version as the context.
        TrackingHeader header = new TrackingHeader()
                .setEndpointType(1)
                .setEndpointVersion(httpCtx.clientVer)
                .setEndpointPlatform(2)
                .setEndpointOsVersion(SystemInfo.getOsVersion())
                .setEndpointUid(httpCtx.uuid);
        final String oem = "";
        if (!TextUtils.isEmpty(oem)) {
            header.setOem(oem);
        }
        TrackingManager.getInstance().getConfig().setValidator(header);
    }

    /**
     * Calls getInstance once during onCreate so the database singleton exists before the
     * per-account getters ask for it. The returned instance is not kept here.
     */
    private void initServerRoom() {
        ServerRoomDatabase.getInstance(this);
    }

    /**
     * Builds the sign-in BraravikContext from the HTTP context and preferences, and sets up the
     * BraravikTracker singleton with the same proxy credentials and user agent.
     */
    private static BraravikContext initBraravikContext(HttpContext httpCtx, Context context, AppPreferences appPrefs) {
        BitFlags bitFlags = null;
        BraravikCipherBean cipher = null;

        BraravikContext braravik;

        // The trust store receives the app key store before BraravikContext is created.
        // createHttpContext gives SslClientFactory the same key store.
        TrustStore.getInstance().setKeyStore(httpCtx.keyStore);

        // The API base URL stored in preferences becomes the context's backend.
        String apiBase = appPrefs.getApiBaseUrl();

        // The index is uniform over [0, length); for example, with four entries idx is 0 to 3. An
        // empty table makes nextInt(0) throw IllegalArgumentException, which lands in the catch
        // below.
        try {
            final int idx;
            String[] data = AppBuildConfig.LOOKUP_TABLE;

            // getInstanceStrong exists from API 26 and can throw NoSuchAlgorithmException, which
            // is also caught below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                idx = SecureRandom.getInstanceStrong().nextInt(data.length);
            } else {
                idx = new SecureRandom().nextInt(data.length);
            }
            cipher = new BraravikCipherBean.Builder().parse(data[idx]).build();
        } catch (Exception ex) {
            // Any failure is only logged, and the builder then receives a null cipher.
            LOG.warn("config braravik cipher error:\n", ex);
        }

        // The whole set, with bit 52 added after the chain, is passed to setBraravikConfig below.
        bitFlags = new BitFlags().setBit(1).setBit(4).setBit(5).setBit(11).setBit(12).setBit(13).setBit(17)
                .setBit(8).setBit(18).setBit(20).setBit(27).setBit(16).setBit(6).setBit(7).setBit(29).setBit(30)
                .setBit(32).setBit(22).setBit(23).setBit(28).setBit(9).setBit(36).setBit(33).setBit(34).setBit(74)
                .setBit(75).setBit(43).setBit(41).setBit(42).setBit(46).setBit(47).setBit(48).setBit(49).setBit(39)
                .setBit(44).setBit(45).setBit(50).setBit(71).setBit(55).setBit(56).setBit(53).setBit(66).setBit(67)
                .setBit(69).setBit(73).setBit(88).setBit(90).setBit(92).setBit(91).setBit(19).setBit(15).setBit(95)
                .setBit(93).setBit(96).setBit(94).setBit(98);

        bitFlags.setBit(52);

        // The executor comes from the shared ExecutorFactory under its own type, apart from the
        // APP executor that onCreate gives ThreadHelper.
        braravik = BraravikContext.initialize(new BraravikContext.BraravikContextBuilder()
                        .setUuid(httpCtx.uuid)
                        .setServerInfo(httpCtx.userAgent)
                        .setClientId(httpCtx.deviceName)
                        .setProxyAuth(httpCtx.enableProxy)
                        .setProxyCredentials(httpCtx.proxyName, httpCtx.proxyPwd)
                        .setBackend(apiBase)
                        .setCipher(cipher)
                        .setBraravikConfig(bitFlags)
                        .setExecutor(ExecutorFactory.getExecutor(ExecutorFactory.ExecutorType.BRARAVIK))
        );
        BaseExecutor.addLogFlags(64);

        // The tracker singleton gets the same proxy values and user-agent string as
        // TrackingManager in trackHttpContext.
        BraravikTracker tracker = BraravikTracker.getInstance();
        tracker.setEnabled(true);
        tracker.setCredentials(httpCtx.enableProxy, httpCtx.proxyName, httpCtx.proxyPwd);
        tracker.setUserAgent(httpCtx.userAgent.toUserAgentString());

        ClientInfo info = tracker.getClientInfo();
        // Here the client id is the uuid, while the BraravikContext above received the device name
        // as its client id.
        info.setClientId(httpCtx.uuid);
        // The screen size class is sent as a decimal string; for example, class 3 becomes "3".
        info.setDevType(Integer.toString(SystemInfo.getScreenSizeClass(context)));
        info.setOsType(String.valueOf(2));
        info.setOsVersion(httpCtx.osVer);
        info.setClientVersion(httpCtx.clientVer);
        return braravik;
    }

    /**
     * Reads the user id and proxy settings and builds the HttpContext with its HTTP client. It
     * also gives SslClientFactory the key store.
     */
    private HttpContext createHttpContext(@NonNull AppPreferences appPrefs, KeyStore keyStore) {
        LOG.trace("");

        Context context = this.getApplicationContext();

        // registerPrefListener returns appSettingsProvider whatever listener is passed, so this
        // reads its entry 0. If that entry is null, the HttpContext constructor throws, and
        // onCreate must have set appSettingsProvider first.
        String userId = (String) registerPrefListener(null).get(0);

        String httpProxyUserName = null;
        String httpProxyPassword = null;
        // The credentials are read from the secret store only when the proxy is on. Otherwise they
        // stay null everywhere they are passed.
        boolean enableProxy = appPrefs.isProxyEnabled();
        if (enableProxy) {
            httpProxyUserName = appPrefs.getSecretStore().getProxyAuthUsername();
            httpProxyPassword = appPrefs.getSecretStore().getProxyAuthPassword();
        }
        HttpContext httpCtx = new HttpContext.HttpContextBuilder().setUuid(userId)
                .setClientVer(SystemInfo.getAppVersionName(context))
                .setOsVer(SystemInfo.getOsVersion())
                .setDeviceName(SystemInfo.getDeviceDisplayName(context))
                .setEnableProxy(enableProxy)
                .setProxyName(httpProxyUserName)
                .setProxyPwd(httpProxyPassword)
                .setUserAgent(createBraravikUserAgent(context))
                .setKeyStore(keyStore).build();

        // The client is built after the context because createHttpClient reads the context's proxy
        // fields.
        httpCtx.httpClient = createHttpClient(httpCtx);

        SslClientFactory.setKeyStore(keyStore);

        return httpCtx;
    }

    /**
     * Builds an HttpConfig from the context's proxy values and applies it to a newly created
     * client.
     */
    private static HttpClient createHttpClient(HttpContext httpCtx) {
        HttpConfig.HttpConfigBuilder builder = new HttpConfig.HttpConfigBuilder()
                .setEnableProxy(httpCtx.enableProxy)
                .setProxy(httpCtx.proxyName, httpCtx.proxyPwd)
                .setLogLevel(1);

        HttpClient client = HttpClient.create(1);
        client.setConfig(builder.build());
        return client;
    }

    /**
     * Sets the root log level from the debug preference and, when external storage is available,
     * adds a size- and day-rolled file appender. It needs appPrefs to be set already.
     */
    private void initLogging() {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        ch.qos.logback.classic.Logger logger = context.getLogger("ROOT");
        // The level is set before the directory check, so it applies even when no file appender is
        // added.
        logger.setLevel(appPrefs.isDebugEnabled() ? Level.DEBUG : Level.INFO);

        // A null result means no external files directory; the method returns without adding a
        // file appender.
        final File logDirectory = getLogDirectory();
        if (logDirectory == null) {
            return;
        }

        final RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
        rollingFileAppender.setContext(context);
        rollingFileAppender.setAppend(true);

        //Rolling policy
        SizeAndTimeBasedRollingPolicy<ILoggingEvent> policy = new SizeAndTimeBasedRollingPolicy<>();
        policy.setContext(context);
        if (!logDirectory.mkdirs()) {
            LOG.error("log directory not created");
        }
        // %d rolls daily and %i counts files within a day. The first file of a day gets index 0,
        // and once it passes the size limit the next one gets index 1.
        policy.setFileNamePattern(logDirectory.getAbsolutePath() + File.separator + "vendor.personal" + ".%d{yyyy-MM-dd}.%i.txt");
        policy.setParent(rollingFileAppender);
        // With a daily pattern, archives older than six periods are deleted.
        policy.setMaxHistory(6);
        // 10485760 is 10 × 1024 × 1024, so a file rolls to the next index at 10 MiB.
        policy.setMaxFileSize(new FileSize(10485760L));
        // 104857600 is 100 MiB; once all archives together exceed it, the oldest are removed.
        policy.setTotalSizeCap(new FileSize(104857600L));
        // The policy needs its context and parent appender before start(), and it must be started
        // before the appender that uses it.
        policy.start();

        rollingFileAppender.setRollingPolicy(policy);

        //Pattern layout
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        // The pattern writes the date, the first letter of the level, the logger name fitted to 8
        // characters, the thread name fitted to 6, the simple class name, the method and the
        // message.
        encoder.setPattern("%date %.-1level/%-8.-8logger [%-6.-6thread] %class{0}::%method %msg%n");
        encoder.start();

        rollingFileAppender.setEncoder(encoder);
        // Logback appenders that are not started drop events, so start() comes only after the
        // policy and encoder are attached.
        rollingFileAppender.start();

        // The appender is attached to ROOT, so every logger, LOG included, writes to the file.
        logger.addAppender(rollingFileAppender);
    }

    /**
     * Passes the lookup settings, the sign-in context, the account encoder and the database
     * account store to the login view, which is the same loginDataManager that the other getters
     * return.
     */
    private void initLookup(LoginView loginViewModel, HttpContext httpCtx, BraravikContext braravikCtx) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add("https://lookup.vendor.example/");
        // Special mode is on only when a lookup region is stored in preferences; the special list
        // holds one fixed lookup address.
        ServerAddressFactory.Config addrFactoryConfig = new ServerAddressFactory.Config.ConfigBuilder()
                .setInfraGen(50462720)
                .setEndpoint("stp")
                .setPlatform(httpCtx.userAgent.getProductEndpoint())
                .setVersion("3.8.0.0")
                .setProductLine(httpCtx.userAgent.getPlatformCode())
                .setSpecialMode(!TextUtils.isEmpty(appPrefs.getLookupRegion()))
                .setSpecialList(urls)
                .build();

        loginViewModel.setBraravikContext(braravikCtx);
        loginViewModel.setLookupListener(addrFactoryConfig);
        loginViewModel.setRetryCount(50462720);
        loginViewModel.setLookupResult(new com.galsario.remote.login.ChannelInfoProvider(this, new DefaultAccountEncoder()));
        loginViewModel.setAccountStore(new DatabaseAccountStore(this));
    }

    private static void trackLookup(HttpContext httpCtx) {
        LookupConfig.getInstance().configure(
                httpCtx.userAgent.toUserAgentString(),
                httpCtx.userAgent.toBuilder().setVersion("3.8.0.0").build().toUserAgentString()
        ).setRequestListener(httpCtx.httpClient)
                .setServerHost(httpCtx.uuid)
                .setBaseUrl(httpCtx.userAgent.getVersion());
    }

    /**
     * onCreate uses this to assign the field directly instead of going through the locked path in
     * getAppPrefs.
     */
    private AppPreferences createAppPrefs() {
        return new AppPreferences(this);
    }

    @SuppressLint("WrongConstant")
    private static UserAgent createBraravikUserAgent(Context context) {
        return new UserAgent.UserAgentBuilder()
                .setPlatformCode("android")
                .setProductCode("galsario2")
                .setProductEndpoint("SRC")
                .setProductLine("STP")
                .setVersion(SystemInfo.getAppVersionName(context))
                .build();
    }

    public static boolean isDebugBuild() {
        return true;
    }

    /**
     * The Violation type exists from API 28; a null violation is ignored.
     */
    private static void logStrictModeViolation(Violation violation) {
        if (Objects.nonNull(violation)) {
            LOG.warn("StrictMode penalty:", violation);
        }
    }

    /**
     * Returns null until initCore has created the client; getHttpConfig returns the same field.
     */
    @Nullable
    public HttpClient getHttpClient() {
        return httpClient;
    }

    @Override
    @Nullable
    public HttpClient getHttpConfig() {
        return httpClient;
    }

    //Return a settings holder class
    @Override
    public FileListPreferences getFileSettings() {
        // Builds a new UserPrefs bound to the current account on each call, so it needs
        // loginDataManager to be set.
        return new UserPrefs(getApplicationContext(), loginDataManager.getAccount());
    }

    @Override
    public String getUserAgent() {
        return getString(AppResources.string.user_agent);
    }

    public String getSupportEmail() {
        return "support-personal@vendor.example";
    }

    public String getPlatformName() {
        return "gp";
    }

    @Override
    public int getVersionCode() {
        return 0;
    }

    @Override
    public int getLegacyVersion() {
        return 0;
    }

    @Override
    public TransferListener getServiceController() {
        return getServiceManager();
    }

    @Override
    public MessageStore getServiceState() throws RuntimeException {
        return getMessageCenter();
    }

    /**
     * Throws when there is no account. Otherwise it returns the cached repository, rebuilding it
     * when there is none yet or when it belongs to a different account key.
     */
    public MessageStore getMessageCenter() throws RuntimeException {
        AccountItem settings = getSettings();
        if (settings == null) throw new RuntimeException("account == null");

        // The key hashes enterprise, account id and server address together, so the same account
        // on another server gets a separate store.
        String userId = HostHashUtils.hashHostPort(settings.enterprise, settings.accountId, settings.serverAddress);
        // The cast holds because this method is the only place that assigns messageCenterHolder.
        if (messageCenterHolder == null || !((MessageRepositoryImpl) messageCenterHolder).userId.equals(userId)) {
            ServerRoomDatabase db = ServerRoomDatabase.getInstance(this);
            messageCenterHolder = new MessageRepositoryImpl(
                    userId,
                    new com.galsario.remote.messagecenter.MessageStore(db.getMessageDao())
            );
        }
        return messageCenterHolder;
    }

    @Override
    public MainServiceApi getServiceBinder() {
        return mainServiceApi;
    }

    /**
     * Stops the service, clears stored sign-in data as the mode asks, and opens the portal screen
     * in a fresh task.
     */
    public void startLoginActivity(LogoutMode logoutMode) {
        LOG.trace("mode:{}", logoutMode.toString());
        // The service is stopped before any account state changes.
        ClientService.stop(getApplicationContext());

        // The account and user id are read before reset() so the branches below work on the
        // account being signed out.
        AccountItem info = loginDataManager.getAccount();
        String userId = loginDataManager.getUserId();
        loginDataManager.reset();
        boolean needLogin = true;
        // clearData is tested first, so when both flags are set, the full clear runs and the
        // password-only branch is skipped.
        if (logoutMode.clearData) {
            loginDataManager.getLoginListener().add(info);
            loginManager.onLogin(info, true);
            new UserPrefs(getApplicationContext(), info).clearAll();
            appPrefs.setAgreeLoginPrivacy(false);

            // The pending app link is dropped only when it names the account being signed out.
            if (appLinkUri != null &&
                    !TextUtils.isEmpty(appLinkUri.getAccount()) &&
                    appLinkUri.getAccount().equals(userId)) {
                setAppLinkUri(null);
            }
        } else if (logoutMode.clearPwd) {
            // Copies the account with both session values cleared and keeps every other field.
            AccountItem cleared = AccountItem.builderFrom(info)
                    .withSession(null, null)
                    .build();
            loginDataManager.getLoginListener().update(cleared);

            if (appLinkUri != null &&
                    !TextUtils.isEmpty(appLinkUri.getAccount()) &&
                    appLinkUri.getAccount().equals(userId)) {
                // A link for this account that is not secure skips the onLogin call below.
                needLogin = appLinkUri.isSecure();
                setAppLinkUri(null);
            }
            if (needLogin) {
                loginManager.onLogin(info, false);
            }
            appPrefs.setAgreeLoginPrivacy(false);
        }
        // The flavor policy supplies the portal intent; the extras tell that screen whether to
        // sign in automatically and whether to empty the email field.
        final Intent intent = FlavorPolicyBuilder.createPolicy(StbFlavorPolicy.class).getPortalIntent(this);

        Bundle login = new Bundle();
        login.putBoolean("AUTO_SIGNIN", logoutMode.autoLogin);
        login.putBoolean("EMPTY_EMAIL_TEXT", logoutMode.clearEmail);
        intent.putExtras(login);

        // This is started from the Application context, which requires NEW_TASK; CLEAR_TASK
        // removes the activities already in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Both catches only log, so the sign-out steps above stay done even when no screen opens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.error("start login activity error :\n", e);
        } catch (Exception e) {
            LOG.error("start login activity error :\n", e);
        }
    }

    /**
     * Synchronized on this together with setAppLinkUri, so readers see the latest link.
     */
    public synchronized AppLinkInfo getAppLinkUri() {
        return appLinkUri;
    }

    /**
     * There is no null check here, so calling this without an account throws NullPointerException.
     * The store is cached per hashed account key, like the message store.
     */
    @Override
    public AutoRedirectStore getUsbManager() {
        AccountItem info = getSettings();
        String userId = HostHashUtils.hashHostPort(info.enterprise, info.accountId, info.serverAddress);
        if (autoRedirectStore != null && userId.equals(((UsbRecordViewModel) autoRedirectStore).getUserId())) {
            return autoRedirectStore;
        }
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(this);
        autoRedirectStore = new UsbRecordViewModel(new ContactRepository(db.getUsbDao()), userId);
        return autoRedirectStore;
    }

    /**
     * Double-checked locking on the class object, which is the same lock as the static
     * getBraravikContext.
     */
    public AppPreferences getAppPrefs() {
        if (appPrefs == null) {
            synchronized (RemoteApp.class) {
                if (appPrefs == null)
                    appPrefs = new AppPreferences(this);
            }
        }
        return appPrefs;
    }

    public synchronized long getAppTimestamp() {
        return appTimestamp;
    }

    @NonNull
    public ProxySettings getAppIntentHolder() {
        return proxySettings;
    }

    public KeyStoreManager getServerRoom() {
        return keyStoreManager;
    }

    @Override
    public LoginView getLoginSession() {
        return loginDataManager;
    }

    /**
     * Built on first call and reused; the chat and file components reach it through
     * getServiceController.
     */
    public FileTransferNotifier getServiceManager() {
        if (serviceManager == null) {
            serviceManager = new FileTransferNotifier(this, new TransferChannelConfig(this));
        }
        return serviceManager;
    }

    public StbDownloadManager getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new StbDownloadManager(this);
        }
        return sessionManager;
    }

    public TaskNotifier getTaskNotifier() {
        return taskNotifier;
    }

    /**
     * The session screens' tasks, so that a second launch of the same session brings its task to
     * the front (TaskNotifier keeps them).
     */
    public TaskNotifier getTaskTracker() {
        return taskNotifier;
    }

    public TaskNotifier getTaskManager() {
        return taskNotifier;
    }

    public TaskNotifier getTaskRegistry() {
        return taskNotifier;
    }

    /**
     * If this runs before initCore, keyStoreManager is still null. initCore then sets the cert
     * store on the existing manager.
     */
    public UpdateManager getUpdateManager() {
        if (updateManager == null) {
            updateManager = new UpdateManager(this, "3.8.0.25", "STRD09");
            updateManager.setUpdateListener(getUpdateNotifier());
            updateManager.setCertStore(keyStoreManager);
        }
        return updateManager;
    }

    private final LogTaskRegistry logTaskRegistry = new LogTaskRegistry();

    @NonNull
    public LogTaskRegistry getLogHolder() {
        return logTaskRegistry;
    }

    /**
     * Reports whether activityTracker sees no main activity in the stack. activityTracker is set
     * in onCreate, so an earlier call throws NullPointerException.
     */
    public synchronized boolean isCoreReady() {
        return activityTracker.isNoMainActivityInStack();
    }

    /**
     * Runs once from onCreate. It loads the key store, builds the HTTP context and client, turns
     * on Crashlytics, configures lookup and tracking, and builds the sign-in context.
     */
    public void initCore() {
        LOG.trace("");

        // A second call after a complete run changes nothing.
        if (coreInitialized) {
            LOG.warn("core already initialized, skip");
            return;
        }

        if (appPrefs == null) {
            LOG.warn("IllegalArgument, initCore's AppPrefs should not null");
            return;
        }

        Context context = getApplicationContext();

        // The key store is loaded first because createHttpContext puts it into the HTTP context,
        // SslClientFactory and later the TrustStore.
        keyStoreManager = new KeyStoreManager(this);
        keyStoreManager.load();

        // Covers the case where getUpdateManager ran before initCore and stored a null cert store.
        if (updateManager != null) {
            updateManager.setCertStore(keyStoreManager);
        }

        HttpContext httpCtx = createHttpContext(appPrefs, keyStoreManager.getKeyStore());
        httpClient = httpCtx.httpClient;
        LOG.info("RemoteApp support Firebase Crashlytics:[{}]", "Y");
        // initializeApp returns null when no Firebase options can be loaded; Crashlytics is then
        // left untouched.
        FirebaseApp app = FirebaseApp.initializeApp(getApplicationContext());
        if (app == null) {
            LOG.info("Lazy initialize FirebaseApp unsuccessful");
        } else {
            LOG.info("Lazy initialize FirebaseApp successful");
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            // NO_WRAP keeps the Base64 text on one line; for example, a uuid "abc" becomes "YWJj".
            String encodedUUID = Base64.encodeToString(httpCtx.uuid.getBytes(), Base64.NO_WRAP);
            LOG.info("FirebaseCrashlytics u1:{}", encodedUUID);
            FirebaseCrashlytics.getInstance().setCustomKey("u1", encodedUUID);
            FirebaseCrashlytics.getInstance().setCustomKey("flavor", "stpGoogle");
        }

        // trackLookup and trackHttpContext both read httpCtx.httpClient, which createHttpContext
        // has already set.
        trackLookup(httpCtx);

        FeatureViewModel.getInstance().setCallFactory(new TaskHandle.TaskHandleImpl.Factory<>())
                .setCache(null);

        TrackingHelper.setApplication(this);
        trackHttpContext(httpCtx);

        // Besides building the context, this also gives TrustStore the key store.
        BraravikContext braravikContext = initBraravikContext(httpCtx, context, appPrefs);

        // initLookup needs both the Braravik context built just above and the loginDataManager
        // that onCreate created.
        initLookup(loginDataManager, httpCtx, braravikContext);

        coreInitialized = true;
    }

    /**
     * Synchronized on this like setAppLinkUri and setAppIntent. It clears the link, the intent and
     * the in-memory login state only when isCoreReady is true.
     */
    public synchronized void resetSession() {
        LOG.trace("");
        if (isCoreReady()) {
            setAppLinkUri(null);
            setAppIntent(null);
            loginDataManager.reset();
        }
    }

    /**
     * Setting an intent stamps the time, and clearing it resets the stamp to 0.
     */
    public synchronized void setAppIntent(Intent intent) {
        LOG.info("setAppIntent from [{}] --> [{}]", appIntent, intent);
        appIntent = intent;
        if (appIntent != null) {
            appTimestamp = SystemClock.elapsedRealtime();
        } else {
            appTimestamp = 0;
        }
        LOG.info("setAppTimestamp --> {}", appTimestamp);
    }

    public synchronized void setAppLinkUri(AppLinkInfo uri) {
        LOG.info("setAppLinkUri:{}", uri);
        appLinkUri = uri;
    }

    /**
     * Built once under this object's lock and reused.
     */
    @Override
    public synchronized FeatureShop getIapClient() {
        if (iapManager == null) {
            iapManager = new GooglePolicy().getBilling(this);
        }
        return iapManager;
    }

    @Override
    public AccountItem getSettings() {
        return loginDataManager.getAccount();
    }

    @Override
    public RemotePreferences registerPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        return appSettingsProvider;
    }

    @Override
    public SecretStore getPreferenceStore() {
        return getSecretStore();
    }

    @Override
    public String getStoredDeviceName() {
        return getAppPreferences().getCustomValue();
    }

    public SecretStore getSecretStore() {
        return appPrefs.getSecretStore();
    }

    /**
     * Built on first call; notifications go through the SMF channel configuration.
     */
    @Override
    public MessageCallback getServiceInfo() {
        if (messageCallback == null) {
            messageCallback = new MessageNotificationSink(new NotificationManagerHelper(this, new SmfChannelConfig(this)));
        }
        return messageCallback;
    }

    /**
     * Returns a new repository on every call, with no caching or per-account key, unlike
     * getMessageCenter.
     */
    @Override
    public HistoryStore getChatHistory() {
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(this);
        return new ChatRepository(db.getChatMessageDao());
    }

    @Override
    public ConnectionCallback getServiceConfig() {
        return getConnectionCallback();
    }

    public ConnectionCallback getConnectionCallback() {
        return chatMessageHandler;
    }

    @Override
    public ChatPreferences getPreferences() {
        return appPrefs;
    }

    public LoginView getLoginView() {
        return loginDataManager;
    }

    /**
     * Static, so there is one per process, separate from the login BraravikContext class used in
     * initBraravikContext.
     */
    private static com.galsario.braravik.BraravikContext accountContext;

    /**
     * The account, password and server that the older sign-in screens type in and their sign-in agent
     * (progress/STLoginAgent) signs in with: one for the app.
     */
    public static synchronized com.galsario.braravik.BraravikContext getBraravikContext(Context context) {
        // Built from the application context, so it never holds the caller's activity.
        if (accountContext == null) {
            accountContext = new com.galsario.braravik.BraravikContext(context.getApplicationContext());
        }
        return accountContext;
    }

    @Override
    public LookupEnvironment getFqdnLookup() {
        return loginDataManager;
    }

    /**
     * Asks activityTracker whether an activity of that class is in the stack.
     */
    public boolean isClassEnabled(final Class<?> cls) {
        return activityTracker.isActivityInStack(cls);
    }

    @Override
    public void setLaunched(Context context, boolean launched) {
        FlavorPolicyBuilder.createPolicy(StbFlavorPolicy.class).updateBackground(context, launched);
    }

    public boolean isNativeLibLoaded() {
        return nativeLibLoaded;
    }

    @Override
    public synchronized UsbService getUsbDevices() {
        if (usbManager == null) {
            usbManager = new UsbManagerImpl();
        }
        return usbManager;
    }

    /**
     * Returns the same UsbDaemonNotifier on each call after the first.
     */
    @Override
    public ServiceCallback create() {
        if (serviceCallback == null) {
            serviceCallback = new UsbDaemonNotifier(this);
        }
        return serviceCallback;
    }

    @Override
    public BraravikProvider getLookupInfo() {
        return loginDataManager;
    }

    @Override
    @Nullable
    public File getLogDirectory() {
        // The directory is cached only once it has been found; a null from external storage is not
        // cached, so the next call tries again.
        if (logFileDirectory == null) {
            File extDir = getExternalFilesDir(null);
            if (extDir == null) {
                LOG.error("unable to store log file in external storage");
                return null;
            } else {
                // The directory is only named here; initLogging calls mkdirs on it.
                logFileDirectory = new File(extDir, "log/");
            }
        }
        return logFileDirectory;
    }

    /**
     * Synchronized so that only one CryptoFactoryImpl is created; onCreate triggers the first
     * creation.
     */
    @Override
    public synchronized CryptoFactory getSecurity() {
        if (securityManager == null) {
            securityManager = new CryptoFactoryImpl();
        }
        return securityManager;
    }

    @Override
    public FileSettings getPreferenceSettings() {
        return appPrefs;
    }

    @Override
    public CmptRunSettings getChatPreference() {
        return appPrefs;
    }

    @Override
    public ActivityCallback getSessionListener() {
        return FlavorPolicyBuilder.createPolicy(StbFlavorPolicy.class).getPlan();
    }

    @Override
    public String getSessionId() {
        return loginDataManager.getUserId();
    }

    /**
     * Reads the label from the manifest through the PackageManager.
     */
    @Override
    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    // The sign-in state is one LoginDataManager; screens reach it under the names below, each as
    // the type it needs (the account, the web service client, the lookup environment).

    public AccountItem getAccount() {
        return loginDataManager.getAccount();
    }

    public AccountItem getAccountItem() {
        return loginDataManager.getAccount();
    }

    public AccountItem getCurrentAccount() {
        return loginDataManager.getAccount();
    }

    public LoginDataManager getAccountHolder() {
        return loginDataManager;
    }

    public LoginDataManager getAccountInfo() {
        return loginDataManager;
    }

    public LoginDataManager getAccountManager() {
        return loginDataManager;
    }

    public LoginDataManager getAccountProvider() {
        return loginDataManager;
    }

    public LoginView getLoginManager() {
        return loginDataManager;
    }

    /** The stored sign-in of the account (AccountManagerImpl), beside the LoginView above. */
    public LoginCallback getLoginCallback() {
        return loginManager;
    }

    public BraravikProvider getBraravikProvider() {
        return loginDataManager;
    }

    public BraravikProvider getBraravikServerRef() {
        return loginDataManager;
    }

    public BraravikProvider getComponentProvider() {
        return loginDataManager;
    }

    public BraravikProvider getTokenRef() {
        return loginDataManager;
    }

    public BraravikProvider getLoginRepository() {
        return loginDataManager;
    }

    public BraravikProvider getListSettings() {
        return loginDataManager;
    }

    public BraravikProvider getServerBridge() {
        return loginDataManager;
    }

    public LookupEnvironment getExecutor() {
        return loginDataManager;
    }

    public LookupEnvironment getLoginStore() {
        return loginDataManager;
    }

    public LookupEnvironment getUpdateLookup() {
        return loginDataManager;
    }

    public RemoteApp getAppComponent() {
        return this;
    }

    public AppPreferences getAppPreferences() {
        return getAppPrefs();
    }

    public ActivityCallback getActivityCallback() {
        return getSessionListener();
    }

    public CryptoFactory getSecurityManager() {
        return getSecurity();
    }

    private final StreamerController streamerController = new StreamerController();

    @Override
    public StreamerController getStreamerController() {
        return streamerController;
    }

    public ConnectionCallback getSessionNotifier() {
        return getConnectionCallback();
    }

    public MessageCallback getMessageCenterHolder() {
        return getServiceInfo();
    }

    public MessageStore getMsgPersist() {
        return getMessageCenter();
    }

    public ProxySettings getProxy() {
        return proxySettings;
    }

    /**
     * Same value and lock as getAppLinkUri.
     */
    public synchronized AppLinkInfo getPendingAppLink() {
        return appLinkUri;
    }

    /**
     * Same value as getAppTimestamp: elapsedRealtime of the last launch intent, or 0.
     */
    public synchronized long getLaunchUriTimestamp() {
        return appTimestamp;
    }

    /**
     * Low-latency audio goes through OpenSL ES, so it is there when that library loaded.
     */
    public boolean isLowLatencyAudioSupported() {
        return nativeLibLoaded;
    }

    public boolean supportsLowLatencyAudio() {
        return nativeLibLoaded;
    }

    /**
     * Signs out the way the mode says and opens the portal.
     */
    public void logout(LogoutMode logoutMode) {
        startLoginActivity(logoutMode);
    }

    /**
     * Closes the app: the sessions' service stops and, with no main screen left, the link, the
     * launch intent and the in-memory login state are dropped.
     */
    public void quit() {
        // The service always stops. resetSession then clears state only when no main activity is
        // left.
        ClientService.stop(getApplicationContext());
        resetSession();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed after super.attachBaseContext so classes in secondary dex files can load on
        // platforms without native multidex.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LOG.info("this:{}", this);
        // Registered first so that failures in the rest of onCreate reach the crash handler.
        StCrashHandler.getInstance().register(this);

        appPrefs = createAppPrefs();
        // getSecurity creates the CryptoFactory here, and the preferences migrate old entries with
        // its crypto.
        appPrefs.migrateDeprecatedPrefs(getSecurity().getCrypto(this));
        // FlavorPolicyBuilder keeps the first policy made: the app's own flavor comes first, so the
        // screens that ask for the DefaultFlavorPolicy base get it too.
        FlavorPolicyBuilder.createPolicy(StbFlavorPolicy.class);
        proxySettings = new PrefsSessionSettings(appPrefs);
        Configuration conf = getResources().getConfiguration();
        LOG.trace("configuration.uiMode {}", conf.uiMode);

        // Runs after appPrefs exists because it reads the debug flag; log lines before this point
        // go only to the default configuration.
        initLogging();
        LOG.info("Application:onCreate, app version:{}, flavor:{}",
                SystemInfo.getAppVersionName(getApplicationContext()),
                "stpGoogle");
        logDeviceInfo();

        loadNativeLibs();

        OsInfoHolder.getInstance().setOsInfo(new BraravikSystemInfo.Builder(this.getApplicationContext()).build());
        // The database is set up before the chat handler and sign-in objects that may use it.
        initServerRoom();

        chatMessageHandler = new ChatMessageHandler(this, new ChatNotifier(this, new ChatStateProvider(this)));

        // ThreadHelper gets the APP executor before any object that posts work through it is
        // created.
        ThreadHelper.setExecutor(ExecutorFactory.getExecutor(ExecutorFactory.ExecutorType.APP));

        taskNotifier = new TaskNotifier();

        // appSettingsProvider must exist before initCore, because createHttpContext reads the user
        // id from it.
        loginManager = new AccountManagerImpl(appPrefs);
        appSettingsProvider = new AppSettingsProvider(this, appPrefs);

        // loginDataManager is needed by activityTracker below and by initLookup inside initCore.
        loginDataManager = new LoginDataManager(this);

        // Registered before initCore so it sees every activity created from this point.
        activityTracker = new LogoutActivityTracker(loginDataManager);
        registerActivityLifecycleCallbacks(activityTracker);

        initCore();
        // Apply the night mode stored in preferences
        String mode = appPrefs.getCustomValueName();
        // Switching on a String throws NullPointerException for null. Any value other than "0",
        // "1" or "2" leaves AppCompat's default night mode unchanged.
        switch (mode) {
            case "0":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "1":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "2":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }
}
