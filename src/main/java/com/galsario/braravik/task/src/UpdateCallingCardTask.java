/*
 * Sends a calling card request built from a user and device pair plus a title, two names and a
 * priority, and keeps the card data returned. Builder is the only way to create the task: its
 * constructor takes the required title, the setters fill optional fields and build returns the
 * same instance. Step 0 submits the request under step 1. Step 1 stores the reply for status 2
 * with SUCCESS, after which the superclass handler runs.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.CreateCallingCardRequest;
import com.galsario.braravik.json.BraravikCallingCardJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class UpdateCallingCardTask extends RequestTask {
    private final String sessionKey;
    private final String deviceUuid;

    private String title;
    private String firstName;
    /**
     * Stays 0 if setPriority is never called, and both names stay null unless their setters run.
     */
    private int priority;
    private String lastName;

    private BraravikCallingCardJson callingCardJson;

    public static class Builder {
        private UpdateCallingCardTask task;

        public Builder(BraravikClient client, String userId, String deviceId, String title) {
            task = new UpdateCallingCardTask(client, userId, deviceId);
            task.title = title;
        }

        public UpdateCallingCardTask build() {
            return task;
        }

        /**
         * Setters return the builder so calls can be chained. They write straight into the task,
         * so calling one after build still changes the task already returned.
         */
        public Builder setFirstName(String name) {
            task.firstName = name;
            return this;
        }

        public Builder setLastName(String name) {
            task.lastName = name;
            return this;
        }

        public Builder setPriority(int priority) {
            task.priority = priority;
            return this;
        }
    }

    public BraravikCallingCardJson getCallingCardJson() {
        return callingCardJson;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                // title goes to setName, firstName to setApplicationName, priority to setStatus
                // and lastName to setDefaultAssigneeId.
                submitRequest(1, new CreateCallingCardRequest.CreateCallingCardBuilder(getContext(),
                        sessionKey, deviceUuid)
                        .setName(title)
                        .setApplicationName(firstName)
                        .setStatus(priority)
                        .setDefaultAssigneeId(lastName)
                        .build());
                break;
            case 1:
                if (statusCode == 2 && (response.getResult() == ResponseCodes.SUCCESS)) {
                    callingCardJson = (BraravikCallingCardJson) response.getData();
                    break;
                }
                break;
        }
        return super.onResult(step, request, statusCode, response);
    }

    private UpdateCallingCardTask(BraravikClient client, String userId, String deviceId) {
        super(client);
        sessionKey = userId;
        deviceUuid = deviceId;
    }
}
