/*
 * Holds the notification list shown to the user as live data, seeded once from NotificationCache
 * when built and shrunk by removeNotification.
 */
package com.galsario.remote;

import android.app.Application;

import androidx.annotation.MainThread;

import com.galsario.braravik.json.BraravikNotificationJson;

import java.util.List;

public class NotificationViewModel extends androidx.lifecycle.AndroidViewModel {

    private final androidx.lifecycle.MutableLiveData<List<BraravikNotificationJson>> notifications = new androidx.lifecycle.MutableLiveData<>();

    @MainThread
    public NotificationViewModel(Application application) {
        super(application);
        // The value stays null when the cache returns null or an empty list.
        List<BraravikNotificationJson> appActiveNotifications = NotificationCache.getDisplayNotifications(false);
        if (appActiveNotifications != null && appActiveNotifications.size() > 0) {
            notifications.setValue(appActiveNotifications);
        }
    }

    public androidx.lifecycle.LiveData<List<BraravikNotificationJson>> getNotifications() {
        return notifications;
    }

    @MainThread
    public void removeNotification(BraravikNotificationJson notification) {
        // Removes from the same list instance and sets it again so observers are notified; a null
        // or empty list is left alone.
        List<BraravikNotificationJson> old = notifications.getValue();
        if (old != null && old.size() > 0) {
            old.remove(notification);
            notifications.setValue(old);
        }
    }
}
