/*
 * Fetches the command for one policy uid. onResult for request id 0 submits a PolicyCmdRequest as
 * request id 1, and a status-2 SUCCESS reply is kept as the BraravikPolicyCmdJson read through
 * getPolicyCmdJson. UNPROCESSABLE_ENTITY calls sleep(2000L) before the superclass runs. Tasks are
 * made only via PolicyCmdTaskBuilder, which passes the uid to the private constructor.
 */
package com.galsario.braravik.task.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.PolicyCmdRequest;
import com.galsario.braravik.json.BraravikPolicyCmdJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

/**
 * 取得部署政策指令
 */
public class PolicyCmdTask extends RequestTask {
    /**
     * Final and set once by the constructor. It is sent unchecked, so null goes through as is.
     */
    private final String policyUid;
    private BraravikPolicyCmdJson policyCmdJson;

    public BraravikPolicyCmdJson getPolicyCmdJson() {
        return policyCmdJson;
    }

    @Override
    protected boolean onResult(int requestId, BraravikApi api, int status, BraravikResponse response) {
        switch (requestId) {
            case 0:
                submitRequest(1, new PolicyCmdRequest.Builder(getContext(), policyUid).build());
                break;
            case 1:
                if (status == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            policyCmdJson = (BraravikPolicyCmdJson) response.getData();
                            break;
                        case ResponseCodes.UNPROCESSABLE_ENTITY:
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
        return super.onResult(requestId, api, status, response);
    }

    /**
     * Holds one task made eagerly in its constructor, and build returns that same instance each
     * time.
     */
    public static class PolicyCmdTaskBuilder {
        private final PolicyCmdTask task;

        public PolicyCmdTaskBuilder(BraravikClient context, String policyUid) {
            task = new PolicyCmdTask(context, policyUid);
        }

        public PolicyCmdTask build() {
            return task;
        }
    }

    private PolicyCmdTask(BraravikClient context, String policyUid) {
        super(context);
        this.policyUid = policyUid;
    }
}
