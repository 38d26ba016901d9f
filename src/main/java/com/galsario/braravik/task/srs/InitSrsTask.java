/*
 * Runs a two-step exchange. onResult for request id 0 submits an InitSrsRequest, built from the
 * JSON given at construction, as request id 1. onResult for request 1 reads the result code only
 * when status is 2, and only SUCCESS stores anything.
 */
package com.galsario.braravik.task.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.InitSrsRequest;
import com.galsario.braravik.json.BraravikInitSRSJson;
import com.galsario.braravik.json.BraravikServerInitJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;
import annotations.Nullable;

/**
 * Sends the server init JSON and keeps the init reply parsed as BraravikInitSRSJson.
 */
public class InitSrsTask extends RequestTask {
    private static final int VERSION = 1;
    private BraravikServerInitJson serverInitJson;
    private BraravikInitSRSJson initSrsJson;

    public InitSrsTask(BraravikClient context, BraravikServerInitJson serverInitJson) {
        super(context);
        this.serverInitJson = serverInitJson;
    }

    /**
     * Null until request 1 returns SUCCESS. Any other code or status leaves it null, and no sleep
     * is made.
     */
    @Nullable
    public BraravikInitSRSJson getInitSrsJson() {
        return initSrsJson;
    }

    @Override
    protected boolean onResult(int requestId, BraravikApi api, int status,
                               BraravikResponse response) {
        switch (requestId) {
            case 0:
                // The constructor value goes in unchecked, so a null serverInitJson reaches the
                // request as null.
                submitRequest(1,
                        new InitSrsRequest(getContext(), serverInitJson));
                break;
            case 1:
                if (status == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            // The cast assumes the response data for this request is a
                            // BraravikInitSRSJson.
                            initSrsJson = (BraravikInitSRSJson)response.getData();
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
}
