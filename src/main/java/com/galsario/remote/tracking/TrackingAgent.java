/*
 * Keeps one lazily created primary record and optional secondary and tertiary records, and sends
 * them as one comma-joined client id on a single shared GET request. Callers configure the agent,
 * enable it, fill the records returned by the getters, then call one of the send methods. Nothing
 * is sent while the agent is disabled or has no primary record. Each send clears the records it
 * included but keeps the primary record for later sends. Responses come back through an inner
 * listener that stores the HTTP status and forwards it to an optional result listener.
 */
package com.galsario.remote.tracking;

import com.galsario.remote.tracking.executor.DefaultHttpExecutor;
import com.galsario.remote.tracking.executor.HttpResponseInfo;
import com.galsario.remote.tracking.executor.StHttpExecutor;
import com.galsario.remote.tracking.executor.StHttpExecutor$OnHttpResponseListener;
import com.galsario.remote.tracking.executor.StHttpExecutor$StHttpResult;
import com.galsario.remote.tracking.executor.StHttpRequest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class TrackingAgent {

    public final static String CODE_200 = "200";
    public final static String CODE_400 = "400";
    public final static String CODE_101 = "101";
    public final static String CODE_102 = "102";
    public final static String CODE_103 = "103";

    public final static String CODE_ZERO = "0";
    public final static String CODE_101_ALT = "101";
    public final static String CODE_102_ALT = "102";
    public final static String CODE_201 = "201";

    public final static String CODE_ZERO_ALT = "0";

    /**
     * Base URI installed by the constructor; setUrl or setUri replace it.
     */
    public final static String CAS_URL = "http://cas-dc.example";
    public final static String CAS_TEST_URL = "http://cas-dc-test.example";

    public static final int STATUS_NONE = 0;
    public static final int HTTP_OK = 200;
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_UNAUTHORIZED = 401;
    public static final int HTTP_PAYMENT_REQUIRED = 402;
    public static final int HTTP_FORBIDDEN = 403;

    private static final String LOG_TAG = "ST-Tracking";
    private static final boolean DEBUG_ENABLED = false;

    private static TrackingAgent sInstance = null;
    /**
     * Status of the most recent response; it stays 0 until the first response arrives and keeps
     * its old value if reading the status fails.
     */
    int lastResultCode;

    /**
     * One request object is reused by every send, and each send overwrites its client id before
     * executing it.
     */
    private StHttpRequest request;

    private final StHttpExecutor executor;

    /**
     * Starts false, so every send method does nothing until setEnabled(true) is called.
     */
    private boolean enabled;
    private PrimaryTrackingRecord primaryRecord;
    private SecondaryTrackingRecord secondaryRecord;
    private TertiaryTrackingRecord tertiaryRecord;
    private String url;

    TrackingAgent$TrackingResultListener resultListener;

    /**
     * Synchronized on the class so that concurrent first calls create only one shared agent.
     */
    public static synchronized TrackingAgent getInstance() {
        if (sInstance == null) {
            sInstance = new TrackingAgent();
        }

        return sInstance;
    }

    private StHttpExecutor$OnHttpResponseListener mResponseListener = new StHttpExecutor$OnHttpResponseListener() {

        @Override
        public boolean onHttpResponse(StHttpExecutor$StHttpResult reaction, String message, HttpResponseInfo info) {
            // If info is null or getStatusCode throws, the exception is printed and lastResultCode
            // keeps its previous value, which is still passed to the listener below.
            try {
                lastResultCode = info.getStatusCode();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (resultListener != null)
                resultListener.onResult(lastResultCode);

            return false;
        }
    };

    public TrackingAgent() {
        request = new StHttpRequest();
        try {
            URI uri = new URI(CAS_URL);
            request.setBaseUri(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        request.setPathSuffix("survey");

        request.setMethod(StHttpRequest.HttpMethod.GET);

        // Sets the version to the default locale's language code, for example "en" under an
        // English locale.
        request.setVersion(Locale.getDefault().getLanguage());

        executor = new DefaultHttpExecutor();
    }

    /**
     * Passes connection settings straight to the executor; the request's base URI is set
     * separately through setUrl or setUri.
     */
    public void setConfig(boolean ssl, String host, String port) {
        if (executor != null)
            executor.setConfig(ssl, host, port);
    }

    public void setUrl(String baseURL) {
        // The field is updated even when parsing fails, and in that case the request keeps its
        // earlier base URI.
        this.url = baseURL;
        try {
            URI uri = new URI(this.url);
            request.setBaseUri(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void setUri(URI uri) {
        request.setBaseUri(uri);
    }

    public void setPayload(String payLoad) {
        // Stored as the request action; the record payload goes into the client id instead, which
        // the send methods set.
        request.setAction(payLoad);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Created on first use under the agent lock and never cleared, so one primary record
     * accompanies every later send.
     */
    public synchronized PrimaryTrackingRecord getPrimaryRecord() {
        if (primaryRecord == null)
            primaryRecord = new PrimaryTrackingRecord();
        return primaryRecord;
    }

    /**
     * A new empty record is created here after a send or cancel has cleared the previous one.
     */
    public synchronized SecondaryTrackingRecord getSecondaryRecord() {
        if (secondaryRecord == null)
            secondaryRecord = new SecondaryTrackingRecord();
        return secondaryRecord;
    }

    public synchronized TertiaryTrackingRecord getTertiaryRecord() {
        if (tertiaryRecord == null) {
            tertiaryRecord = new TertiaryTrackingRecord();
        }
        return tertiaryRecord;
    }

    public synchronized void sendAllRecords() {
        // Sends only when the agent is enabled and has a primary record plus at least one other
        // record; otherwise nothing is sent and nothing is cleared.
        if (enabled && primaryRecord != null && (secondaryRecord!=null || tertiaryRecord!=null)) {
            try {
                String payload;
                // The payload joins records with commas in primary, secondary, tertiary order and
                // skips absent ones: primary "p" and tertiary "t" alone give "p,t".
                payload = primaryRecord.toString();
                
                if (secondaryRecord != null) {
                    payload += ","+secondaryRecord.toString();
                }
                if (tertiaryRecord != null) {
                    payload += ","+tertiaryRecord.toString();
                }
                
                request.setClientId(payload);
                // Any Throwable from building the payload or executing is swallowed, so callers
                // get no error signal apart from the result listener.
                executor.executeRequest(request, mResponseListener);
            } catch (Throwable e) {
                // failures are ignored
            }
            // Cleared whether or not the request succeeded; the primary record stays for reuse.
            secondaryRecord = null;
            tertiaryRecord = null;
        }
    }

    public synchronized void cancelAndClearPending() {
        // Cancels through the executor, then drops the secondary and tertiary records while
        // keeping the primary record.
        if (executor != null)
            executor.cancel();

        secondaryRecord = null;
        tertiaryRecord = null;
    }

    public synchronized void sendPrimaryAndSecondary() {
        // Requires a secondary record; the tertiary record is neither sent nor cleared, so it
        // waits for a later send.
        if (enabled && primaryRecord != null && secondaryRecord!=null) {
            try {
                String payload;
                payload = primaryRecord.toString();
                
                if (secondaryRecord != null) {
                    payload += ","+secondaryRecord.toString();
                }
                
                request.setClientId(payload);
                executor.executeRequest(request, mResponseListener);
            } catch (Throwable e) {
                // failures are ignored
            }
            secondaryRecord = null;
        }
    }

    public synchronized void cancelSecondary() {
        // Makes the same executor cancel call as the other cancel methods, but drops only the
        // secondary record.
        if (executor != null)
            executor.cancel();

        secondaryRecord = null;
    }

    public synchronized void sendPrimaryAndTertiary() {
        // Mirrors sendPrimaryAndSecondary for the tertiary record, leaving any secondary record
        // pending.
        if (enabled && primaryRecord != null && tertiaryRecord!=null) {
            try {
                String payload;
                payload = primaryRecord.toString();
                
                if (tertiaryRecord != null) {
                    payload += ","+tertiaryRecord.toString();
                }
                
                request.setClientId(payload);
                executor.executeRequest(request, mResponseListener);
            } catch (Throwable e) {
                // failures are ignored
            }
            tertiaryRecord = null;
        }
    }

    public synchronized void cancelTertiary() {
        // Only the tertiary record is dropped; the primary and secondary records remain.
        if (executor != null)
            executor.cancel();

        tertiaryRecord = null;
    }



    /**
     * Returns the value written by the response listener, or 0 before any response.
     */
    public int getResultCode() {
        return lastResultCode;
    }

    public void setResultListener(TrackingAgent$TrackingResultListener listener) {
        // There is a single listener slot: a later call replaces it, and null stops the callbacks.
        resultListener = listener;
    }
}
