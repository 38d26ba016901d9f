/*
 * Abstract base for a task that runs one or more API requests through its own HTTP executor and
 * reports a single result code to a listener. start() calls handleResponse with request code 0 and
 * no response, which is where a subclass submits its first requests with submit(). Each response
 * goes through the shared callback: handleResponse decides whether that request code stays
 * pending, parseTaskResult turns the error and response into a RESULT_* code, and the listener
 * learns whether any code is still pending. stop() cancels the executor and reports
 * RESULT_CANCELED.
 */
package com.galsario.braravik.task;

import android.util.Log;

import com.galsario.braravik.BraravikContext;
import com.galsario.braravik.api.ApiRequest;
import com.galsario.braravik.executor.DefaultHttpExecutor;
import com.galsario.braravik.executor.StHttpError;
import com.galsario.braravik.executor.StHttpExecutor;
import com.galsario.braravik.executor.StHttpExecutor.OnHttpResponseListener;
import com.galsario.braravik.executor.StHttpRequest;
import com.galsario.braravik.executor.StHttpResponse;
import com.galsario.braravik.tracking.BraravikTrackingAgent;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.List;

public abstract class BraravikTask {
    private final static String TAG = "ST-Braravik";


    /**
     * Receives the task, a code from parseTaskResult or RESULT_CANCELED, and isFinished, which is
     * true once no submitted request code is pending, and always true from stop().
     */
    public static interface TaskResultListener {
        void onTaskResult(BraravikTask task, int code, boolean isFinished);
    }

    /**
     * Null until a subclass calls setMessages.
     */
    private List<String> messages;

    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCELED = 1;

    /**
     * Produced by parseTaskResult, parseHttpResult and defaultResult; a code means whatever input
     * maps to it there.
     */
    public static final int RESULT_CODE_2 = 2;
    public static final int RESULT_CODE_3 = 3;

    public static final int RESULT_CODE_4 = 4;
    public static final int RESULT_CODE_5 = 5;
    public static final int RESULT_CODE_6 = 6;
    public static final int RESULT_CODE_7 = 7;
    public static final int RESULT_CODE_8 = 8;
    public static final int RESULT_CODE_9 = 9;
    public static final int RESULT_CODE_10 = 10;
    public static final int RESULT_CODE_11 = 11;
    public static final int RESULT_CODE_12 = 12;
    public static final int RESULT_CODE_13 = 13;
    public static final int RESULT_CODE_14 = 14;
    public static final int RESULT_CODE_15 = 15;

    public static final int STATUS_NONE = 0;
    public static final int STATUS_RUNNING = 1;


    private BraravikContext context;
    /**
     * Created per task and configured from the context in the constructor; every submit and stop()
     * goes through this one executor.
     */
    private final StHttpExecutor executor;
    TaskResultListener resultListener;
    /**
     * Last value from parseTaskResult, starting at 0. It is updated only while a result listener
     * is set, so getResult() stays stale without one.
     */
    int result;
    /**
     * Set by stop() and cleared by start(); while it is true, submit() drops requests.
     */
    private boolean stopped = false;
    
	BraravikTrackingAgent trackingAgent;
	/**
	 * Set in start() only when tracking is enabled, so every tracked request of one run measures
	 * its duration from the same start point.
	 */
	long startTime;
	
    /**
     * Codes submitted and not yet finished. Because this is a set, submitting one code twice
     * leaves a single entry, and the first unhandled response for that code removes it.
     */
    HashSet<Integer> requestCodes = new HashSet<Integer>();
    private OnHttpResponseListener responseListener = new OnHttpResponseListener() {

        @Override
        public boolean onHttpResponse(int requestCode, StHttpRequest request, StHttpError http, String msg, StHttpResponse response) {
            // A true return keeps the code pending because the subclass expects more for it; false
            // retires it.
            boolean handled = handleResponse(requestCode, http, response);
            if (!handled) {
                requestCodes.remove(requestCode);
            }

            if (resultListener != null) {
                result = parseTaskResult(http, response);
                resultListener.onTaskResult(BraravikTask.this, result, requestCodes.isEmpty());
            }
            
            // The cast holds for requests sent through submit(), which only takes ApiRequest. A
            // missing response is reported as HTTP 408 with no result code, which the agent
            // records as status 2.
            if (trackingAgent.isEnabled()) {
                if (null == response) {
                    trackingAgent.track(startTime, ((ApiRequest)request).getApiId(), HttpURLConnection.HTTP_CLIENT_TIMEOUT, null);
                } else {
                    trackingAgent.track(startTime, ((ApiRequest)request).getApiId(), response.getStatusCode(), Integer.valueOf(response.getResultCode()));
                }
            }
            return handled;
        }
    };

    protected BraravikTask(BraravikContext context) {
        this.context = context;
        this.executor = new DefaultHttpExecutor();
        this.executor.configure(context.isRetryEnabled(), context.getClientId(), context.getAppSecret());
        this.executor.setRetryable(context.isAutoRefresh());
        trackingAgent = BraravikTrackingAgent.getInstance();
    }

