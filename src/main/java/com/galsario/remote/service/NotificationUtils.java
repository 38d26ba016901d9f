/*
 * Static helpers that register a notification channel from a ConnectionInfo, build a notification
 * from it, and show or cancel notifications. A notification is shown or cancelled either as a
 * service's foreground notification or through NotificationManager. The class also creates
 * PendingIntents with version-dependent flags. createNotificationChannel2 returns the channel id
 * that the notifiers pass to NotificationCompat.Builder. Before O it returns null and registers
 * nothing.
 */
package com.galsario.remote.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationUtils {
    private final static Logger log = LoggerFactory.getLogger("ST-Notifier");

    /**
     * To Cancel a notification with the given id include service notification
     */
    public static void cancelNotification(final Context context, final Service service, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (service != null) {
            try {
                service.stopForeground(true);
            } catch (Exception e) {
                log.warn("NotificationUtils cancel exception:\n", e);
            }
        } else if (manager != null) {
            manager.cancel(id);
        }
    }

    /**
     * To show a notification with the given id, as the foreground notification when a service is given
     */
    public static void startForegroundNotification(Context context, final Service service, int id, Notification notification, int serviceType, boolean addCurrentForegroundType) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (service != null) {
            int updateServiceType = serviceType | ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC;

            try {
                if (addCurrentForegroundType) {
                    // getForegroundServiceType is only available from Q.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        log.trace("current foreground type:{}", service.getForegroundServiceType());
                        updateServiceType |= service.getForegroundServiceType();
                    }
                }
                ServiceCompat.startForeground(
                        service,
                        id,
                        notification,
                        updateServiceType
                );

                log.trace("startForeground with serviceType:{}", updateServiceType);
            } catch (Exception e) {
                log.warn("startForeground exception:\n", e);
            }
        } else if (manager != null) {
            manager.notify(id, notification);
        }
    }

    /**
     * Copies the ongoing flag, title, text and priority from info. Several configs return null
     * title and text, which leaves those fields empty.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, ConnectionInfo info) {
        // The channel id is info.getChannelId(). On O and later, that channel should first be
        // registered with createNotificationChannel2.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, info.getChannelId());
        builder.setOngoing(info.isOngoing());
        builder.setContentTitle(info.getContentTitle());
        builder.setContentText(info.getContentText());
        builder.setPriority(info.getPriority());
        return builder;
    }

    /**
     * Returns info's channel id after registering the channel on O and later, or null before O.
     * Registering an id that already exists does not create a second channel.
     */
    public static String createNotificationChannel2(final Context context, ConnectionInfo info) {
        String channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = info.getChannelId();
            CharSequence name = info.getChannelName();
            String description = info.getChannelDescription();
            int importance = info.getImportance();
            boolean enableVibration = info.isVibrationEnabled();
            int visibility = info.getLockscreenVisibility();

            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
            notificationChannel.setDescription(description);
            notificationChannel.enableVibration(enableVibration);
            notificationChannel.setLockscreenVisibility(visibility);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            channelId = null;
        }
        return channelId;
    }

    /**
     * All three factories share getPendingIntentFlags. requestCode tells apart otherwise equal
     * intents, and FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
     */
    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, @NonNull Intent intent) {
        int flags = getPendingIntentFlags();
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, @NonNull Intent intent) {
        int flags = getPendingIntentFlags();
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    public static PendingIntent getServicePendingIntent(Context context, int requestCode, @NonNull Intent intent) {
        int flags = getPendingIntentFlags();
        return PendingIntent.getService(context, requestCode, intent, flags);
    }

    /**
     * FLAG_IMMUTABLE exists only from M, so it is added only there; Android 12 and later require
     * an explicit mutability flag.
     */
    private static int getPendingIntentFlags() {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return flags;
    }
}
