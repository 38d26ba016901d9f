/*
 * Wraps one caller-built request in a task: at step 0 it submits that request as step 1, and on
 * every callback it records the code and response so callers can read the latest reply through
 * getLastResponse2 or getLastExecutorState.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BaseExecutor;
import com.galsario.braravik.response.BraravikResponse;

public class ApiRequestTask extends RequestTask {

    private BraravikApi request;
    private int lastCode;
    private BraravikResponse lastResponse;

    public ApiRequestTask(BraravikClient client, BraravikApi request) {
        super(client);
        this.request = request;
    }

    public BraravikApi getRequest() {
        return request;
    }

    public BraravikResponse getLastResponse2() {
        return lastResponse;
    }

    /**
     * Valid only after a callback has arrived, because lastResponse is null before that.
     */
    public BaseExecutor.Result getLastExecutorState() {
        return lastResponse.getStatus();
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int code, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, this.request);
                break;
            default:
                break;
        }
        // These are recorded for every step, step 0 included, so lastResponse holds whatever the
        // most recent callback passed, not only the reply to the stored request.
        lastCode = code;
        lastResponse = response;

        return super.onResult(step, request, code, response);
    }
}
