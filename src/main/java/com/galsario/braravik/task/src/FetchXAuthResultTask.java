/*
 * Sends a username and password in one request and keeps the result data the server returns. The
 * constructor is private and both credentials are set only through Builder, which creates the task
 * and fills them before build returns it. Step 0 submits the request under step 1. Step 1 stores
 * the reply for status 2 with SUCCESS, and each step then defers to the superclass handler.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.XAuthResultRequest;
import com.galsario.braravik.json.BraravikXAuthResultJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class FetchXAuthResultTask extends RequestTask {
    private String username;
    private String password;

    private BraravikXAuthResultJson xAuthResultJson;

    public static class Builder {
        private FetchXAuthResultTask task;

        public Builder(BraravikClient context, String username, String password) {
            task = new FetchXAuthResultTask(context);
            task.username = username;
            task.password = password;
        }

        /**
         * Returns the same instance on each call, so building twice yields one shared task.
         */
        public FetchXAuthResultTask build() {
            return task;
        }
    }

    public BraravikXAuthResultJson getXAuthResultJson() {
        return xAuthResultJson;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new XAuthResultRequest.Builder(getContext(), username, password).build());
                break;
            case 1:
                if (statusCode == 2 && response.getResult() == ResponseCodes.SUCCESS) {
                    xAuthResultJson = (BraravikXAuthResultJson) response.getData();
                }
                break;
        }
        return super.onResult(step, request, statusCode, response);
    }

    private FetchXAuthResultTask(BraravikClient context) {
        super(context);
    }
}
