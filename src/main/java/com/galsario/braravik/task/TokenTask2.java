/*
 * Sends a WakeupSrsRequest carrying the stored token. Request type 0 submits it under
 * REQUEST_TYPE. The REQUEST_TYPE reply with response code 2 calls sleep(2000L) for seven failures,
 * from INVALID_OR_NOT_ACCESSIBLE through DEVICE_NOT_FOUND. No reply data is kept, so success is
 * visible only through super.onResult and the base task.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.WakeupSrsRequest;
import com.galsario.braravik.response.BraravikResponse;

public class TokenTask2 extends RequestTask {
    private final static int REQUEST_TYPE = 1;
    /**
     * Set by the constructor and passed unchanged to the request.
     */
    private String token;

    public TokenTask2(BraravikClient client, String token) {
        super(client);
        this.token = token;
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                submitRequest(REQUEST_TYPE, new WakeupSrsRequest(getContext(), token));
                break;
            }
            case REQUEST_TYPE: {
                switch (responseCode) {
                    case 2: {
                        switch (response.getResult()) {
                            // SUCCESS is not listed, so a successful reply passes through without
                            // a pause.
                            case ResponseCodes.INVALID_OR_NOT_ACCESSIBLE:
                            case ResponseCodes.EXPECTATION_FAILED:
                            case ResponseCodes.UNPROCESSABLE_ENTITY:
                            case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                            case ResponseCodes.ACCOUNT_FORBIDDEN:
                            case ResponseCodes.ACCOUNT_NOT_FOUND:
                            case ResponseCodes.DEVICE_NOT_FOUND: {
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
