/*
 * This is the heartbeat reply, holding one intervals block and a list of BraravikNotificationJson
 * entries. Both are null rather than empty when their keys are absent.
 */
package com.galsario.braravik.json;

import java.util.List;

public class BraravikHeartbeatJson {
    private BraravikIntervalsJson intervals;
    private List<BraravikNotificationJson> notifications;

    public BraravikIntervalsJson getIntervals() {
        return intervals;
    }

    public List<BraravikNotificationJson> getNotifications() {
        return notifications;
    }

    /**
     * This is a non-static inner class. Each interval is a boxed Integer, so an absent key gives
     * null, and callers need their own fallback before unboxing.
     */
    public class BraravikIntervalsJson {
        private Integer default_interval;
        private Integer relay_interval;
        private Integer session_interval;

        public Integer getDefaultInterval() {
            return default_interval;
        }

        public Integer getRelayInterval() {
            return relay_interval;
        }

        public Integer getSessionInterval() {
            return session_interval;
        }
    }
}
