/*
 * Fetches one calling card for a user and device pair and keeps the reply. The constructor stores
 * userId as sessionKey and deviceId as deviceUuid. Step 0 passes them in that order to the request
 * it submits under step 1. Step 1 keeps the data only when the status is 2 and the result is
 * SUCCESS, after which the superclass handler runs.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.CallingCardInfoRequest;
import com.galsario.braravik.json.BraravikCallingCardJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class FetchCallingCardTask extends RequestTask {
    private final String sessionKey;
    private final String deviceUuid;
    private BraravikCallingCardJson callingCardJson;

    public FetchCallingCardTask(BraravikClient client, String userId, String deviceId) {
        super(client);
        sessionKey = userId;
        deviceUuid = deviceId;
    }

    public BraravikCallingCardJson getCallingCardJson() {
        return callingCardJson;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new CallingCardInfoRequest(getContext(), sessionKey, deviceUuid));
                break;
            case 1:
                // The status is tested first, so the response is only read once the status is 2.
                if (statusCode == 2 && response.getResult() == ResponseCodes.SUCCESS) {
                    callingCardJson = (BraravikCallingCardJson) response.getData();
                }
                break;
        }
        return super.onResult(step, request, statusCode, response);
    }
}
