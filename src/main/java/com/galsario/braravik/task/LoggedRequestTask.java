/*
 * Sends a ForceDisconnectSrcRequest with the stored token. Request type 0 submits it under type 1.
 * The type 1 reply with response code 2 calls sleep(2000L) for six failure results, including
 * DEVICE_NOT_FOUND and UNPROCESSABLE_ENTITY. No reply data is kept, so callers see only what
 * super.onResult and the base task expose.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.ForceDisconnectSrcRequest;
import com.galsario.braravik.response.BraravikResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggedRequestTask extends RequestTask {
    private static Logger LOG = LoggerFactory.getLogger("ST-Braravik");
    /**
     * Token handed to the disconnect request; set only by the constructor.
     */
    private String token;

    public LoggedRequestTask(BraravikClient client, String token) {
        super(client);
        this.token = token;
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                submitRequest(1, new ForceDisconnectSrcRequest(getContext(), token));
                break;
            }
            case 1: {
                switch (responseCode) {
                    case 2: {
                        switch (response.getResult()) {
                            // SUCCESS and any unlisted result pass straight through to the super
                            // call without a pause.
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
        return super.onResult(requestType, braravikApi,responseCode, response);
    }
}
