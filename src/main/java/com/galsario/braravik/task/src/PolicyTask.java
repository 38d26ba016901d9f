/*
 * Sends the policy object given at construction and keeps the server's policy reply. With state 0,
 * onResult submits the request policy under state 1. For a state-1 reply with httpCode 2, SUCCESS
 * stores the data as policyResult, the seven listed error codes pause the thread for 2000 ms, and
 * other codes do nothing. Every path ends in the base class onResult, whose return value is passed
 * back.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.PolicySrcRequest;
import com.galsario.braravik.json.BraravikPolicySRCJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class PolicyTask extends RequestTask {
    private BraravikPolicySRCJson policyResult;
    private BraravikPolicySRCJson requestPolicy;

    public BraravikPolicySRCJson getRequestPolicy() {
        // Returns the policy passed to the constructor, not the server's reply.
        return this.requestPolicy;
    }

    public BraravikPolicySRCJson getPolicyResult() {
        return this.policyResult;
    }

    @Override
    protected boolean onResult(int state, BraravikApi api, int httpCode, BraravikResponse response) {
        if (state != 0) {
            if (state == 1 && httpCode == 2) {
                switch (response.getResult()) {
                    case ResponseCodes.INVALID_OR_NOT_ACCESSIBLE:
                    case ResponseCodes.EXPECTATION_FAILED:
                    case ResponseCodes.UNPROCESSABLE_ENTITY:
                    case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                    case ResponseCodes.ACCOUNT_FORBIDDEN:
                    case ResponseCodes.ACCOUNT_NOT_FOUND:
                    case ResponseCodes.DEVICE_NOT_FOUND:
                        // The pause runs before super.onResult, so the base class sees these
                        // errors only after 2 seconds.
                        sleep(2000L);
                        break;
                    case ResponseCodes.SUCCESS:
                        this.policyResult = (BraravikPolicySRCJson) response.getData();
                        break;
                    default:
                        break;
                }
            }
        } else {
            submitRequest(1, new PolicySrcRequest.Builder(getBraravikClient(), this.requestPolicy).build());
        }
        return super.onResult(state, api, httpCode, response);
    }

    public PolicyTask(BraravikClient braravikClient, BraravikPolicySRCJson braravikPolicySRCJson) {
        super(braravikClient);
        this.requestPolicy = braravikPolicySRCJson;
    }
}
