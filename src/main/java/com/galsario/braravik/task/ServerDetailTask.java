/*
 * Fetches server details for a token in two steps. Request type 0 submits a ServerDetailsRequest
 * under REQUEST_TYPE. The REQUEST_TYPE reply with response code 2 stores the data on SUCCESS, or
 * calls sleep(2000L) for six failures led by INVALID_OR_NOT_ACCESSIBLE. getServerDetail returns
 * the stored data, which is null until a success arrives, and every call returns super.onResult
 * with its arguments.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.ServerDetailsRequest;
import com.galsario.braravik.json.BraravikServerDetailJson;
import com.galsario.braravik.response.BraravikResponse;

public class ServerDetailTask extends RequestTask {

    /**
     * Tag that ties the submitted request to its reply; any value other than 0 keeps the two
     * switch cases distinct.
     */
    private final static int REQUEST_TYPE = 1;
    private BraravikServerDetailJson serverDetail;
    private String token;

    public ServerDetailTask(BraravikClient client, String token) {
        super(client);
        this.token = token;
    }

    public BraravikServerDetailJson getServerDetail() {
        return serverDetail;
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                submitRequest(REQUEST_TYPE, new ServerDetailsRequest(getContext(), token));
                break;
            }
            case REQUEST_TYPE: {
                switch (responseCode) {
                    case 2: {
                        switch (response.getResult()) {
                            case ResponseCodes.SUCCESS: {
                                // Overwrites any earlier detail; a later failed reply leaves the
                                // previous value in place.
                                serverDetail = (BraravikServerDetailJson)response.getData();
                                break;
                            }
                            case ResponseCodes.INVALID_OR_NOT_ACCESSIBLE:
                            case ResponseCodes.EXPECTATION_FAILED:
                            case ResponseCodes.UNPROCESSABLE_ENTITY:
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
