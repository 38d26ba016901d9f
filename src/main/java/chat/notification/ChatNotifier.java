/*
 * Posts one Android chat notification per server and adds each new message to that server's
 * conversation. notificationBuilders maps a server id to a pair of notification id and
 * MessagingStyle. The first message for a server creates the pair, and later messages reuse it.
 * Because of this, the same notification id is re-posted, and its style keeps every earlier
 * message. clearNotifications cancels the posted notifications and drops the map entries, so the
 * next message starts a fresh conversation under a new id.
 */
package chat.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;

import app.resources4.Res;

import com.galsario.chat.ServerSelectListener;
import com.galsario.remote.MainActivity;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.service.ConnectionInfo;
import com.galsario.remote.service.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatNotifier implements ServerSelectListener {

    private final Context context;
    private final NotificationManagerCompat notificationManager;
    private final Person person;
    /**
     * Entries live until clearNotifications removes them. Tapping a notification auto-cancels it
     * but leaves its entry, so the next message reuses the id and shows the older messages again.
     */
    public final HashMap<String, Pair<Integer, NotificationCompat.MessagingStyle>> notificationBuilders;
    private final String channelId;
    public static final String INTENT_TYPE = "INTENT_TYPE_CHAT_MSG_NOTIFIER";
    /**
     * The counter is static, so ids are unique across all ChatNotifier instances in the process.
     * They start at 1 and grow by one for each new server entry.
     */
    private static int notificationId = 1;

    public ChatNotifier(Context context, ConnectionInfo config) {
        this.context = context;
        this.channelId = NotificationUtils.createNotificationChannel2(context, config);
        this.notificationManager = NotificationManagerCompat.from(context);
        this.notificationBuilders = new HashMap<>();
        // This person is the MessagingStyle's own user. Incoming messages name the server as
        // sender instead.
        this.person = new Person.Builder().setName("Me").build();
    }

    private String getServerName(ServerBean server) {
        return server.getDisplayName();
    }

    @Override
    public void onServerSelected(@NonNull ServerBean server, String content) {
        // The extras carry the server and the INTENT_TYPE marker, so MainActivity can recognise an
        // intent opened from a chat notification.
        Bundle bundle = new Bundle();
        bundle.putSerializable("server", server);
        bundle.putString(INTENT_TYPE, INTENT_TYPE);

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);

        Pair<Integer, NotificationCompat.MessagingStyle> builder = notificationBuilders.get(server.getServerId());
        if (builder == null) {
            NotificationCompat.MessagingStyle chatStyle =
                    new NotificationCompat.MessagingStyle(person).setConversationTitle(server.getDisplayName());
            builder = new Pair<>(notificationId++, chatStyle);
            notificationBuilders.put(server.getServerId(), builder);
        }
        // The notification id also goes to the pending intent helper, so each server's
        // notification gets its own intent rather than sharing one.
        PendingIntent pIntent = NotificationUtils.getActivityPendingIntent(context, builder.first, intent);

        builder.second.addMessage(content, System.currentTimeMillis(),
                new Person.Builder().setName(getServerName(server)).build());

        NotificationCompat.Builder chatNotificationBuilder =
                new NotificationCompat.Builder(this.context, channelId)
                        .setSmallIcon(Res.Drawable2.CHAT_ICON)
                        .setContentTitle(context.getString(Res.Style.CHAT_TITLE))
                        .setAutoCancel(true)
                        .setContentIntent(pIntent)
                        .setStyle(builder.second);

        // Posting with builder.first replaces this server's earlier notification instead of adding
        // a new one.
        notificationManager.notify(builder.first, chatNotificationBuilder.build());
    }


    /**
     * When isAll is true, every entry is cancelled and removed and key is ignored. Otherwise, only
     * the entry whose server id equals key is handled, and the loop stops at it. An unknown key
     * does nothing.
     */
    public void clearNotifications(boolean isAll, String key) {
        // Iterate over a copy because entries are removed inside the loop
        for (String name : new ArrayList<>(notificationBuilders.keySet())) {
            if (isAll) {
                Pair<Integer, NotificationCompat.MessagingStyle> builder = notificationBuilders.get(name);
                if (builder != null) {
                    notificationManager.cancel(builder.first);
                    notificationBuilders.remove(name);
                }
            } else if (name.equals(key)) {
                Pair builder = notificationBuilders.get(name);
                if (builder != null) {
                    notificationManager.cancel((Integer) builder.first);
                    notificationBuilders.remove(name);
                }
                break;
            }
        }
    }
}
