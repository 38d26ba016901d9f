/*
 * Submits a RemoveTokenApi request for the token given to the constructor, then at step 1 calls
 * sleep(2000L) for seven listed server results. getToken returns the same string that was sent.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.RemoveTokenApi;
import com.galsario.braravik.response.BraravikResponse;

public class TokenTask extends RequestTask {
    private String token;

    public TokenTask(BraravikClient ctx, String token) {
        super(ctx);
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int code, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new RemoveTokenApi(getContext(), token));
                break;
            case 1:
                // The result is checked only when code is 2; SUCCESS and any unlisted result pass
                // straight to the base handler.
                if (code == 2) {
                    switch (response.getResult()) {
                        // CONDITION_CONFLICT and INVALID_OR_NOT_ACCESSIBLE also pause here, unlike
                        // in SessionCheckTask and SessionTokenTask.
                        case ResponseCodes.CONDITION_CONFLICT:
                        case ResponseCodes.INVALID_OR_NOT_ACCESSIBLE:
                        case ResponseCodes.EXPECTATION_FAILED:
                        case ResponseCodes.UNPROCESSABLE_ENTITY:
                        case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                        case ResponseCodes.ACCOUNT_FORBIDDEN:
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
