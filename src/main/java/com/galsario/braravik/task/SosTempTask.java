/*
 * Loads data through a SosTempRequest that takes only the context. Type 0 submits it under
 * REQUEST_TYPE. The REQUEST_TYPE reply with response code 2 stores the result on SUCCESS, or calls
 * sleep(2000L) for four account or expectation failures. getSosTemp returns that result, which is
 * null before a success, and each call ends with super.onResult.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.SosTempRequest;
import com.galsario.braravik.json.BraravikSOSTempJson;
import com.galsario.braravik.response.BraravikResponse;

public class SosTempTask extends RequestTask {
    private final static int REQUEST_TYPE = 1;
    /**
     * Replaced on each SUCCESS reply; failures leave the earlier value.
     */
    private BraravikSOSTempJson sosTemp;

    public SosTempTask(BraravikClient client) {
        super(client);
    }

    public BraravikSOSTempJson getSosTemp() {
        return sosTemp;
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                // The request takes no task-specific arguments.
                submitRequest(REQUEST_TYPE, new SosTempRequest(getContext()));
                break;
            }
            case REQUEST_TYPE: {
                switch (responseCode) {
                    case 2: {
                        switch (response.getResult()) {
                            case ResponseCodes.SUCCESS: {
                                sosTemp = (BraravikSOSTempJson)response.getData();
                                break;
                            }
                            // Other results, and any response code other than 2, reach the super
                            // call with no pause.
                            case ResponseCodes.EXPECTATION_FAILED:
                            case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                            case ResponseCodes.ACCOUNT_FORBIDDEN:
                            case ResponseCodes.ACCOUNT_NOT_FOUND: {
                                sleep(2000L);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        return super.onResult(requestType, braravikApi, responseCode, response);
    }
}
