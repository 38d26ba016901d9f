/*
 * Sends tracking data as HTTP GET requests that carry the serialised records in the Referer
 * header. Callers fetch the lazily created header, connection and survey entries, fill them,
 * enable the reporter, and call sendAll, sendConnection or sendSurvey. Each send joins the header
 * with the chosen entries, hands the request to an HttpExecutor, then drops the sent entries so
 * the next round starts empty. The shared callback records the HTTP status and forwards it to the
 * listener.
 */
package com.galsario.remote.tracking;

import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import com.galsario.remote.tracking.executor.BaseExecutor;
import com.galsario.remote.tracking.executor.HttpExecutor;
import com.galsario.remote.tracking.executor.HttpRequestBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracking class
 */
@Deprecated
public class TrackingReporter {
    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    /**
     * Set by getInstance; the constructor is also public, so separate instances can exist
     * alongside it.
     */
    private static TrackingReporter instance = null;

    /**
     * Tracking services address
     */
    private String serverUrl;

    /**
     * HTTP status
     */
    private int statusCode;

    /**
     * False until setEnabled(true); while false, every send returns early and leaves the entries
     * in place.
     */
    private boolean enabled;

    /**
     * Uri and survey path
     */
    private URI serverUri;
    private String surveyPath;
    /**
     * This value is sent as the User-Agent header; the tracking data itself goes into Referer.
     */
    private String referer;

    public interface ResultListener {
        void onResult(int statusCode);
    }

    /**
     * Tracking header
     */
    private TrackingHeader headerEntry;

    /**
     * Tracking for connection info
     */
    private ConnectionEntry connectionEntry;

    private SessionEntry surveyEntry;

    private ResultListener listener;
    /**
     * Runs for each completed request. If reading the status throws, statusCode is reset to 0
     * and the listener receives that value.
     */
    private BaseExecutor.ResultCallback callback = new BaseExecutor.ResultCallback() {
        @Override
        public boolean onResult(BaseExecutor.ResultCode result, String message, BaseExecutor.HttpResponse response) {
            logger.trace("Result:{}, message:<{}>, response:{}", result, message, response);
            try {
                statusCode = response.getStatusCode();
            } catch (Exception e) {
                statusCode = 0;
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onResult(statusCode);
            }
            return false;
        }
    };

    private final BaseExecutor executor;

