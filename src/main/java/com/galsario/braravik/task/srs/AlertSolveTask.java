/*
 * Sends one AlertSolvedRequest carrying the alert parameters given at construction. The onResult
 * call for request id 0 submits it as request id 1, and no field of the reply is read or kept.
 */
package com.galsario.braravik.task.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.AlertSolvedRequest;
import com.galsario.braravik.json.BraravikAlertSolveParamJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class AlertSolveTask extends RequestTask {

    private BraravikAlertSolveParamJson alertParam;

    public AlertSolveTask(BraravikClient context, BraravikAlertSolveParamJson alertParam) {
        super(context);
        // A null parameter is refused here, so the request built later never receives null.
        if(alertParam == null) {
            throw new IllegalArgumentException("param is null");
        }
        this.alertParam = alertParam;
    }

    @Override
    protected boolean onResult(int requestId, BraravikApi api, int status, BraravikResponse response) {
        switch (requestId) {
            case 0:
                submitRequest(1,
                        new AlertSolvedRequest(getContext(), alertParam));
            default:
                break;
        }

        return super.onResult(requestId, api, status, response);
    }
}
