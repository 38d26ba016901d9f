/*
 * Builds an unauthenticated request to confirm_schedule whose reply is read as BraravikActionJson.
 * The constructor is private, so callers go through Builder. Builder adds the device UUID query
 * parameter first, then the action ID and timestamp in the order the setters are called.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikActionJson;

import java.lang.reflect.Type;

public class ConfirmScheduleRequest extends BraravikApi {

    @Override
    public int getApiCode() {
        return 69;
    }

    @Override
    public Type getResponseType() {
        return BraravikActionJson.class;
    }

    @Override
    public String getEndpointName() {
        return "confirm_schedule";
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    private ConfirmScheduleRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setPath("confirm_schedule");
    }

    public static class Builder {
        /**
         * Each Builder holds one request object, and every build call returns this same instance,
         * so setters called after build still change it.
         */
        private ConfirmScheduleRequest request;

        public Builder(BraravikClient braravikClient) {
            request = new ConfirmScheduleRequest(braravikClient);
            request.addQueryParam("dev_uuid", braravikClient.getDeviceUuid());
        }

        public ConfirmScheduleRequest.Builder setActionId(String actionId) {
            request.addQueryParam("action_id", actionId);
            return this;
        }

        public ConfirmScheduleRequest.Builder setTimestamp(String timestamp) {
            request.addQueryParam("timestamp", timestamp);
            return this;
        }

        public ConfirmScheduleRequest build() {
            return request;
        }
    }
}
