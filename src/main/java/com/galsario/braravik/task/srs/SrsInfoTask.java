/*
 * Runs a single-request task: when onResult arrives with id 0 it submits an SrsOffRequest built
 * from the task's context under step id 1. Every call, whatever its id or result code, then hands
 * its arguments to the superclass's onResult and returns that value.
 */
package com.galsario.braravik.task.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.SrsOffRequest;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class SrsInfoTask extends RequestTask {

    public SrsInfoTask(BraravikClient client) {
        super(client);
    }

    @Override
    protected boolean onResult(int taskId, BraravikApi request, int resultCode, BraravikResponse response) {
        switch (taskId) {
            // initial step: submit the request as step 1
            case 0:
                submitRequest(1, new SrsOffRequest(getContext()));
                break;
            case 1:
                switch (resultCode) {
                    case 2:
                        response.getResult();
                        break;
                }
                break;
        }
        return super.onResult(taskId, request, resultCode, response);
    }
}
