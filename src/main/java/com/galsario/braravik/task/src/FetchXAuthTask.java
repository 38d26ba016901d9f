/*
 * Sends a request carrying only a username and keeps the reply data, with Builder as the only way
 * to create the task. Step 0 submits the request under step 1. Step 1 stores the data for status 2
 * with SUCCESS, then the superclass handler runs. adjustResultCode changes the result for one
 * combination of status and result code.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.XAuthRequest;
import com.galsario.braravik.json.BraravikXAuthJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

import java.net.HttpURLConnection;

public class FetchXAuthTask extends RequestTask {
    private String username;

    private BraravikXAuthJson xAuthJson;

    public static class Builder {
        private FetchXAuthTask task;

        public Builder(BraravikClient client, String username) {
            task = new FetchXAuthTask(client);
            task.username = username;
        }

        /**
         * Returns the instance made in the constructor, so one Builder yields exactly one task.
         */
        public FetchXAuthTask build() {
            return task;
        }
    }

    public BraravikXAuthJson getXAuthJson() {
        return xAuthJson;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new XAuthRequest.Builder(getContext(), username).build());
                break;
            case 1:
                if (statusCode == 2 && response.getResult() == ResponseCodes.SUCCESS) {
                    xAuthJson = (BraravikXAuthJson) response.getData();
                }
                break;
        }
        return super.onResult(step, request, statusCode, response);
    }

    @Override
    protected int adjustResultCode(int result, int statusCode, int resultCode, BraravikResponse response) {
        if (statusCode == HttpURLConnection.HTTP_OK && resultCode == ResponseCodes.CONDITIONS_NOT_SATISFIED) {
            return 37;
        } else {
            return result;
        }
    }

    private FetchXAuthTask(BraravikClient client) {
        super(client);
    }
}
