/*
 * Revokes an account's authorization in one request step. AccountBuilder creates the task through
 * the private constructor and fills the name and token with the static setters before build
 * returns it. When onResult is called with state 0, the task submits a revoke request under state
 * 1. A state-1 call with httpCode 2 and either of two result codes pauses the thread before the
 * base class handles it.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.RevokeXAuthRequest;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class AccountTask extends RequestTask {
    private String accountName;
    private String accountToken;

    @Override
    protected boolean onResult(int state, BraravikApi api, int httpCode, BraravikResponse response) {
        // Any state other than 0 or 1 does nothing here and falls straight through to the base
        // class.
        if (state != 0) {
            if (state == 1 && httpCode == 2) {
                int res = response.getResult();
                if (res == ResponseCodes.EXPECTATION_FAILED || res == ResponseCodes.UNPROCESSABLE_ENTITY) {
                    // Waits 2000 ms on this thread before super.onResult sees the result.
                    sleep(2000L);
                }
            }
        } else {
            // The name and token go to the request exactly as the builder set them; the builder
            // never checks them, so either may be null.
            submitRequest(1, new RevokeXAuthRequest.Builder(getBraravikClient(), this.accountName, this.accountToken).build());
        }
        return super.onResult(state, api, httpCode, response);
    }

    public static class AccountBuilder {
        private AccountTask task;

        public AccountBuilder(BraravikClient braravikClient, String accountName, String accountToken) {
            this.task = new AccountTask(braravikClient);
            AccountTask.setAccountName(this.task, accountName);
            AccountTask.setAccountToken(this.task, accountToken);
        }

        public AccountTask build() {
            return this.task;
        }
    }

    private AccountTask(BraravikClient braravikClient) {
        super(braravikClient);
    }

    static void setAccountName(AccountTask accountTask, String accountName) {
        accountTask.accountName = accountName;
    }

    static void setAccountToken(AccountTask accountTask, String accountToken) {
        accountTask.accountToken = accountToken;
    }
}
