/*
 * Reports API call outcomes as tracking hits sent over HTTP from one shared instance. track turns
 * a start time, API id, HTTP status and optional code into a TrackingEvent. It writes the client
 * description and the event into the request path of the single shared BraravikHttpRequest, then
 * queues an executor built by the factory on a single-thread pool. The response listener records
 * the returned status code and passes it to the optional ResultListener. Nothing is sent until
 * setEnabled(true) is called and a ClientInfo is present, either set directly or created by
 * getClientInfo.
 */
package com.galsario.braravik.tracking;

import com.galsario.braravik.executor.BaseExecutor;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.executor.HttpUrlExecutor;
import com.galsario.braravik.security.SslSettings;
import com.galsario.braravik.security.TrustStore;

import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BraravikTracker {
    private static final Logger logger = LoggerFactory.getLogger("ST-Braravik");

    private static BraravikTracker instance;

    /**
     * With one worker and four queue slots, at most five hits are running or waiting at once.
     */
    static final int queueCapacity = 4;
    static final int poolSize = 1;

    private static String baseUrl = "https://api.example";

    private final ExecutorService executor;
    private final BraravikHttpRequest request;
    private ResultListener listener;

    private ClientInfo clientInfo;
    private SslSettings securityConfig;
    private PasswordAuthentication credentials;
    private BaseExecutor.ExecutorFactory executorFactory;
    /**
     * Holds only the Future of the most recent submission, so cancelPending can stop that one
     * alone.
     */
    private Future<?> pending;
    private boolean enabled;
    /**
     * Volatile because the pool's thread writes it through the response listener while
     * getStatusCode reads it without a lock.
     */
    private volatile int statusCode;
    private boolean authRequired;

    public interface ResultListener {
        void onResult(int result);
    }

    private final BaseExecutor.Listener responseListener = new BaseExecutor.Listener() {
        @Override
        public void onRedirect(String newLocation, int statusCode) {
        }

        @Override
        public boolean onFinished(int taskID, BaseExecutor.Response response) {
            statusCode = response.getCode();
            if (null != listener)
                listener.onResult(statusCode);
            return false;
        }
    };

    private BraravikTracker() {

        this.executorFactory = new BaseExecutor.ExecutorFactory() {

            @Override
            public BaseExecutor create(int id, BraravikHttpRequest request, BaseExecutor.Listener listener) {
                return new HttpUrlExecutor(id, request, listener);
            }
        };

        // When all four queue slots are taken, DiscardOldestPolicy drops the longest-waiting hit
        // to admit the new one. The queue is FIFO, so waiting hits run in arrival order.
        this.executor = new ThreadPoolExecutor(poolSize, poolSize, 0, TimeUnit.SECONDS, new ArrayBlockingQueue<>(queueCapacity, true), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
        this.request = new BraravikHttpRequest();
        request.setBaseUrl(baseUrl);
        request.setSubPath("api/braravik");
        // The endpoint is the default locale's language code, such as "en", read once when the
        // instance is built.
        request.setEndpoint(Locale.getDefault().getLanguage());


        this.securityConfig = TrustStore.getInstance().getDefaultClient();
    }

    public synchronized static BraravikTracker getInstance() {
        if (instance == null)
            instance = new BraravikTracker();
        return instance;
    }

    public synchronized void track(final long apiStartTime, final int apiId, final int status, final Integer code) {
        if (!isEnabled())
            return;

        if (clientInfo == null)
            return;

        // Elapsed milliseconds from apiStartTime to now; callers can take the start time from
        // now().
        final long time = System.currentTimeMillis() - apiStartTime;

        // map the HTTP status to a tracking result; a missing response is not reported
        int result;
        // For example, 200 gives RESULT_OK, 408 gives RESULT_TIMEOUT, and 503 gives RESULT_FAILED
        // with error "503".
        switch (status) {
            case HttpURLConnection.HTTP_OK:
                result = TrackingEvent.RESULT_OK;
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                result = TrackingEvent.RESULT_TIMEOUT;
                break;
            case 0:
                result = TrackingEvent.RESULT_NO_RESPONSE;
                break;
            default:
                result = TrackingEvent.RESULT_FAILED;
                break;
        }
        if (TrackingEvent.RESULT_NO_RESPONSE == result)
            return;

        // Successful hits carry an empty error; any other result carries the raw status number.
        final String error = (TrackingEvent.RESULT_OK != result) ? Integer.toString(status) : "";


        final TrackingEvent event = new TrackingEvent();

        event.setApi(Integer.toString(apiId));
        event.setResult(Integer.toString(result));
        event.setTime(Long.toString(time));
        event.setError(error);
        if (code != null)
            event.setCode(String.valueOf(code));


        try {
            // An apiId of 0 or a device type of "0" makes toString throw AssertionError. The
            // Throwable catch below logs it, and the hit is not sent.
            request.setRequestPath(clientInfo.toString() + "," + event.toString());
            final BaseExecutor task = executorFactory.create(0, request, responseListener);

            task.setReportErrors(false);
            task.setSslSocketFactory(securityConfig.getSocketFactory());
            task.setProxy(authRequired, credentials);

            // The executor runs on the pool's thread; exceptions it throws are logged there and
            // never reach the caller of track.
            pending = executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (Exception e) {
                        logger.warn("Failed to execute tracking - {}", e.getMessage());
                    }
                }
            });
        } catch (Throwable e) {
            logger.warn("Invalid argument", e);
        }
    }

    public synchronized ClientInfo getClientInfo() {
        // A freshly created ClientInfo keeps device type "0", so every hit fails in toString until
        // setDevType is called.
        if (clientInfo == null) {
            clientInfo = new ClientInfo();
        }
        return clientInfo;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setBaseUrl(URL url) {
        // Also updates the static baseUrl field that the constructor reads.
        baseUrl = url.toString();
        request.setBaseUrl(baseUrl);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCredentials(boolean required, String username, String password) {
        this.authRequired = required;
        // A null password becomes an empty char array; the username is passed as given.
        this.credentials = new PasswordAuthentication(username, password != null ? password.toCharArray() : new char[0]);
    }

    public void setExecutorFactory(BaseExecutor.ExecutorFactory executorFactory) {
        this.executorFactory = executorFactory;
    }

    public synchronized void setClientInfo(ClientInfo info) {
        this.clientInfo = info;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setUserAgent(String userAgent) {
        this.request.setApiKey(userAgent);
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public synchronized void cancelPending() {
        if (pending != null) {
            pending.cancel(true);
            pending = null;
        }
    }

}
