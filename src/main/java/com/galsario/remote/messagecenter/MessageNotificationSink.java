/*
 * Turns message-service callbacks into system notifications through NotificationManagerHelper. New
 * messages are shown, and flagged ones are also sent to tracking. An empty result clears
 * everything, and updated messages have their notifications removed.
 */
package com.galsario.remote.messagecenter;

import androidx.annotation.Nullable;

import com.galsario.remote.service.MessageCallback;
import com.galsario.remote.service.message.Message2;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.utils.PreferenceUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageNotificationSink implements MessageCallback {
    private final Logger log = LoggerFactory.getLogger("ST-SMF");
    private final NotificationManagerHelper notifier;

    public MessageNotificationSink(NotificationManagerHelper notifier) {
        this.notifier = notifier;
    }

    private void reportMessage(Message2 message) {
        // The tracking user id is derived from the logged-in account id through
        // PreferenceUtils.toUid.
        TrackingHelper.report(TrackingEntryFactory.createMessageEntry(message).setUserId(PreferenceUtils.toUid(notifier.getAppIdentifier())));
    }

    @Override
    public void onLoaded(List<Message2> newMessages, @Nullable Integer subscribeMask) {
        // Stale categories are pruned before the new messages are posted, so the summary count
        // never includes notifications that are about to be dropped.
        if (subscribeMask != null) {
            notifier.cancelUnsubscribed(subscribeMask);
        }
        for (Message2 m : newMessages) {
            notifier.show(m);
            // Only messages that report isKibanaTracking are sent to tracking; every message is
            // shown regardless.
            if (m.isKibanaTracking()) {
                reportMessage(m);
            }
        }
    }

    @Override
    public void onEmpty() {
        notifier.cancelAll();
    }

    @Override
    public void onUpdated(List<Message2> messages) {
        for (Message2 m : messages) {
            notifier.cancel(m);
        }
    }
}
