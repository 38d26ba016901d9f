/*
 * onResult for request id 0 submits an SrsInfoRequest as request id 1, carrying the
 * BraravikServerInitJson from the constructor. The reply is not stored, and every call ends in the
 * superclass onResult.
 */
package com.galsario.braravik.task.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.SrsInfoRequest;
import com.galsario.braravik.json.BraravikServerInitJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

/**
 * Braravik SRS 初始化啟動資訊送到中心端
 */
public class ServerInitTask extends RequestTask {
    private static final int VERSION = 1;
    private BraravikServerInitJson serverInitJson;

    public ServerInitTask(BraravikClient context, BraravikServerInitJson serverInitJson) {
        super(context);
        // No null check here, so a null JSON reaches SrsInfoRequest as given.
        this.serverInitJson = serverInitJson;
    }

    @Override
    protected boolean onResult(int requestId, BraravikApi api, int status, BraravikResponse response) {
        switch (requestId) {
            case 0:
                submitRequest(1, new SrsInfoRequest(getContext(), serverInitJson));
                break;
            case 1:
                if (status == 2) {
                    response.getResult();
                }
                break;
            default:
                break;
        }
        return super.onResult(requestId, api, status, response);
    }
}
