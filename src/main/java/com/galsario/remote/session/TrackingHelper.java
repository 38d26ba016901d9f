/*
 * Hands tracking records to a TrackingSender that enqueues them on WorkManager, but only when the
 * tracking config is enabled. The Application is kept in a static weak reference set by
 * setApplication. setApplication must run before the first report that passes the null and enabled
 * checks, because report reads that reference directly.
 */
package com.galsario.remote.session;

import android.app.Application;

import androidx.annotation.Nullable;
import androidx.work.WorkManager;

import com.galsario.remote.tracking.TrackingManager;
import com.galsario.remote.tracking.TrackingRecord;
import com.galsario.remote.tracking.TrackingSender;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Tracking");
    /**
     * Held weakly so it does not keep the Application alive. Once the reference is cleared, report
     * skips sending without any error.
     */
    private static WeakReference<Application> TRACKING_APP_REF;

    public static void setApplication(Application app) {
        TRACKING_APP_REF = new WeakReference<>(app);
    }

    /**
     * Null records and a disabled config are ignored. A validation failure is only logged, and the
     * record is still enqueued afterwards. A new TrackingSender is created for each call.
     */
    public static void report(@Nullable TrackingRecord record) {
        if (record != null && TrackingManager.getInstance().getConfig().isEnabled()) {

            try {
                record.validate();
            } catch (IllegalArgumentException e) {
                LOGGER.warn("Tracking IllegalArgumentException:\n", e);
            }

            if (TRACKING_APP_REF.get() != null) {
                TrackingSender sender = new TrackingSender();
                sender.enqueue(record, WorkManager.getInstance(TRACKING_APP_REF.get()));
            }
        }
    }
}
