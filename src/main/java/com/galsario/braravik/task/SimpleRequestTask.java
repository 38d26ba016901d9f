/*
 * Called with request type 0, submits a SignupApi call with the email, password and confirmation,
 * tagged as type 1. On the type 1 reply with response code 2, it calls sleep(2000L) only for
 * EXPECTATION_FAILED and UNPROCESSABLE_ENTITY. No reply data is stored, and every call returns
 * super.onResult.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.SignupApi;
import com.galsario.braravik.response.BraravikResponse;

public class SimpleRequestTask extends RequestTask {
    private String email;
    private String password;
    /**
     * Passed to the signup call as given; this class does not compare it with password.
     */
    private String passwordConfirmation;

    public SimpleRequestTask(BraravikClient client, String email, String password, String passwordConfirmation) {
        super(client);
        this.email = email;
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                submitRequest(1, new SignupApi(getContext(), email, password, passwordConfirmation));
                break;
            }
            case 1: {
                switch (responseCode) {
                    case 2: {
                        switch (response.getResult()) {
                            // The account-related failures that sibling tasks list are not listed
                            // here, so they pass on without a pause.
                            case ResponseCodes.EXPECTATION_FAILED:
                            case ResponseCodes.UNPROCESSABLE_ENTITY: {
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
