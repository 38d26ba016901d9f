/*
 * Builds a GET request for notifications. Its private constructor makes the nested Builder the
 * only way to create one, and the Builder always adds dev_uuid and may add msg_version.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikNotifiesJson;

import java.lang.reflect.Type;

public class GetNotificationApi extends BraravikApi {
    @Override
    public int getApiCode() {
        return 114;
    }

    @Override
    public Type getResponseType() {
        return BraravikNotifiesJson.class;
    }

    @Override
    public String getEndpointName() {
        return "get_notification";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.GET;
    }


    /**
     * The path is "notification", while getEndpointName reports "get_notification".
     */
    private GetNotificationApi(BraravikClient client) {
        super(client);
        setPath("notification");
    }

    /**
     * The Builder wraps one request instance from its constructor onward, so build returns that
     * same object every time, and any setter called after build still changes it.
     */
    public static class Builder {
        private GetNotificationApi api;

        public Builder(BraravikClient client) {
            api = new GetNotificationApi(client);
            // dev_uuid is added before any optional setter runs, so it always comes first among
            // the query parameters.
            api.addQueryParam("dev_uuid", client.getDeviceUuid());
        }

        public GetNotificationApi build() {
            return api;
        }

        /**
         * The value is passed on without a check, and calling this twice passes msg_version to
         * addQueryParam twice.
         */
        public Builder setMsgVersion(String msgVersion) {
            api.addQueryParam("msg_version", msgVersion);
            return this;
        }
    }
}
