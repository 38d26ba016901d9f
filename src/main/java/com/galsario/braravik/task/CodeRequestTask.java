/*
 * Runs a two-step request flow for a stored integer code. Called with request type 0, it submits a
 * DeleteSosTempRequest for that code under REQUEST_TYPE. When the REQUEST_TYPE reply comes back
 * with response code 2, it calls sleep(2000L) for four account or expectation results. Nothing
 * from the reply is kept, and every call returns super.onResult with the same arguments.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.DeleteSosTempRequest;
import com.galsario.braravik.response.BraravikResponse;

public class CodeRequestTask extends RequestTask {

    private final static int REQUEST_TYPE = 1;
    /**
     * Set once by the constructor and sent as the only task-specific argument of the delete
     * request.
     */
    private int code;

    public CodeRequestTask(BraravikClient client, int code) {
        super(client);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                submitRequest(REQUEST_TYPE, new DeleteSosTempRequest(getContext(), code));
                break;
            }
            case REQUEST_TYPE: {
                switch (responseCode) {
                    case 2: {
                        switch (response.getResult()) {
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
