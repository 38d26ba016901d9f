/*
 * Sends one UnlinkSrsApi request built from the token given to the constructor, and calls
 * sleep(2000L) when the server returns one of six listed results. It exposes no result of its own.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.UnlinkSrsApi;
import com.galsario.braravik.response.BraravikResponse;

public class SessionCheckTask extends RequestTask {

    /**
     * The token is stored as given and is not checked for null or empty before it is sent.
     */
    private String token;

    public SessionCheckTask(BraravikClient ctx, String token) {
        super(ctx);
        this.token = token;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int code, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new UnlinkSrsApi(getContext(), token));
                break;
            case 1:
                // Only code 2 leads to the result check; SUCCESS and every unlisted result fall
                // through to the base handler without a pause.
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.EXPECTATION_FAILED:
                        case ResponseCodes.UNPROCESSABLE_ENTITY:
                        case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                        case ResponseCodes.ACCOUNT_FORBIDDEN:
                        case ResponseCodes.ACCOUNT_NOT_FOUND:
                        case ResponseCodes.DEVICE_NOT_FOUND:
                            sleep(2000L);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        return super.onResult(step, request, code, response);
    }
}
