/*
 * Sends a single tag deletion request for one integer id and keeps nothing from the reply. Step 0
 * submits the request under step 1. Step 1 tests for status 2 and SUCCESS but takes the same path
 * either way. Both steps return the superclass handler's result.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.DeleteTagRequest;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class IntParamTask extends RequestTask {

    private final int id;

    public IntParamTask(BraravikClient client, int id) {
        super(client);
        this.id = id;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new DeleteTagRequest(getContext(), id));
                break;
            case 1:
                if (statusCode == 2 && (response.getResult() == ResponseCodes.SUCCESS)) {
                    break;
                }
                break;
        }
        return super.onResult(step, request, statusCode, response);
    }
}
