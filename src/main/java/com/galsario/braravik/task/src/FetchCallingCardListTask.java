/*
 * Fetches the calling card list for a user and device pair in one request and keeps the reply
 * data. Step 0 submits the request under step 1. Step 1 stores the data only for status 2 with a
 * SUCCESS result. Both steps finish by returning the superclass handler's result.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.CallingCardListRequest;
import com.galsario.braravik.json.BraravikCallingCardListJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class FetchCallingCardListTask extends RequestTask {
    private final String userId;
    private final String deviceId;
    private BraravikCallingCardListJson callingCardListJson;

    public FetchCallingCardListTask(BraravikClient client, String userId, String deviceId) {
        super(client);
        this.userId = userId;
        this.deviceId = deviceId;
    }

    /**
     * Stays null if step 1 has not run or its reply was not a success, so callers must check
     * before use.
     */
    public BraravikCallingCardListJson getCallingCardListJson() {
        return callingCardListJson;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new CallingCardListRequest(getContext(), userId, deviceId));
                break;
            case 1:
                if (statusCode == 2 && response.getResult() == ResponseCodes.SUCCESS) {
                    callingCardListJson = (BraravikCallingCardListJson) response.getData();
                }
                break;
        }
        return super.onResult(step, request, statusCode, response);
    }
}
