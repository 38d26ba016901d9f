/*
 * Sends one answer request built from caller-supplied parameters and keeps nothing from the reply.
 * When onResult is called for step 0 it submits the request under step 1. Step 1 does nothing
 * here. Both steps then return whatever the superclass handler returns.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.AnswerRequest;
import com.galsario.braravik.json.BraravikAnswerParamJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class AnswerTask extends RequestTask {

    private BraravikAnswerParamJson answerParams;

    public AnswerTask(BraravikClient client, BraravikAnswerParamJson params) {
        super(client);
        // Rejecting null here means answerParams is never null when step 0 builds the request.
        if (null == params) {
            throw new IllegalArgumentException("params is null");
        }
        answerParams = params;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new AnswerRequest(getContext(), answerParams));
                break;
            case 1:
                break;
        }
        return super.onResult(step, request, statusCode, response);
    }
}