    public BraravikContext getContext() {
        return context;
    }

    /**
     * Handle the HttpResponse, return true if there are pending request, false means this task has finished.
     * 
     * @return return true if there are pending request, false means this task has finished
     */
    protected boolean handleResponse(int requestCode, StHttpError http, StHttpResponse response) {
        // Returning false makes a task that does not override this do nothing on start().
        return false;
    }

    public BraravikTask start() {
        if (StHttpExecutor.isLogEnabled())
            Log.v(TAG, "BraravikTask::start");
        if (trackingAgent.isEnabled()) {
            startTime = trackingAgent.now();
        }
        stopped = false;
        // Calls handleResponse directly, not through the response callback, so this kickoff
        // produces no listener notification and no tracking event.
        this.handleResponse(0, new StHttpError(0), null);
        return this;
    }

    public BraravikTask startWithListener(TaskResultListener listener) {
        setResultListener(listener);
        start();
        return this;
    }

    public BraravikTask stop() {
        if (StHttpExecutor.isLogEnabled())
            Log.v(TAG, "BraravikTask::stop");
        // Set before cancelling, so a submit() from any callback that runs afterwards is refused.
        // requestCodes is not cleared here.
        stopped = true;
        if (executor != null) {
            executor.cancel();
        }
        if (resultListener != null) {
            resultListener.onTaskResult(this, RESULT_CANCELED, true);
        }
        return this;
    }

    public BraravikTask setResultListener(TaskResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    protected void submit(int requestCode, ApiRequest request) {
        if (StHttpExecutor.isLogEnabled())
            Log.v(TAG, "BraravikTask::submit requestCode:" + requestCode + " api:" + request);
        if (stopped) {
            if (StHttpExecutor.isLogEnabled())
                Log.v(TAG, "BraravikTask::submit task canceled, skip further request");
            return;
        }
        if (StHttpExecutor.isLogEnabled())
            Log.d(TAG, "HttpRequest:" + request + " Code:" + requestCode + " +");
        // Added before doRequest so the code is already pending when the response callback runs.
        requestCodes.add(requestCode);
        executor.doRequest(requestCode, request, responseListener);
    }

    /**
     * Error type 1 with a response is decoded by parseHttpResult, and type 1 without one falls
     * back to defaultResult(). Types 2 to 7 map directly, for example type 3 gives RESULT_CODE_7.
     * Any other type gives 0, which equals RESULT_OK.
     */
    protected final int parseTaskResult(StHttpError error, StHttpResponse response) {
        int result;
        // error type reported by the executor
        switch (error.type) {
        case 1:
            if (response != null) {
                result = parseHttpResult(response.getStatusCode(), response.getResultCode());
            } else {
                result = defaultResult();
            }
            break;

        case 2:
            result = RESULT_CODE_8;
            break;
        case 3:
            result = RESULT_CODE_7;
            break;
        case 4:
            result = RESULT_CODE_12;
            break;

        case 5:
            result = RESULT_CODE_13;
            break;
        case 6:
            result = RESULT_CODE_11;
            break;
        case 7:
            result = RESULT_CODE_6;
            break;
            
        default:
            result = 0;
        }

        if (StHttpExecutor.isLogEnabled())
            Log.v(TAG, "BraravikTask::parseTaskResult return:" + result + " StHttpResult:" + error + " StHttpResponse:" + response);
        return result;
    }

    /**
     * Examples: status 200 with jsonCode 20200 gives 2; 200 with 41403 gives 3; 200 with any other
     * code gives 8; 408 gives 7; 500 gives 9; 407 gives 6; any other status gives 8.
     */
    protected int parseHttpResult(int httpStatusCode, int jsonCode) {
        int result;
        switch (httpStatusCode) {
        // HTTP OK
        case HttpURLConnection.HTTP_OK:
            switch (jsonCode) {
            case 20200:
                result = RESULT_CODE_2;
                break;
            case 41401:
            case 41403:
            case 41404:
            case 41409:
                result = RESULT_CODE_3;
                break;

            default:
                result = RESULT_CODE_8;
                break;
            }
            break;

        case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
            result = RESULT_CODE_7;
            break;
        case HttpURLConnection.HTTP_INTERNAL_ERROR:
            result = RESULT_CODE_9;
            break;
        case HttpURLConnection.HTTP_PROXY_AUTH:
            result = RESULT_CODE_6;
            break;
        default:
            result = RESULT_CODE_8;
        }
        if (StHttpExecutor.isLogEnabled())
            Log.v(TAG, "BraravikTask::parseTaskResult return:" + result + ", httpResult:" + httpStatusCode + ", jsonResult:" + jsonCode);
        return result;
    }

    /**
     * Used when the executor reports error type 1 without a response. Subclasses may override it.
     */
    protected int defaultResult() {
        return RESULT_CODE_8;
    }

    protected void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public List<String> getMessages() {
        return messages;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Uses the class hash, so every instance of one subclass prints the same string.
        return String.format("%s@%d", getClass().getSimpleName(), getClass().hashCode());
    }
}
