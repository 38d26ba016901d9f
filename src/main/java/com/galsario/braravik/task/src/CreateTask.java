/*
 * Builds a tag update request from a session id, a name and flags, and sends it once. The only
 * public factory, create, always passes null flags. Step 0 submits the request under step 1. Step
 * 1 keeps no data from the reply. Both steps return the superclass handler's result.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.UpdateTagRequest;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class CreateTask extends RequestTask {

    private final int sessionId;
    private final String name;
    /**
     * Boxed so it can carry null, which is the only value create ever gives it.
     */
    private final Integer flags;

    private CreateTask(BraravikClient client, int sessionId, String name, Integer flags) {
        super(client);
        this.sessionId = sessionId;
        this.name = name;
        this.flags = flags;
    }

    public static CreateTask create(BraravikClient client, int sessionId, String name) {
        return new CreateTask(client, sessionId, name, null);
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new UpdateTagRequest(getContext(), sessionId, name, flags));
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
