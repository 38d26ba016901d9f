package chatstate;

import android.content.Context;

import com.galsario.remote.service.ConnectionInfo;

import messaging.MessagingResources;

/**
 * Settings of the chat message channel, read by NotificationUtils.createNotificationChannel2: the
 * same high-importance CH-MSG channel that ClientNotifier creates for messages.
 */
public class ChatStateProvider implements ConnectionInfo {
    private static final String CHANNEL_ID = "CH-MSG";

    private final Context context;

    public ChatStateProvider(Context context) {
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

    @Override
    public String getContentTitle() {
        return null;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getContentText() {
        return null;
    }

    @Override
    public CharSequence getChannelName() {
        return context.getString(MessagingResources.Strings.channelName);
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
        // NotificationManager.IMPORTANCE_HIGH, as ClientNotifier creates this channel.
        return 4;
    }

    @Override
    public String getChannelDescription() {
        return context.getString(MessagingResources.Strings.channelDescription);
    }
}
