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
    public int getType() {
        return 0;
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public int getPort() {
        return 0;
    }

    @Override
    public String getHost() {
        return null;
    }

    @Override
    public CharSequence getLabel() {
        return context.getString(MessagingResources.Strings.channelName);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getUser() {
        return CHANNEL_ID;
    }

    @Override
    public int getMode() {
        // NotificationManager.IMPORTANCE_HIGH, as ClientNotifier creates this channel.
        return 4;
    }

    @Override
    public String getToken() {
        return context.getString(MessagingResources.Strings.channelDescription);
    }
}
