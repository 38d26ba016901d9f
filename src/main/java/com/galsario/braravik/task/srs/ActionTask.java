/*
 * Confirms a schedule action with the server in two steps. When onResult is called for request id
 * 0, it submits a ConfirmScheduleRequest as request id 1. When onResult is called for request 1
 * with status 2, it reads the result code. A SUCCESS result keeps the response data as the
 * BraravikActionJson returned by getActionJson, while CONDITION_CONFLICT and
 * INVALID_OR_NOT_ACCESSIBLE call sleep(2000L) first. Instances come only from ActionTaskBuilder,
 * whose setters must run before request 0 is handled.
 */
package com.galsario.braravik.task.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.ConfirmScheduleRequest;
import com.galsario.braravik.json.BraravikActionJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class ActionTask extends RequestTask {
    private String srsUid;
    private String token;
    /**
     * Stays null unless request 1 came back with status 2 and a SUCCESS result.
     */
    private BraravikActionJson actionJson;

    public BraravikActionJson getActionJson() {
        return actionJson;
    }

    /**
     * Each setter writes straight into the one task made in the builder's constructor, so build
     * returns that same object every time.
     */
    public static class ActionTaskBuilder {
        private ActionTask task;

        public ActionTaskBuilder(BraravikClient context) {
            task = new ActionTask(context);
        }

        public ActionTaskBuilder withToken(String token) {
            task.token = token;
            return this;
        }

        public ActionTaskBuilder withSrsUid(String srsUid) {
            task.srsUid = srsUid;
            return this;
        }

        public ActionTask build() {
            return task;
        }

    }

    @Override
    protected boolean onResult(int requestId, BraravikApi api, int status, BraravikResponse response) {
        switch (requestId) {
            case 0:
                submitRequest(1, new ConfirmScheduleRequest.Builder(getContext())
                        .setActionId(srsUid)
                        .setTimestamp(token)
                        .build()
                );
                break;
            case 1:
                if(status == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            // The cast assumes the data for this request is a BraravikActionJson;
                            // any other status or code leaves actionJson unchanged.
                            actionJson =(BraravikActionJson) response.getData();
                            break;
                        case ResponseCodes.CONDITION_CONFLICT:
                        case ResponseCodes.INVALID_OR_NOT_ACCESSIBLE:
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
        // Every branch still reaches the superclass, whose return value is passed on.
        return super.onResult(requestId, api, status, response);
    }

    private ActionTask(BraravikClient context) {
        super(context);
    }
}
