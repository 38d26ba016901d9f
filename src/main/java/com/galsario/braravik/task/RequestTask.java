package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BaseExecutor;
import com.galsario.braravik.executor.HttpUrlExecutor;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.security.SslSettings;
import com.galsario.braravik.security.TrustStore;

import java.net.HttpURLConnection;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the API tasks. start() calls onResult with step 0, where a subclass submits its first
 * request; each reply comes back through onResult with the step it was submitted under, code 2
 * for an HTTP success that parsed and 1 otherwise. When no request is left pending, the listener
 * gets the task result: mapResultCode(http, result) then adjustResultCode, or the executor's error.
 */
public abstract class RequestTask {
    private static final Logger log = LoggerFactory.getLogger("ST-Braravik");

    public interface TaskListener {
        void onFinished(RequestTask task, int code, boolean finished);
    }

    private final BraravikClient client;
    private final SslSettings sslSettings;
    private final ExecutorService executor;
    private TaskListener listener;
    private int pending;
    private volatile boolean canceled;
    private BraravikResponse lastResponse;
    private TaskResult state;
    private int lastResult;
    private int timeout;
    private int retryLimit;
    private long retryDeadline;

    private final BraravikApi.ResultListener resultListener = new BraravikApi.ResultListener() {
        @Override
        public boolean onResult(int step, BraravikApi request, int code, BraravikResponse response) {
            // One reply at a time, so a request submitted here cannot finish the task first.
            synchronized (RequestTask.this) {
                // a request that timed out is sent again while the retry limit has not passed
                if (!canceled && response.getStatus() == BaseExecutor.Result.HTTP_RESULT_TIMEOUT
                        && System.currentTimeMillis() < retryDeadline) {
                    return true;
                }
                pending--;
                // the server's commands in the reply go to the client's listeners, with its messages
                client.getCommandDispatcher().dispatch(response.getCommands(), response.getMessages());
                return !canceled && RequestTask.this.onResult(step, request, code, response);
            }
        }
    };

    protected RequestTask(BraravikClient client) {
        this(client, client.getExecutor());
    }

    protected RequestTask(BraravikClient client, ExecutorService executor) {
        this.client = client;
        this.executor = executor;
        this.sslSettings = TrustStore.getInstance().getClient(client.getApiUrl());
    }

    public BraravikClient getContext() {
        return client;
    }

    public BraravikClient getBraravikClient() {
        return client;
    }

    public RequestTask setListener(TaskListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Connect and read timeout of this task's requests, in milliseconds; the client's when 0.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * How long, in milliseconds from start(), a request that timed out is sent again.
     */
    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public RequestTask start() {
        canceled = false;
        retryDeadline = System.currentTimeMillis() + retryLimit;
        synchronized (this) {
            onResult(0, null, 0, null);
        }
        return this;
    }

    public RequestTask startWithListener(TaskListener listener) {
        setListener(listener);
        return start();
    }

    /**
     * Replies that arrive later are dropped; the listener hears code 1.
     */
    public void cancel() {
        canceled = true;
        lastResult = 1;
        if (listener != null) {
            listener.onFinished(this, 1, true);
        }
    }

    /**
     * The code the task finished with (see mapResultCode), 0 while it runs.
     */
    public int getLastResult() {
        return lastResult;
    }

    public BraravikResponse getLastResponse() {
        return lastResponse;
    }

    /**
     * Null until a reply has arrived.
     */
    public TaskResult getState() {
        return state;
    }

    /**
     * The chain the server presented on this task's host, for the trust prompt.
     */
    public X509Certificate[] getCertificates() {
        return sslSettings.getServerCertificates();
    }

    protected void submitRequest(int step, BraravikApi api) {
        if (canceled) {
            return;
        }
        synchronized (this) {
            pending++;
        }
        api.setResultListener(resultListener);
        BaseExecutor.ExecutorFactory factory = client.getExecutorOptions();
        BaseExecutor runner = factory != null ? factory.create(step, api, api) : new HttpUrlExecutor(step, api, api);
        runner.setConnectTimeout(timeout > 0 ? timeout : client.getConnectTimeout());
        runner.setReadTimeout(timeout > 0 ? timeout : client.getReadTimeout());
        runner.setSslSocketFactory(sslSettings.getSocketFactory());
        runner.setTrustManager(sslSettings.getTrustManager());
        runner.setProxy(client.isEnabled(), client.getCredentials());
        if (this.executor != null) {
            this.executor.execute(runner);
        } else {
            new Thread(runner, "Braravik").start();
        }
    }

    /**
     * Returns true to send the same request again.
     */
    protected boolean onResult(int step, BraravikApi api, int code, BraravikResponse response) {
        if (response != null) {
            lastResponse = response;
            state = new TaskResult.ResultBuilder()
                    .withHttpCodeAndMessage(response.getHttpCode(), response.getReason())
                    .withResultCodeAndItems(response.getResult(), response.getMessages())
                    .build();
            code = toResultCode(response);
        }
        if (pending == 0 && !canceled) {
            lastResult = code;
            if (listener != null) {
                log.debug("{} finished: {}", getClass().getSimpleName(), code);
                listener.onFinished(this, code, true);
            }
        }
        return false;
    }

    private int toResultCode(BraravikResponse response) {
        switch (response.getStatus()) {
            case HTTP_RESULT_SUCC:
                return adjustResultCode(mapResultCode(response.getHttpCode(), response.getResult()),
                        response.getHttpCode(), response.getResult(), response);
            case HTTP_RESULT_TIMEOUT:
                return 7;
            case HTTP_RESULT_PROXY:
                return 6;
            case HTTP_RESULT_CERT_UNTRUST:
                return 12;
            case HTTP_RESULT_CERT_INVALID:
                return 13;
            case HTTP_RESULT_CERT_EXPIRED:
                return 11;
            default:
                return 8;
        }
    }

    /**
     * 2 for success, 3 for an authentication failure, 6 proxy, 7 timeout, 9 server error, 8 else.
     */
    protected int mapResultCode(int httpCode, int resultCode) {
        switch (httpCode) {
            case HttpURLConnection.HTTP_OK:
                switch (resultCode) {
                    case ResponseCodes.SUCCESS:
                        return 2;
                    case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                    case ResponseCodes.ACCOUNT_FORBIDDEN:
                    case ResponseCodes.ACCOUNT_NOT_FOUND:
                    case ResponseCodes.ACCOUNT_CONFLICT:
                        return 3;
                    default:
                        return 8;
                }
            case HttpURLConnection.HTTP_PROXY_AUTH:
                return 6;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                return 7;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                return 9;
            default:
                return 8;
        }
    }

    protected int adjustResultCode(int state, int httpCode, int resultCode, BraravikResponse response) {
        return state;
    }

    protected void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
