/*
 * Shows the USB daemon's state as one notification with a fixed ID on a channel built from
 * UsbChannelInfo. The constructor creates the channel and the compat manager, and the notification
 * builder is built lazily once and then reused. onState sets the text for the new state and posts
 * it, or, for STARTED when onServiceBound has supplied a Service, makes that service foreground
 * with the notification. Security exceptions from posting are logged rather than thrown.
 */
package com.galsario.remote.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

import resources.AppResourceIds;

import com.galsario.remote.AppResources;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.usb.service.DaemonService;
import com.galsario.usb.service.ServiceCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbDaemonNotifier implements ServiceCallback {
    private final Logger logger  = LoggerFactory.getLogger("ST-USB-Daemon");
    private final Context context;

    /**
     * Every state reuses this ID, so each update replaces the previous USB notification.
     */
    public static final int NOTIFICATION_ID = 11;

    private String        channelId;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;

    private Service service;

    public UsbDaemonNotifier(Context context) {
        this.context = context;
        // The channel is created in the constructor, so it exists before the first onState posts
        // to it.
        channelId = NotificationUtils.createNotificationChannel2(this.context, new UsbChannelInfo(this.context));
        notificationManager = NotificationManagerCompat.from(this.context);
    }

    /**
     * Built on first use and then shared, so each state only sets its own content text on the same
     * builder before building.
     */
    private NotificationCompat.Builder getBuilder() {
        if (notificationBuilder == null) {
            // Tapping the notification opens SessionSingleActivity with a VIEW action.
            PendingIntent pendingIntent = NotificationUtils.getActivityPendingIntent(
                    context,
                    0,
                    new Intent(context, SessionSingleActivity.class)
                            .setAction("android.intent.action.VIEW"));
            notificationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(AppResourceIds.Drawable2.notificationIcon)
                    .setContentTitle(context.getString(AppResources.StringIds.notificationTitle))
                    .setContentIntent(pendingIntent);
        }
        return notificationBuilder;
    }

    @Override
    public void onState(DaemonService.DaemonState state) {
        logger.trace("state:{}", state);
        Notification notification = null;
        try {
            switch (state) {
                case STARTED:
                    notification = getBuilder()
                            .setContentText(context.getString(AppResources.StringIds.usbDaemonStarted))
                            .build();
                    // Only STARTED checks for a bound service; ERROR and the idle text always go
                    // through the manager, even when a service is set.
                    if (service != null) {
                        try {
                            // Before Android Q no foreground service type is passed, so 0 is used
                            // there.
                            int serviceType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                                    ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK : 0;
                            ServiceCompat.startForeground(service,
                                    NOTIFICATION_ID,
                                    notification,
                                    serviceType);
                            logger.trace("startForeground with serviceType:{}", serviceType);
                        } catch (Exception e) {
                            logger.warn("startForeground exception:\n", e);
                        }
                    } else {
                        notificationManager.notify(NOTIFICATION_ID, notification);
                    }
                    break;
                case ERROR:
                    notification = getBuilder()
                            .setContentText(context.getString(AppResources.StringIds.usbDaemonError))
                            .build();
                    notificationManager.notify(NOTIFICATION_ID, notification);
                    break;
                // Any state other than STARTED or ERROR shows the idle text.
                default:
                    notification = getBuilder()
                            .setContentText(context.getString(AppResources.StringIds.usbDaemonIdle))
                            .build();
                    notificationManager.notify(NOTIFICATION_ID, notification);
                    break;
            }
        } catch (SecurityException e) {
            logger.error("SecurityException notifying exception:\n", e);
        }
    }

    @Override
    public void onServiceBound(Service service) {
        this.service = service;
    }

    /**
     * Fixed channel settings passed to the channel creation in the constructor; only the name and
     * description are read from resources.
     */
    private static class UsbChannelInfo implements ConnectionInfo {

        private static final String CHANNEL_ID = "CH-USB";

        private final Context context;

        public UsbChannelInfo(Context context) {
            this.context = context;
        }

        @Override
        public int getLockscreenVisibility() {
            return 0;
        }

        @Override
        public boolean isOngoing() {
            return false;
        }

        /**
         * Content text and title are null, so the shown text comes only from the builder in
         * onState.
         */
        @Override
        public String getContentText() {
            return null;
        }

        @Override
        public CharSequence getChannelName() {
            return context.getResources().getString(AppResources.StringIds.usbChannelLabel);
        }

        @Override
        public boolean isVibrationEnabled() {
            return false;
        }

        @Override
        public String getChannelId() {
            return CHANNEL_ID;
        }

        @Override
        public int getImportance() {
            return 1;
        }

        @Override
        public String getChannelDescription() {
            return context.getResources().getString(AppResources.StringIds.usbChannelSummary);
        }

        @Override
        public String getContentTitle() {
            return null;
        }

        @Override
        public int getPriority() {
            return 3;
        }
    }
}
