/*
 * Sends a pin creation request for a user and device pair and keeps the pin info the server
 * returns. Step 0 builds the request from sessionKey and deviceUuid and submits it under step 1.
 * Step 1 stores the data only when the status is 2 and the result is SUCCESS. Both steps return
 * what the superclass handler returns.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.CreatePinRequest;
import com.galsario.braravik.json.BraravikPinInfoJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class FetchPinInfoTask extends RequestTask {
    private String sessionKey;
    private String deviceUuid;

    private BraravikPinInfoJson pinInfoJson;

    public FetchPinInfoTask(BraravikClient client, String userId, String deviceId) {
        super(client);
        sessionKey = userId;
        deviceUuid = deviceId;
    }

    /**
     * Null until step 1 has handled a successful reply.
     */
    public BraravikPinInfoJson getPinInfoJson() {
        return pinInfoJson;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new CreatePinRequest(getContext(), sessionKey, deviceUuid));
                break;
            case 1:
                if (statusCode == 2 && response.getResult() == ResponseCodes.SUCCESS) {
                    pinInfoJson = (BraravikPinInfoJson) response.getData();
                }
                break;
        }
        return super.onResult(step, request, statusCode, response);
    }
}