    public TrackingReporter() {
        executor = new HttpExecutor();
        try {
            // Default endpoint and path, which setServerUrl or setServerUri can replace.
            serverUri = new URI("https://tracking.example");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        surveyPath = "survey";
    }

    public static synchronized TrackingReporter getInstance() {
        if (instance == null) {
            instance = new TrackingReporter();
        }
        return instance;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        // On a parse failure serverUri keeps its previous value, while serverUrl already holds the
        // new string.
        try {
            this.serverUri = new URI(this.serverUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on first access and kept until a send or reset drops it, so setters called between
     * sends accumulate in one object.
     */
    public synchronized ConnectionEntry getConnectionEntry() {
        if(connectionEntry == null) {
            connectionEntry = new ConnectionEntry();
        }
        return connectionEntry;
    }

    /**
     * No send or reset clears the header, so the same one is reused for every request.
     */
    public synchronized TrackingHeader getHeaderEntry() {
        if(headerEntry == null) {
            headerEntry = new TrackingHeader();
        }

        return headerEntry;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public synchronized SessionEntry getSurveyEntry() {
        if(surveyEntry == null) {
            surveyEntry = new SessionEntry();
        }
        return surveyEntry;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }



    /**
     * A null username passes null authentication to the executor's setProxy; a null password
     * becomes an empty array.
     */
    public void setCredentials(boolean enabled, String username, String password) {
        if (null != executor) {
            PasswordAuthentication passwordAuthentication = null;
            if (username != null) {
                passwordAuthentication = new PasswordAuthentication(username, password == null ? new char[0] : password.toCharArray());
            }
            executor.setProxy(enabled, passwordAuthentication);
        }
    }

    public void setServerUri(URI serverUri) {
        this.serverUri = serverUri;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    /**
     * Send all exist track data
     */
    public synchronized void sendAll() {
        logger.trace("");

        if (!enabled) {
            logger.trace("Disabled");
            return;
        }


        // Needs the header plus at least one of the two entries; otherwise nothing is sent and the
        // entries stay.
        if (null == headerEntry ||
                (null == connectionEntry &&
                        null == surveyEntry)
        ) {
            logger.trace("No header entry");
            return;
        }

        try {
            // Payload order: header text, then "," and the connection entry (which begins
            // "t=1,s=..." and ends with its ssi, tid and tt pairs), then "," and the survey entry
            // text when present.
            String refer = headerEntry.toString();
            if (connectionEntry != null) {
                refer += "," + connectionEntry.toString();
            }

            if (surveyEntry != null) {
                refer += "," + surveyEntry.toString();
            }
            HttpRequestBuilder builder = new HttpRequestBuilder();
            builder.setUri(serverUri);
            builder.setFallbackPath(surveyPath);
            builder.setUserAgent(referer);
            builder.setMethod(HttpRequestBuilder.HttpMethod.GET);
            builder.setAcceptLanguage(Locale.getDefault().getLanguage());
            builder.setReferer(refer);
            logger.trace("Refer:{}", refer);
            // Submits the request with the shared callback, which stores the status in statusCode
            // and passes it to the listener.
            executor.execute(builder, callback);
        } catch (Throwable e) {
            // Any failure while building or submitting is logged, and execution still reaches the
            // clearing below.
            logger.warn("Invalid argument:\n", e);
        }


        // Dropped whether or not the request went out, so entries from a failed send are not kept
        // for a retry.
        connectionEntry = null;
        surveyEntry = null;

    }

    /**
     * Send connection data
     */
    public synchronized void sendConnection() {
        logger.trace("");

        if (!enabled) {
            logger.trace("Disabled");
            return;
        }


        // Requires both the header and a connection entry; the survey entry is neither sent nor
        // dropped here.
        if (null == headerEntry ||
                null == connectionEntry ) {
            logger.trace("No header entry");
            return;
        }

        try {
            String refer = headerEntry.toString();
            if (connectionEntry != null) {
                refer += "," + connectionEntry.toString();
            }

            HttpRequestBuilder builder = new HttpRequestBuilder();
            builder.setUri(serverUri);
            builder.setFallbackPath(surveyPath);
            builder.setUserAgent(referer);
            builder.setMethod(HttpRequestBuilder.HttpMethod.GET);
            builder.setAcceptLanguage(Locale.getDefault().getLanguage());
            builder.setReferer(refer);
            logger.trace("Refer:{}", refer);
            executor.execute(builder, callback);
        } catch (Throwable e) {
            logger.warn("Invalid argument:\n", e);
        }


        // Only the connection entry is dropped; a pending survey entry remains for a later send.
        connectionEntry = null;

    }

    /**
     * Send survey data
     */
    public synchronized void sendSurvey() {
        logger.trace("");

        if (!enabled) {
            logger.trace("Disabled");
            return;
        }


        // Same steps as sendConnection but for the survey entry; the connection entry is left
        // alone.
        if (null == headerEntry ||
                null == surveyEntry ) {
            logger.trace("No header entry");
            return;
        }

        try {
            String refer = headerEntry.toString();
            if (surveyEntry != null) {
                refer += "," + surveyEntry.toString();
            }

            HttpRequestBuilder builder = new HttpRequestBuilder();
            builder.setUri(serverUri);
            builder.setFallbackPath(surveyPath);
            builder.setUserAgent(referer);
            builder.setMethod(HttpRequestBuilder.HttpMethod.GET);
            builder.setAcceptLanguage(Locale.getDefault().getLanguage());
            builder.setReferer(refer);
            logger.trace("Refer:{}", refer);
            executor.execute(builder, callback);
        } catch (Throwable e) {
            logger.warn("Invalid argument:\n", e);
        }


        surveyEntry = null;

    }

    /**
     * Reset all tracking data to init status
     */
    public synchronized void resetAll() {
        logger.trace("");

        if (executor != null) {
            // Cancels through the executor before dropping both entries; the header entry is kept.
            executor.cancel();
        }
        connectionEntry = null;
        surveyEntry = null;
    }

    /**
     * Reset connection tracking
     */
    public synchronized void resetConnection() {
        logger.trace("");

        // Calls the same executor.cancel as resetAll, then drops only the connection entry.
        if (executor != null) {
            executor.cancel();
        }
        connectionEntry = null;
    }

    /**
     * Reset survey tracking
     */
    public synchronized void resetSurvey() {
        logger.trace("");

        // Calls the same executor.cancel as resetAll, then drops only the survey entry.
        if (executor != null) {
            executor.cancel();
        }
        surveyEntry = null;
    }
}
