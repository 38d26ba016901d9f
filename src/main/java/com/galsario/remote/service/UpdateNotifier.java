/*
 * Shows update download progress in one notification. A report is posted only when progress has
 * risen by at least PROGRESS_STEP since the last post, or is 90 or more. The builder is created on
 * the first post and reused after that. onFinished cancels the notification and resets the
 * throttle, so the next update starts again from its first report.
 */
package com.galsario.remote.service;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galsario.remote.AppResources;
import com.galsario.remote.update.UpdateListener;

import resources.AppResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateNotifier implements UpdateListener {
    private final Logger log = LoggerFactory.getLogger("ST-Updater");
    private final static int PROGRESS_STEP = 5;
    private final static int NOTIFICATION_ID = 1;
    private final Context context;
    private final NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder builder;
    private final String channelId;
    /**
     * Starting at -5 lets a first report of 0 pass the throttle.
     */
    private int lastProgress = -PROGRESS_STEP;
    private final ConnectionInfo config;


    public UpdateNotifier(Context context, ConnectionInfo config) {
        this.context = context;
        this.config = config;

        this.channelId = NotificationUtils.createNotificationChannel2(context, config);
        notificationManager = NotificationManagerCompat.from(context);
    }


    @Override
    public void onUpdateAvailable(String url, String name, int size, int progress) {
        log.trace("url:{}, name:{}, size:{}, progress:{}", url, name, size, progress);
        // For example, with lastProgress 10, progress 12 is skipped, 15 is posted, and anything
        // from 90 up is always posted.
        if (progress < lastProgress + PROGRESS_STEP && progress < 90) {
            return;
        }
        lastProgress = progress;
        Resources res = context.getResources();
        if (builder == null) {
            builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(AppResourceIds.Drawable2.ic_notification_small)
                    .setPriority(config.getPriority())
                    .setContentText(res.getString(AppResources.StringIds.notification_updater_text))
                    .setAutoCancel(false);
        }
        // size is the bar's maximum, so progress must be on the same scale as size.
        builder.setProgress(size, progress, false);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onFinished() {
        notificationManager.cancel(NOTIFICATION_ID);
        lastProgress = -PROGRESS_STEP;
    }
}
