/*
 * Shows or removes one ongoing notification that tracks remote sessions, either as a foreground
 * notification on a bound Service or through NotificationManager when no service is set. create
 * must run first: it registers three channels on API 26 and above, builds the pending intents for
 * each session screen, and prepares the two notification builders. The status methods then reduce
 * to updateNotification, which picks the minimized builder, the resumed builder with a content
 * intent chosen by session type, or no notification at all. release cancels everything and drops
 * the manager.
 */
package com.galsario.remote.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import messaging.MessagingResources;
import resources.AppResourceIds;

import com.galsario.remote.AppResources;
import com.galsario.remote.ChatActivity;
import com.galsario.remote.CmptV2Activity;
import com.galsario.remote.FileTransfer2Activity;
import com.galsario.remote.MainActivity;
import com.galsario.remote.SessionActivity;
import com.galsario.remote.session.SessionSingleActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class ClientNotifier {
    /**
     * Public so that notifications posted elsewhere can use the channels this class registers in
     * create.
     */
    public static final String CHANNEL_ID_SMF = "CH-SMF";
    public static final String CHANNEL_ID_MESSAGE = "CH-MSG";
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private NotificationManager  notificationManager;

    /**
     * One ID is shared by every state, so each update replaces the previous notification rather
     * than adding another.
     */
    private static final int    NOTIFICATION_ID         = 1;
    private static final String CHANNEL_ID_DEFAULT      = "CH1";

    /**
     * Both builders stay null until create runs; before that, updateNotification finds nothing to
     * build and cancels instead.
     */
    private NotificationCompat.Builder minimizedBuilder;
    private NotificationCompat.Builder resumeBuilder;

    private PendingIntent desktopIntent;
    private PendingIntent cmptIntent;
    private PendingIntent cmpt2Intent;
    private PendingIntent fileTransferIntent;
    private PendingIntent chatIntent;

    /**
     * When set, notifications go through startForeground and stopForeground instead of the
     * manager.
     */
    private Service service;

    /**
     * A resumed session wins over a minimized one: the minimized notification is built first and
     * then replaced if the resumed branch matches. For example, (true, true, 3) ends with the
     * resumed builder pointing at fileTransferIntent. A type outside 0, 2, 3, 4 and 10 leaves
     * whatever the minimized branch produced, and with nothing built the notification is
     * cancelled.
     */
    private void updateNotification(final boolean isResumed, final boolean isMinimized, @Nullable Integer resumeSessionType) {
        Notification notification = null;

        if(isMinimized && minimizedBuilder!=null) {
            notification = minimizedBuilder.build();
        }

        if( isResumed && resumeBuilder!=null && resumeSessionType!=null ) {
            switch (resumeSessionType) {
                case 0:
                    logger.trace("setContentIntent --> Desktop");
                    // setContentIntent changes the shared resumeBuilder, so the chosen intent
                    // stays on it for later builds too.
                    notification = resumeBuilder.setContentIntent(desktopIntent).build();
                    break;
                case 2:
                    logger.trace("setContentIntent --> Chat");
                    notification = resumeBuilder.setContentIntent(chatIntent).build();
                    break;
                case 3:
                    logger.trace("setContentIntent --> FileTransfer");
                    notification = resumeBuilder.setContentIntent(fileTransferIntent).build();
                    break;
                case 4:
                    logger.trace("setContentIntent --> Cmpt");
                    notification = resumeBuilder.setContentIntent(cmptIntent).build();
                    break;
                case 10:
                    logger.trace("setContentIntent --> Cmpt2");
                    notification = resumeBuilder.setContentIntent(cmpt2Intent).build();
                    break;
                default:
                    break;
            }
        }

        if( notification!=null ) {
            showNotification(NOTIFICATION_ID, notification);
        } else {
            cancelNotification(NOTIFICATION_ID);
        }

        return;
    }

    @SuppressWarnings("deprecation")
    private void showNotification(int nid, Notification notification) {
        if (service != null) {
            service.startForeground(nid, notification);
        } else if (notificationManager != null) {
            notificationManager.notify(nid, notification);
        }
    }

    @SuppressWarnings("all")
    protected void cancelNotification(int nid) {
        if (service != null) {
            try {
                service.stopForeground(true);
            } catch (Exception e) {
                logger.warn("ClientNotifier cancel exception:\n", e);
            }
        } else if (notificationManager != null) {
            notificationManager.cancel(nid);
        }
    }

    @SuppressWarnings("all")
    protected void cancelAllNotifications() {
        if (service != null) {
            try {
                service.stopForeground(true);
            } catch (Exception e) {
                logger.warn("ClientNotifier cancel exception:\n", e);
            }
        } else if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * clearStatus and resetStatus end in the same call, which removes the notification because
     * neither flag is set.
     */
    void clearStatus() {
        updateNotification(false, false, null);
    }

    void resetStatus() {
        updateNotification(false, false, null);
    }

    /**
     * Both minimized entry points show the minimized notification, whose content intent opens
     * MainActivity.
     */
    void onMinimizedSessions() {
        updateNotification(false, true, null);
    }

    void onMinimizedSessionsChanged( ) {
        updateNotification(false, true, null);
    }

    void showResumedSession(Integer resumeSessionType) {
        updateNotification(true, false, resumeSessionType);
    }

    /**
     * The counts pick the flags. For example (2, 1, 3) gives resumed true and minimized true, so
     * the file-transfer intent is used, while (2, 0, 3) gives only the minimized notification and
     * (0, 0, 3) cancels it.
     */
    void updateSessionStatus(
            final int minimizedSessionCnt,
            final int resumeSessionCnt,
            final Integer resumeSessionType) {
        if( resumeSessionCnt > 0 ) {
            updateNotification(true, minimizedSessionCnt > 0, resumeSessionType);
        } else if( minimizedSessionCnt > 0 ) {
            updateNotification(false, true, resumeSessionType);
        } else {
            updateNotification(false, false, resumeSessionType);
        }
    }

    /**
     * Keeps the service and looks up the system manager, then creates channels, pending intents
     * and builders; it must run before any status method for a notification to appear.
     */
    public void create(Context context, Service service) {
        this.service = service;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName;

            NotificationHelper.prepare();
            channelName = context.getResources().getString(AppResources.StringIds.defaultChannelName);
            // The default channel backs both builders below, so this channel's importance applies
            // to the session notification.
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID_DEFAULT,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(context.getResources().getString(AppResources.StringIds.defaultChannelDescription));
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationHelper.prepare();
            channelName = context.getResources().getString(MessagingResources.Strings.channelName);
            // Registered at high importance, in contrast to the other two channels.
            notificationChannel = new NotificationChannel(
                    CHANNEL_ID_MESSAGE,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(context.getResources().getString(MessagingResources.Strings.channelDescription));
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationHelper.prepare();
            channelName = context.getResources().getString(AppResources.StringIds.smfChannelName);
            notificationChannel = new NotificationChannel(CHANNEL_ID_SMF, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(context.getResources().getString(AppResources.StringIds.smfChannelDescription));
            notificationManager.createNotificationChannel(notificationChannel);
        }

        PendingIntent pendingIntent;

        // Opens MainActivity; it is used only as the minimized notification's content intent.
        Intent intent = new Intent(context, MainActivity.class).setAction(Intent.ACTION_VIEW);
        pendingIntent = NotificationUtils.getActivityPendingIntent(context, 0, intent);
        // Request code 0 is passed for every activity pending intent; they differ only by target
        // activity.
        desktopIntent = NotificationUtils.getActivityPendingIntent(context, 0, (new Intent(context, SessionSingleActivity.class)).setAction(Intent.ACTION_VIEW));
        NotificationUtils.getServicePendingIntent(context, 0, new Intent(context, ClientService.class).setAction(Intent.ACTION_DELETE));

        fileTransferIntent  = NotificationUtils.getActivityPendingIntent(context, 0, (new Intent(context, FileTransfer2Activity.class).setAction(Intent.ACTION_VIEW)));
        chatIntent          = NotificationUtils.getActivityPendingIntent(context, 0, (new Intent(context, ChatActivity.class).setAction(Intent.ACTION_VIEW)));
        cmptIntent          = NotificationUtils.getActivityPendingIntent(context, 0, (new Intent(context, SessionActivity.class).setAction(Intent.ACTION_VIEW)));
        cmpt2Intent         = NotificationUtils.getActivityPendingIntent(context, 0, (new Intent(context, CmptV2Activity.class).setAction(Intent.ACTION_VIEW)));

        // Gets no content intent here; updateNotification sets one per session type before each
        // build.
        resumeBuilder = new NotificationCompat.Builder(context, CHANNEL_ID_DEFAULT);
        resumeBuilder.setOngoing(true);
        resumeBuilder.setContentTitle(context.getString(AppResources.StringIds.notificationTitle));
        resumeBuilder.setContentText(context.getString(AppResourceIds.Style.notificationText));
        resumeBuilder.setSmallIcon(AppResourceIds.Drawable2.notificationIcon);
        resumeBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        minimizedBuilder = new NotificationCompat.Builder(context, CHANNEL_ID_DEFAULT);
        minimizedBuilder.setContentIntent(pendingIntent);
        minimizedBuilder.setOngoing(true);
        minimizedBuilder.setContentTitle(context.getString(AppResources.StringIds.notificationTitle));
        minimizedBuilder.setContentText(context.getString(AppResourceIds.Style.notificationText));
        minimizedBuilder.setSmallIcon(AppResourceIds.Drawable2.notificationIcon);
        minimizedBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
    }

    /**
     * Only the manager path is cleared; a service kept in the service field is not stopped here,
     * and once the manager is null the non-service branches of show and cancel do nothing.
     */
    public void release() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
            notificationManager = null;
        }
    }

    /**
     * Setting null sends later updates back through the manager, as long as release has not
     * cleared it.
     */
    public void setService(Service service) {
        this.service = service;
    }
}
