/*
 * Reports the result of a scheduled action. ScheduleResultTaskBuilder writes ten fields into one
 * task, and onResult for request id 0 copies them into a ScheduleResultRequest submitted as
 * request id 1. A status-2 reply with INVALID_OR_NOT_ACCESSIBLE or DEVICE_NOT_FOUND calls
 * sleep(2000L) before the superclass runs, and nothing from the reply is kept.
 */
package com.galsario.braravik.task.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.ScheduleResultRequest;
import com.galsario.braravik.json.BraravikScheduleResultParamJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class ScheduleResultTask extends RequestTask {
    private BraravikScheduleResultParamJson.DataObject dataObject;
    private String description;
    /**
     * Boxed, so it stays null when withEnabled is never called; withEnabled takes a primitive and
     * autoboxes it.
     */
    private Boolean enabled;
    /**
     * Primitive, so it is 0 when withMode is not called.
     */
    private int mode;
    private String type;
    private String key;
    /**
     * Boxed and null unless withCount is called.
     */
    private Integer count;
    private String name;
    private String title;
    private String label;

    /**
     * No setter checks its input, and build adds no checks either. Any field left unset reaches
     * the request as null, or as 0 for mode.
     */
    public static class ScheduleResultTaskBuilder {
        private ScheduleResultTask task;

        public ScheduleResultTaskBuilder(BraravikClient context) {
            task = new ScheduleResultTask(context);
        }

        public ScheduleResultTaskBuilder withName(String name) {
            task.name = name;
            return this;
        }

        public ScheduleResultTaskBuilder withTitle(String title) {
            task.title = title;
            return this;
        }

        public ScheduleResultTaskBuilder withLabel(String label) {
            task.label = label;
            return this;
        }

        public ScheduleResultTaskBuilder withCount(Integer count) {
            task.count = count;
            return this;
        }

        /**
         * Returns the same task the setters have been writing into, so a later setter call still
         * changes it.
         */
        public ScheduleResultTask build() {
            return task;
        }

        public ScheduleResultTaskBuilder withDataObject(BraravikScheduleResultParamJson.DataObject dataObject) {
            task.dataObject = dataObject;
            return this;
        }

        public ScheduleResultTaskBuilder withDescription(String description) {
            task.description = description;
            return this;
        }

        public ScheduleResultTaskBuilder withEnabled(boolean enabled) {
            task.enabled = enabled;
            return this;
        }

        public ScheduleResultTaskBuilder withMode(int mode) {
            task.mode = mode;
            return this;
        }

        public ScheduleResultTaskBuilder withType(String type) {
            task.type = type;
            return this;
        }

        public ScheduleResultTaskBuilder withKey(String key) {
            task.key = key;
            return this;
        }
    }

    @Override
    protected boolean onResult(int requestId, BraravikApi api, int status, BraravikResponse response) {
        switch (requestId) {
            case 0:
                // Each field feeds a differently named setter: name becomes the action id, count
                // the action type, title the action kind, type the schedule and mode the result.
                // Likewise description becomes the domain, key the user, enabled the log file flag
                // and label the action log id.
                submitRequest(1, new ScheduleResultRequest.Builder(getContext())
                        .setActionId(name)
                        .setActionType(count)
                        .setActionKind(title)
                        .setSchedule(type)
                        .setResult(mode)
                        .setDomain(description)
                        .setUser(key)
                        .setLogFile(enabled)
                        .setActionLogId(label)
                        .setData(dataObject)
                        .build());
                break;
            case 1:
                if (status == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.INVALID_OR_NOT_ACCESSIBLE:
                        case ResponseCodes.DEVICE_NOT_FOUND:
                            sleep(2000L);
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

    private ScheduleResultTask(BraravikClient context) {
        super(context);
    }
}
