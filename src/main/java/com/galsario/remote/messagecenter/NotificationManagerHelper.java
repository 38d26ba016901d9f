/*
 * Posts one system notification per message and groups them under a single inbox-style summary.
 * activeMessages records what is shown, so the summary's title, lines and count can be rebuilt
 * whenever a message is added or cancelled. Child notifications share summaryId and are told apart
 * by a tag, which is the message key. show() adds to the map before refreshing the summary, and
 * cancel() removes from the map first, so the summary always reflects the map after the change.
 */
package com.galsario.remote.messagecenter;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.resources4.Res;

import com.galsario.remote.AppComponent;
import com.galsario.remote.AppResources;
import com.galsario.remote.MessageCenterActivity;
import com.galsario.remote.service.NotificationUtils;
import com.galsario.remote.service.SmfChannelConfig;
import com.galsario.remote.service.message.Message2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationManagerHelper {
    private final Logger log = LoggerFactory.getLogger("ST-SMF");
    private final String channelId;
    private final Context context;
    private final NotificationManagerCompat notificationManager;
    private final String groupKey = "com.galsario.remote.INBOX";
    /**
     * The untagged summary uses this id. Children also use it with their key as a tag, and Android
     * treats each tag and id pair as a separate notification.
     */
    private final int summaryId = 1;
    /**
     * The map is insertion-ordered, so its last value is the most recently shown message still
     * active. Keys prevent duplicates.
     */
    private final Map<Integer, Message2> activeMessages = new LinkedHashMap<>();
    private NotificationCompat.Builder summaryBuilder;

    public NotificationManagerHelper(Context context, SmfChannelConfig config) {
        this.context = context;
        // The channel is created once, when the helper is constructed; every notification posted
        // here uses it.
        this.channelId = NotificationUtils.createNotificationChannel2(context,config);
        this.notificationManager = NotificationManagerCompat.from(context);
    }

    private NotificationCompat.Style buildSummary(@NonNull Collection<Message2> messages) {
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle()
                .setBigContentTitle(context.getText(AppResources.StringIds.inboxTitle))
                .setSummaryText(context.getString(AppResources.StringIds.inboxCount, messages.size()));
        for (Message2 m : messages) {
            // Adds one line per active message, in the order the messages were shown.
            style.addLine(m.getContent());
        }
        return style;
    }

    /**
     * The key in the data URI makes each message's Intent unequal under Intent.filterEquals.
     * Without it, the PendingIntents that all use request code 0 would collapse into one, and
     * every tap would open the same message.
     */
    public static Uri createMessageUri(Message2 message) {
        return new Uri.Builder()
                .scheme("data")
                .authority("inbox.example")
                .appendQueryParameter("notification", "true")
                .appendQueryParameter("message", String.valueOf(message.getKey()))
                .build();
    }

    /**
     * Built only once and then reused. The count text is refreshed from activeMessages.size() on
     * every call, and callers change the title and style.
     */
    private synchronized NotificationCompat.Builder getSummaryBuilder() {
        if (null == summaryBuilder) {
            summaryBuilder = new NotificationCompat.Builder(context, channelId)
                    .setContentText(context.getString(AppResources.StringIds.inboxCount, activeMessages.size()))
                    .setSmallIcon(Res.Drawable2.notificationIcon)
                    .setGroup(groupKey)
                    .setGroupSummary(true)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        summaryBuilder.setContentText(context.getString(AppResources.StringIds.inboxCount, activeMessages.size()));
        return summaryBuilder;
    }

    public void cancel(Message2 m) {
        log.trace("cancel the message:{}", m.getKey());
        // The message is removed from the map first, so the rebuilt summary and its count exclude
        // it.
        activeMessages.remove(m.getKey());
        notificationManager.cancel(String.valueOf(m.getKey()), summaryId);
        List<Message2> messages = new ArrayList<>(activeMessages.values());
        if (messages.isEmpty()) {
            // With no active messages left, the summary itself is removed.
            notificationManager.cancel(summaryId);
        } else {
            // The newest remaining message provides the summary title; for example, after showing
            // A, B, C and cancelling C, the title becomes B's.
            final Message2 last = messages.get(messages.size() - 1);
            NotificationCompat.Builder builder = getSummaryBuilder();
            builder.setContentTitle(last.getTitle()).setStyle(buildSummary(messages));
            notificationManager.notify(summaryId, builder.build());
        }
    }

    public String getAppIdentifier() {
        final AppComponent component = (AppComponent) context.getApplicationContext();
        // The application context must implement AppComponent; otherwise the cast throws
        // ClassCastException.
        return component.getLoginSession().getAccount().accountId;
    }

    public void show(Message2 m) {
        log.trace("new message:{}", m);
        // Null and already shown keys return early, so a re-delivered message neither alerts again
        // nor changes the summary.
        if (null == m || activeMessages.containsKey(m.getKey())) return;
        activeMessages.put(m.getKey(), m);
        // Create an explicit intent for an Activity in your app
        Bundle data = new Bundle();
        Intent intent = new Intent(context, MessageCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(data);
        // The URI is set as the intent data so each message gets a distinct PendingIntent.
        intent.setData(createMessageUri(m));
        PendingIntent pendingIntent = NotificationUtils.getActivityPendingIntent(context, 0, intent);
        final Notification notify = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(Res.Drawable2.notificationIcon)
                .setContentTitle(m.getTitle())
                .setContentText(m.getContent())
                .setContentIntent(pendingIntent)
                .setGroup(groupKey)
                .build();
        NotificationCompat.Builder builder = getSummaryBuilder();
        List<Message2> messages = new ArrayList<>(activeMessages.values());
        builder.setContentTitle(m.getTitle()).setStyle(buildSummary(messages));
        // The child is posted before the summary, which is then refreshed with the updated count
        // and lines.
        notificationManager.notify(String.valueOf(m.getKey()), summaryId, notify);
        notificationManager.notify(summaryId, builder.build());
    }

    public void cancelAll() {
        log.trace("");
        activeMessages.clear();
        // Only the untagged summary is cancelled directly; the map is cleared so the next show()
        // starts a fresh summary.
        notificationManager.cancel(summaryId);
    }

    public void cancelUnsubscribed(@Nullable Integer category) {
        if (null == category) return;
        // The loop runs over a copy because cancel() removes entries from activeMessages during
        // iteration, which would otherwise throw ConcurrentModificationException.
        List<Message2> messages = new ArrayList<>(activeMessages.values());
        for (Message2 m : messages) {
            // A message is kept if its category shares any bit with the mask; for example,
            // category 0x4 survives mask 0x6 but is cancelled under mask 0x3.
            if ((m.getCategory() & category) == 0) {
                cancel(m);
            }
        }
    }
}
