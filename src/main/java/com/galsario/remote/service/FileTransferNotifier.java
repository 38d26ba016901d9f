/*
 * Each updateTransfer call stores one session's download and upload stats under its session id and
 * sums the stats of all stored sessions. It then posts or cancels two notifications that share one
 * id and differ by the tags Download and Upload. Both notifications are built from one lazily
 * created builder and its single custom RemoteViews. Because of this, the download branch must
 * post before the upload branch rewrites the same views. onTransfersDone removes both
 * notifications.
 */
package com.galsario.remote.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.util.Pair;

import com.galsario.remote.AppResources;
import com.galsario.remote.FileTransfer2Activity;

import resources.DesignResourceIds;
import resources.AppResourceIds;

import java.util.HashMap;

import annotations.FileTransport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the combined download and upload progress of all transfer sessions in notifications.
 */
public class FileTransferNotifier implements TransferListener {
    private final Logger log = LoggerFactory.getLogger("ST-File");

    /**
     * The system identifies a notification by tag plus id, so the two tags keep the download and
     * upload notifications apart under the same id.
     */
    private final static int NOTIFICATION_ID = 1;
    private final Context context;
    private final NotificationManagerCompat notificationManager;

    /**
     * Holds the latest report for each session id, with first as download and second as upload. A
     * plain HashMap with no locking.
     */
    private final HashMap<Long, Pair<TransferStats, TransferStats>> records = new HashMap<>();

    private final static String UPLOAD_TAG = "Upload";
    private final static String DOWNLOAD_TAG = "Download";

    /**
     * Created on the first updateTransfer and reused on every later call, so both notifications
     * share its custom content view.
     */
    private NotificationCompat.Builder builder;
    private final ConnectionInfo config;
    private final String channelId;

    public FileTransferNotifier(Context context, ConnectionInfo config) {
        this.context = context;
        this.config = config;

        // Before O this is null, which NotificationCompat.Builder accepts because channels are not
        // used there.
        this.channelId = NotificationUtils.createNotificationChannel2(context, config);
        notificationManager = NotificationManagerCompat.from(context);
    }

    @NonNull
    private Pair<TransferStats, TransferStats> collectTotals() {
        final TransferStats totalDownload = new TransferStats();
        final TransferStats totalUpload = new TransferStats();

        for (Pair<TransferStats, TransferStats> val : records.values()) {
            if (val == null) {
                continue;
            }
            if (val.first != null) {
                totalDownload.add(val.first);
            }
            if (val.second != null) {
                totalUpload.add(val.second);
            }
        }
        return new Pair<>(totalDownload, totalUpload);
    }

