/*
 * Batches media-scanner requests over a single MediaScannerConnection, whose monitor also guards
 * the pending map. scan records a request by path and submits it at once when connected; otherwise
 * it starts a connection, and onMediaScannerConnected submits everything pending. onScanCompleted
 * drops the finished path and disconnects once nothing is pending, while hasRecentPending reports
 * whether any request is younger than one minute.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");
    private static final long SCAN_TIMEOUT_MS = 60 * 1000;
    private final MediaScannerConnection connection;
    /**
     * Keyed by path, so a second scan of the same path before completion replaces the first
     * request and resets its age.
     */
    private HashMap<String, ScanRequest> pending = new HashMap<>();

    public MediaScanner(Context context) {
        connection = new MediaScannerConnection(context, this);
    }

    public boolean hasRecentPending() {
        synchronized (connection) {
            if (!pending.isEmpty()) {
                final long elapsedRealtime = SystemClock.elapsedRealtime();
                for (ScanRequest scanRequest : pending.values()) {
                    // Elapsed realtime is monotonic since boot, so a request made at 10,000 ms
                    // counts as recent until 70,000 ms.
                    if (elapsedRealtime < (scanRequest.createdAt + SCAN_TIMEOUT_MS)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void scan(final String path, final String minetype) {
        logger.debug("path:{}, minetype:{}", path, minetype);
        synchronized (connection) {
            ScanRequest request = new ScanRequest(path, minetype);
            pending.put(request.path, request);
            if (connection.isConnected()) {
                request.submit(connection);
            } else {
                // Requests queued while disconnected wait in pending until onMediaScannerConnected
                // submits them.
                connection.connect();
            }
        }
    }

    public void disconnect() {
        logger.info("");
        connection.disconnect();
    }

    private class ScanRequest {
        public final String path;
        public final String mimeType;
        public final long createdAt;

        public ScanRequest(String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
            this.createdAt = SystemClock.elapsedRealtime();
        }

        public void submit(MediaScannerConnection connection) {
            connection.scanFile(path, mimeType);
        }
    }

    @Override
    public void onMediaScannerConnected() {
        logger.info("");
        synchronized (connection) {
            for (ScanRequest request : pending.values()) {
                request.submit(connection);
            }
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        logger.debug("path:{}", path);
        ScanRequest request;
        synchronized (connection) {
            request = pending.remove(path);
        }
        // A path that is not in the map is only logged.
        if (request == null) {
            logger.warn("Missing request for path:{}", path);
        }
        synchronized (connection) {
            // Size is re-read under a second lock, so a scan arriving between the two blocks keeps
            // the connection open.
            if (pending.size() == 0) {
                disconnect();
            }
        }
    }
}
