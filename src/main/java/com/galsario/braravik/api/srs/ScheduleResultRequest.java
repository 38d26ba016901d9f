/*
 * Builds an unauthenticated POST of a schedule result as JSON to servers/schedule_result. The
 * constructor is private. Builder fills a BraravikScheduleResultParamJson, starting from the
 * device UUID with action type and kind both 1, and its setters overwrite fields in place. Only
 * build serializes the object and stores the text as the request body, so it must be called after
 * every setter whose value should be sent.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.json.BraravikScheduleResultParamJson;

public class ScheduleResultRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 59;
    }

    @Override
    public String getEndpointName() {
        return "schedule_result";
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public BraravikHttpRequest.BraravikHttpMethod getHttpMethod() {
        return BraravikHttpRequest.BraravikHttpMethod.POST;
    }

    private ScheduleResultRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setPath("servers/schedule_result");
    }

    public static class Builder {
        private ScheduleResultRequest request;

        /**
         * Held until build; each build call serializes its current state and replaces the body of
         * the same request.
         */
        private BraravikScheduleResultParamJson body;

        public Builder(BraravikClient braravikClient) {
            request = new ScheduleResultRequest(braravikClient);

            body = new BraravikScheduleResultParamJson();
            body.uid = braravikClient.getDeviceUuid();
            body.actionType = 1;
            body.actionKind = 1;
        }

        public Builder setActionId(String actionId) {
            // Integer.parseInt turns "42" into 42 and throws NumberFormatException for null or
            // non-numeric text such as "4a", leaving the Builder unchanged.
            body.actionId = Integer.parseInt(actionId);
            return this;
        }

        public Builder setActionKind(String actionKind) {
            body.actionKind = Integer.parseInt(actionKind);
            return this;
        }

        public Builder setActionLogId(String actionLogId) {
            body.actionLogId = actionLogId;
            return this;
        }


        public Builder setActionType(Integer actionType) {
            // A null keeps the default of 1 set in the constructor.
            if (actionType != null) {
                body.actionType = actionType;
            }
            return this;
        }


        public ScheduleResultRequest build() {
            String strBody = GsonHolder.getGson().toJson(body);
            request.setBody(strBody);
            return request;
        }

        public Builder setData(BraravikScheduleResultParamJson.DataObject dat) {
            // setData, setDomain, setLogFile and setUser ignore null and keep the previous value,
            // while setActionLogId and setSchedule store null as given.
            if (dat != null) {
                body.data = dat;
            }
            return this;
        }

        public Builder setDomain(String domain) {
            if (domain != null) {
                body.domain = domain;
            }
            return this;
        }

        public Builder setLogFile(Boolean isLog) {
            if (isLog != null) {
                body.logFile = isLog;
            }
            return this;
        }

        /**
         * Takes a primitive int, so it cannot be null and overwrites any earlier result.
         */
        public Builder setResult(int result) {
            body.result = result;
            return this;
        }

        public Builder setSchedule(String schedule) {
            body.schedule = schedule;
            return this;
        }

        public Builder setUser(String user) {
            if (user != null) {
                body.user = user;
            }
            return this;
        }
    }
}