    @Override
    public void updateTransfer(long sid, @FileTransport TransferStats download, @FileTransport TransferStats upload) {
        // Replaces any earlier entry for this session, so the totals count only each session's
        // latest report.
        records.put(sid, new Pair<>(download, upload));

        Pair<TransferStats, TransferStats> total = collectTotals();
        TransferStats totalDownload = total.first;
        TransferStats totalUpload = total.second;

        if (totalDownload == null && totalUpload == null) {
            log.error("null records");
            return;
        }

        Resources res = context.getResources();
        // One-time setup of the tap intent, the custom layout and the builder; later calls only
        // change the shared RemoteViews.
        if (builder == null) {
            // Tapping opens FileTransfer2Activity with ACTION_VIEW, and setAutoCancel dismisses
            // the notification on that tap.
            PendingIntent intent = NotificationUtils.getActivityPendingIntent(context,
                    0,
                    new Intent(context, FileTransfer2Activity.class).setAction(Intent.ACTION_VIEW));

            RemoteViews progressRemoteViews = new RemoteViews(context.getPackageName(), AppResources.Layout2.notification_transfer_progress);

            builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(AppResourceIds.Drawable2.ic_notification_small)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(progressRemoteViews)
                    .setPriority(config.getPriority())
                    .setContentIntent(intent).setAutoCancel(true);

            // The maximum of 100 matches the percentages computed below from getProgress.
            progressRemoteViews.setProgressBar(AppResources.Id.progress_bar,100, 0,
                    false);

        }
        // A download total with count 0 removes the download notification instead of showing an
        // empty one.
        if (totalDownload == null || totalDownload.isEmpty()) {
            notificationManager.cancel(DOWNLOAD_TAG, NOTIFICATION_ID);
        } else {
            String content;
            RemoteViews progressRemoteViews = builder.getContentView();
            // The batch is complete when count equals fails plus transfers. For example, count 4,
            // fails 1 and transfers 3 shows the failed text with 1.
            if (totalDownload.isComplete()) {
                if (totalDownload.fails > 0) {
                    content = String.format(res.getString(AppResources.StringIds.download_failed), totalDownload.fails);
                } else {
                    content = String.format(res.getString(AppResources.StringIds.download_done), totalDownload.transfers);
                }
                // 8 is View.GONE and 0 is View.VISIBLE, so the bar is hidden once the batch is
                // complete and shown while it runs.
                progressRemoteViews.setViewVisibility(AppResources.Id.progress_bar,8);
            } else {
                    content = String.format(res.getString(AppResources.StringIds.download_remaining), totalDownload.getRemaining());
                progressRemoteViews.setViewVisibility(AppResources.Id.progress_bar,0);

                    // getProgress gives a fraction. For example, 250 of 1000 bytes gives 25.0,
                    // which the cast truncates to 25.
                    float progress=100 * totalDownload.getProgress();
                    int log_progress = (int)progress;
                    progressRemoteViews.setProgressBar(AppResources.Id.progress_bar, 100,log_progress, false);
            }
            progressRemoteViews.setTextViewText(AppResources.Id.text_content,content);
            progressRemoteViews.setImageViewResource(AppResources.Id.image_icon,DesignResourceIds.Drawable.ic_download);

            // notify sends the views as they are now, so this must run before the upload branch
            // overwrites the text and icon on the same RemoteViews. A failure is logged and the
            // upload branch still runs.
            try {
                notificationManager.notify(DOWNLOAD_TAG, NOTIFICATION_ID, builder.build());
            } catch (Exception e) {
                log.warn("notify download exception:\n", e);
            }
        }
        // Mirrors the download branch for upload totals, using the Upload tag and the upload icon.
        if (totalUpload == null || totalUpload.isEmpty()) {
            notificationManager.cancel(UPLOAD_TAG, NOTIFICATION_ID);
        } else {
            String content;
            RemoteViews progressRemoteViews = builder.getContentView();

            if (totalUpload.isComplete()) {
                progressRemoteViews.setViewVisibility(AppResources.Id.progress_bar,8);
                if (totalUpload.fails > 0) {
                    content = String.format(res.getString(AppResources.StringIds.upload_failed), totalUpload.fails);
                } else {
                    content = String.format(res.getString(AppResources.StringIds.upload_done), totalUpload.transfers);
                }
            } else {
                progressRemoteViews.setViewVisibility(AppResources.Id.progress_bar,0);
                content = String.format(res.getString(AppResources.StringIds.upload_remaining), totalUpload.getRemaining());
                float progress=100 * totalUpload.getProgress();
                int log_progress = (int)progress;
                progressRemoteViews.setProgressBar(AppResources.Id.progress_bar,100, log_progress,
                        false);
            }

            progressRemoteViews.setTextViewText(AppResources.Id.text_content,content);
            progressRemoteViews.setImageViewResource(AppResources.Id.image_icon,DesignResourceIds.Drawable.ic_upload);

            try {
                notificationManager.notify(UPLOAD_TAG, NOTIFICATION_ID, builder.build());
            } catch (Exception e) {
                log.warn("notify upload exception:\n", e);
            }
        }
    }

    @Override
    public void onTransfersDone() {
        // Only the two notifications are removed; the stored records and the builder stay as they
        // are.
        notificationManager.cancel(DOWNLOAD_TAG, NOTIFICATION_ID);
        notificationManager.cancel(UPLOAD_TAG, NOTIFICATION_ID);
    }
}
