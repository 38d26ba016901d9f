/*
 * Sends one init-source request built from count, name and token, and looks only for a SUCCESS
 * result, which stores nothing.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.InitSourceRequest;
import com.galsario.braravik.response.BraravikResponse;

public class UpdateTask extends RequestTask {

    private Integer count;
    private String name;
    private String token;
    private static final int STEP_FETCH = 1;

    public UpdateTask(BraravikClient client) {
        super(client);
    }

    /**
     * count goes to setInfraGenStatus, name to setPublicKey and token to setAesKey. The shorter
     * constructors leave the missing fields null, so null is passed for them.
     */
    public UpdateTask(BraravikClient client,Integer count,String name,String token) {
        super(client);
        this.count = count;
        this.name  = name;
        this.token = token;
    }

    public UpdateTask(BraravikClient client,Integer count) {
        super(client);
        this.count = count;
    }

    @Override
    protected boolean onResult(int step, BraravikApi api, int code, BraravikResponse response) {
        // There is no default case, so other steps go straight to super.onResult, whose value is
        // returned.
        switch (step) {
            case 0:
                submitRequest(STEP_FETCH,new InitSourceRequest.Builder(getContext()).setInfraGenStatus(count).setPublicKey(name).setAesKey(token).build());
                break;
            case STEP_FETCH:
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            break;
                    }
                }
                break;
        }
        return super.onResult(step, api, code, response);
    }
}
