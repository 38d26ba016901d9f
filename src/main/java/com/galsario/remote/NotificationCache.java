/*
 * Process-wide static cache of notification JSON objects, with a pinned notification that
 * overrides the list whenever set. The query methods skip null and expired entries, judging expiry
 * by parsing each item's until text as a GMT timestamp. getDisplayNotifications picks what one
 * page shows: every live system item on the push page, or at most the newest other item plus the
 * special-id item on the other page.
 */
package com.galsario.remote;

import androidx.annotation.VisibleForTesting;

import androidx.annotation.NonNull;

import com.galsario.braravik.json.BraravikNotificationJson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NotificationCache {
    public static final int SPECIAL_NOTIFICATION_ID = 3360;

    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");
    private static BraravikNotificationJson pinnedNotification = null;
    /**
     * setNotifications copies into this list and getNotifications returns it directly, so sorting
     * the result reorders the cache itself.
     */
    private static List<BraravikNotificationJson> notifications = new ArrayList<>();

    public static void clear() {
        pinnedNotification = null;
        notifications.clear();
    }

    public static List<BraravikNotificationJson> getNotifications() {
        // A pinned notification hides the stored list entirely, returned as a one-element list.
        if (pinnedNotification != null) {
            return Arrays.asList(pinnedNotification);
        }
        if (!notifications.isEmpty()) {
            return notifications;
        }
        return null;
    }

    public static List<BraravikNotificationJson> getDisplayNotifications(boolean isPushPage){
        // Returns null early when no live item of the requested kind exists.
        if (!hasKind(isPushPage)) {
            return null;
        }
        List<BraravikNotificationJson> tmpList = NotificationCache.getNotifications();
        if (tmpList == null || tmpList.size() == 0) {
            return null;
        }

        // Sorts in place by id, highest first: ids 5, 9, 7 become 9, 7, 5.
        Collections.sort(tmpList, new IdComparator());
        // get latestNewBraravikNotificationJson and latest SPECIAL_NOTIFICATION_ID message
        List<BraravikNotificationJson>  resultList = new ArrayList<>();
        if (isPushPage) {
            for (BraravikNotificationJson item : tmpList) {
                if (item == null || isJsonExpired(item)) {
                    continue;
                }
                if (item.getKind().equals("system")) {
                    resultList.add(item);
                }
            }
        } else {
            List<BraravikNotificationJson> showInNotePageMsgList = new ArrayList<>();
            BraravikNotificationJson specialNotification = null;
            for (BraravikNotificationJson item : tmpList) {
                if (item == null || isJsonExpired(item)) {
                    continue;
                }
                if (!item.getKind().equals("system")) {
                    // The special id is held out of the ordinary list; if several items share it,
                    // the last one met wins.
                    if (item.getId() == SPECIAL_NOTIFICATION_ID) {
                        specialNotification = item;
                        continue;
                    }
                    showInNotePageMsgList.add(item);
                }
            }
            if (showInNotePageMsgList.size() > 0) {
                // Only the first ordinary item, which has the highest id, is shown, followed by
                // the special item, so this page gets at most two.
                resultList.add(showInNotePageMsgList.get(0));
            }
            if (specialNotification != null) {
                resultList.add(specialNotification);
            }
        }
        return resultList;
    }

    public static class IdComparator implements Comparator<BraravikNotificationJson> {
        @Override
        public int compare(BraravikNotificationJson n1, BraravikNotificationJson n2) {
            int id1 = n1.getId();
            int id2 = n2.getId();
            // Compares instead of subtracting, so extreme ids cannot overflow; the result is
            // descending order.
            if(id2 < id1){
                return -1;
            }else if(id2 > id1){
                return 1;
            }
            return 0;
        }
    }

    public static boolean isJsonExpired(@NonNull BraravikNotificationJson json) {
        String dueDate = json.getUntil();
        // A fresh formatter is made per call, and the due text is read at zero offset from GMT.
        SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        originalDate.setTimeZone(TimeZone.getTimeZone("GMT-0"));
        Date currentDate = new Date();
        Date newDueDate = null;
        try {
            // Any parse failure, caught by either handler, leaves newDueDate null, and the item
            // then counts as not expired.
            newDueDate = originalDate.parse(dueDate);
        } catch (ParseException e) {
            logger.error("ParseException:\n" , e);
        } catch (Exception e) {
            logger.error("Exception:\n" , e);
        }
        return isExpired(currentDate,  newDueDate);
    }

    @VisibleForTesting
    public static boolean isExpired(Date now, Date dueDate) {
        // Expired only when now is strictly later: equal times are not expired, and a null on
        // either side gives false.
        return (now != null && dueDate != null) && (now.compareTo(dueDate) > 0);
    }

    public static boolean hasNotifications() {
        // Counts expired and null entries too, unlike hasActiveNotification.
        return pinnedNotification != null || !notifications.isEmpty();
    }

    public static boolean hasActiveNotification() {
        List<BraravikNotificationJson> tmpList = getNotifications();
        if (tmpList != null) {
            for (BraravikNotificationJson item : tmpList) {
                if (item == null || isJsonExpired(item)) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    public static boolean hasKind(boolean systemKind) {
        List<BraravikNotificationJson> tmpList = getNotifications();
        if (tmpList != null) {
            for (BraravikNotificationJson item : tmpList) {
                if (item == null || isJsonExpired(item)) {
                    continue;
                }
                // true matches items whose kind is "system"; false matches every other kind.
                if (systemKind == item.getKind().equals("system")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setPinnedNotification(BraravikNotificationJson pinnedNotification) {
        // Null is ignored, so only clear() removes a pin.
        if (pinnedNotification == null ) {
            return;
        }
        NotificationCache.pinnedNotification = pinnedNotification;
    }

    public static void setNotifications(List<BraravikNotificationJson> notifications) {
        // Contents are copied, so later changes to the caller's list don't reach the cache; null
        // just empties it.
        NotificationCache.notifications.clear();
        if (notifications != null) {
            NotificationCache.notifications.addAll(notifications);
        }
    }
}
