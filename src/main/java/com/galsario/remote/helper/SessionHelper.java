package com.galsario.remote.helper;

import android.app.Notification;
import android.app.Service;
import android.content.Context;

import com.galsario.remote.service.Channel1Config;
import com.galsario.remote.service.ConnectionInfo;
import com.galsario.remote.service.NotificationUtils;

import resources.AppResourceIds;

/**
 * Keeps SessionService in the foreground, with the session notification, while a session runs,
 * so the system does not stop it when the screen goes to the background.
 */
public class SessionHelper {
    private static final int NOTIFICATION_ID = 2;

    private Context context;
    private Service service;
    private ConnectionInfo channel;

    public void init(Context context, Service service) {
        this.context = context;
        this.service = service;
        channel = new Channel1Config(context);
        NotificationUtils.createNotificationChannel2(context, channel);
    }

    public void onServiceStarted() {
        // nothing to show until a session starts
    }

    public void onServiceStopped() {
        onSessionStopped();
    }

    public void onSessionStarted() {
        Notification notification = NotificationUtils.createNotificationBuilder(context, channel)
                .setSmallIcon(AppResourceIds.Drawable2.notificationIcon)
                .build();
        NotificationUtils.startForegroundNotification(context, service, NOTIFICATION_ID, notification, 0, false);
    }

    public void onSessionStopped() {
        NotificationUtils.cancelNotification(context, service, NOTIFICATION_ID);
    }

    public void release() {
        onSessionStopped();
    }
}
