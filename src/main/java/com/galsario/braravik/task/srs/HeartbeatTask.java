/*
 * Sends a heartbeat carrying uptime, token, start time and idle interval. The onResult call for
 * request id 0 submits a HeartbeatRequest as request id 1, and a status-2 SUCCESS reply is kept as
 * the BraravikHeartbeatJson from getHeartbeatJson. The constructor fills uptime from the OS
 * uptime, and HeartbeatTaskBuilder can override it and set the other fields before request 0 is
 * handled.
 */
package com.galsario.braravik.task.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.HeartbeatRequest;
import com.galsario.braravik.json.BraravikHeartbeatJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class HeartbeatTask extends RequestTask {
    private String token;
    private BraravikHeartbeatJson heartbeatJson;
    /**
     * Sent as the idle time. Like the other boxed fields, it stays null unless the builder sets
     * it.
     */
    private Long interval;
    private Long uptime;
    private Long startTime;

    public BraravikHeartbeatJson getHeartbeatJson() {
        return heartbeatJson;
    }

    /**
     * Setters write into the single task made in the builder's constructor, so withUptime replaces
     * the value computed there.
     */
    public static class HeartbeatTaskBuilder {
        HeartbeatTask task;

        public HeartbeatTaskBuilder(BraravikClient context) {
            task = new HeartbeatTask(context);
        }

        public HeartbeatTaskBuilder withToken(String token) {
            task.token = token;
            return this;
        }

        public HeartbeatTaskBuilder withStartTime(Long startTime) {
            task.startTime = startTime;
            return this;
        }

        public HeartbeatTaskBuilder withUptime(Long uptime) {
            task.uptime = uptime;
            return this;
        }

        public HeartbeatTaskBuilder withInterval(Long interval) {
            task.interval = interval;
            return this;
        }

        public HeartbeatTask build() {
            return task;
        }
    }

    @Override
    protected boolean onResult(int requestId, BraravikApi api, int status, BraravikResponse response) {
        switch (requestId) {
            case 0:
                // uptime goes to the builder constructor, while token, startTime and interval feed
                // the sub uuid, sub uuid time and idle time setters.
                submitRequest(1, new HeartbeatRequest.Builder(getContext(), uptime)
                        .setSubUuid(token)
                        .setSubUuidTime(startTime)
                        .setIdleTime(interval)
                        .build()
                );
                break;
            case 1:
                if (status == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            heartbeatJson = (BraravikHeartbeatJson) response.getData();
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        return super.onResult(requestId, api, status, response);
    }

    public HeartbeatTask(BraravikClient context) {
        super(context);
        // The value is in milliseconds, and the integer division below drops the remainder. For
        // example, 125900 and a client timestamp of 900 give (125900 - 900) / 1000 = 125.
        long osTimestamp = com.galsario.braravik.OsInfoHolder.getInstance().getOsInfo().getUptimeMillis();
        // seconds since the client timestamp
        uptime = (osTimestamp - context.getTimestamp()) / 1000L;
    }
}
