/*
 * Sends timing events for API calls to a tracking server as GET requests. Tasks get the
 * process-wide agent from getInstance() and call track() after each response. That call works only
 * while the agent is enabled and holds a TrackingSession. Each event is appended to the session's
 * string and written into one reused request, which the agent's own executor sends. The HTTP
 * status of the tracking reply is kept in resultCode and passed on to an optional listener.
 */
package com.galsario.braravik.tracking;

import com.galsario.braravik.executor.DefaultHttpExecutor;
import com.galsario.braravik.executor.StHttpError;
import com.galsario.braravik.executor.StHttpExecutor;
import com.galsario.braravik.executor.StHttpExecutor.OnHttpResponseListener;
import com.galsario.braravik.executor.StHttpRequest;
import com.galsario.braravik.executor.StHttpResponse;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class BraravikTrackingAgent {

    private static final String TAG = "ST-BraravikTracking";

    private static final boolean DEBUG = false;

    /**
     * Default base address, which setServerUri and setApiPath can replace.
     */
    private static final String SERVER_URL = "http://tracking-server.example";

    private static BraravikTrackingAgent instance = null;

    /**
     * Creates the shared agent on first use. Being synchronized, two concurrent first calls still
     * get the same object.
     */
    public synchronized static BraravikTrackingAgent getInstance() {
        if (instance == null) {
            instance = new BraravikTrackingAgent();
        }
        return instance;
    }


    private final StHttpExecutor executor;

    /**
     * One request object is reused for every event, and track() overwrites its encoding on each
     * call.
     */
    private StHttpRequest request;
    private TrackingSession trackingInfo;

    private boolean enabled;

    /**
     * Last HTTP status received from the tracking server, starting at 0. A reply without a
     * response leaves the previous value in place.
     */
    int resultCode;

    TrackingResultListener resultListener;
    private OnHttpResponseListener responseListener = new OnHttpResponseListener() {
        @Override
        public boolean onHttpResponse(int requestCode, StHttpRequest request, StHttpError http, String msg, StHttpResponse response) {
            if (null != response) {
                resultCode = response.getStatusCode();
            }
            if (null != resultListener) {
                resultListener.onTrackingResult(resultCode);
            }
            // Returning false tells the executor nothing more is expected for this request.
            return false;
        }
    };

    public long now() {
        return System.currentTimeMillis();
    }

    public BraravikTrackingAgent() {
        request = new StHttpRequest();
        try {
            request.setUri(new URI(SERVER_URL));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        request.setPathSuffix("api/braravik");
        request.setMethod(StHttpRequest.HttpMethod.GET);
        request.setLanguage(Locale.getDefault().getLanguage());
        executor = new DefaultHttpExecutor();
    }

    /**
     * Only configures the executor with the retry flag and credentials; nothing is sent here.
     */
    public void sendRequest(boolean retryEnabled, String clientId, String clientKey) {
        if (executor != null) {
            executor.configure(retryEnabled, clientId, clientKey);
        }
    }

    public void setServerUri(URI uri) {
        request.setUri(uri);
    }

    public void setApiPath(String path) {
        request.setPathSuffix(path);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Lazily creates the session. track() returns early without one, so this or setTrackingInfo
     * must be called before any event is sent.
     */
    public synchronized TrackingSession getTrackingInfo() {
        if (trackingInfo == null) {
            trackingInfo = new TrackingSession();
        }
        return trackingInfo;
    }

    public void setTrackingInfo(TrackingSession session) {
        this.trackingInfo = session;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultListener(TrackingResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Synchronized, so building the body and sending on the shared request cannot interleave with
     * another track() or cancel().
     */
    public synchronized void track(long startTime, int requestCode, int resultCode, Integer resultStatus) {
        if (!isEnabled()) {
            return;
        }
        if (this.trackingInfo == null) {
            return;
        }
        long timeMillis = System.currentTimeMillis() - startTime;

        int status;
        // Examples: 200 gives status "1" with an empty httpCode; 408 gives "2" with "408"; 503
        // gives "0" with "503"; 0 gives status 3, and the event is dropped below.
        switch (resultCode) {
            case HttpURLConnection.HTTP_OK:
                status = 1;
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                status = 2;
                break;
            case 0:
                status = 3;
                break;
            default:
                status = 0;
                break;
        }

        if (3 == status) {
            return;
        }

        String text = 1 == status ? "" : Integer.toString(resultCode);
        TrackingEvent event = new TrackingEvent();
        event.setApiId(Integer.toString(requestCode));
        event.setStatus(Integer.toString(status));
        event.setDuration(Long.toString(timeMillis));
        event.setHttpCode(text);
        if (resultStatus != null) {
            event.setResultCode(String.valueOf(resultStatus));
        }

        try {
            // The body is the session string, a comma, then the event string.
            String trackings = trackingInfo.toString();
            if (event != null) {
                trackings = trackings + "," + event.toString();
            }
            request.setEncoding(trackings);
            // Anything thrown while building or sending is swallowed.
            executor.send(request, responseListener);
        } catch (Throwable t) {
            // ignored, the event is dropped
        }
    }

    public synchronized void cancel() {
        if (executor != null) {
            executor.cancel();
        }
    }


    public static interface TrackingResultListener {
        /**
         * 通知结果
         *
         * @param code <br>
         *             <p/>
         *             HttpURLConnection.HTTP_OK:OK<br>
         *             Others - Failure
         */
        void onTrackingResult(int code);
    }

}
