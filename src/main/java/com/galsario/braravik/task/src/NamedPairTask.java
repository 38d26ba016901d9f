/*
 * Sends one calling card deletion request built from two strings and keeps nothing from the reply.
 * Step 0 submits the request under step 1, and step 1 does nothing. Both then return the
 * superclass handler's result.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.DeleteCallingCardRequest;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class NamedPairTask extends RequestTask {
    private final String second;
    private final String first;

    public NamedPairTask(BraravikClient client, String firstName, String secondName) {
        super(client);
        // firstName is passed to the request before secondName, whatever the order of the field
        // declarations.
        this.first = firstName;
        this.second = secondName;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new DeleteCallingCardRequest(getContext(), first, second));
                break;
            case 1:
                break;
        }
        return super.onResult(step, request, statusCode, response);
    }
}
