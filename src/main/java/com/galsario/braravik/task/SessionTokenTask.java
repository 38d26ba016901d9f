/*
 * At step 0 it submits a ResetPasswordApi request built from the constructor's token. At step 1 it
 * calls sleep(2000L) for three listed server results, then hands control to the base handler.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.ResetPasswordApi;
import com.galsario.braravik.response.BraravikResponse;

public class SessionTokenTask extends RequestTask {

    /**
     * The token is held as given, with no validation before the request is built.
     */
    private String token;

    public SessionTokenTask(BraravikClient ctx, String token) {
        super(ctx);
        this.token = token;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int code, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new ResetPasswordApi(getContext(), token));
                break;
            case 1:
                // Here UNAUTHORIZED_WRONG_PASSWORD and ACCOUNT_FORBIDDEN do not cause a pause,
                // unlike in the similar tasks.
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.EXPECTATION_FAILED:
                        case ResponseCodes.UNPROCESSABLE_ENTITY:
                        case ResponseCodes.ACCOUNT_NOT_FOUND:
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
