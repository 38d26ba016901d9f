/*
 * Builds a PUT heartbeat whose path ends in the client's device UUID and whose reply is read as
 * BraravikHeartbeatJson. Builder takes the uptime up front. It adds each optional value as a form
 * parameter only when the value is present, so a missing value is left out rather than sent empty.
 */
package com.galsario.braravik.api.srs;

import app.util.UrlUtils;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.json.BraravikHeartbeatJson;

import java.lang.reflect.Type;

public class HeartbeatRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 3;
    }

    @Override
    public Type getResponseType() {
        return BraravikHeartbeatJson.class;
    }

    @Override
    public String getEndpointName() {
        return "heartbeat";
    }

    @Override
    public BraravikHttpRequest.BraravikHttpMethod getHttpMethod() {
        return BraravikHttpRequest.BraravikHttpMethod.PUT;
    }

    private HeartbeatRequest(BraravikClient braravikClient) {
        super(braravikClient);
        // The UUID is read once, when the request is constructed, and appended as is; a null UUID
        // would make the path end in "null".
        setPath("servers/heartbeat/" + braravikClient.getDeviceUuid());
    }

    public static class Builder {
        private HeartbeatRequest request;

        public Builder(BraravikClient braravikClient, Long uptime) {
            request = new HeartbeatRequest(braravikClient);
            // Numbers go out in decimal; uptime 3600 is sent as "3600", and a zero is still sent
            // because only null is skipped.
            if (uptime != null) {
                request.addFormParam("uptime", String.valueOf(uptime));
            }
        }

        public HeartbeatRequest build() {
            return request;
        }

        public Builder setIdleTime(Long idleTime) {
            if (idleTime != null) {
                request.addFormParam("idle_time", String.valueOf(idleTime));
            }
            return this;
        }

        public Builder setSubUuid(String subUuid) {
            if (!UrlUtils.isEmpty(subUuid)) {
                request.addFormParam("sub_uuid", subUuid);
            }
            return this;
        }

        public Builder setSubUuidTime(Long subUuidTime) {
            if (subUuidTime != null) {
                request.addFormParam("sub_uuid_time", String.valueOf(subUuidTime));
            }
            return this;
        }
    }
}
