/*
 * Assigns a list of device identifiers to a group in one request and keeps the reply data. Step 0
 * submits the request under step 1. Step 1 stores the reply data only when the status is 2 and the
 * result is SUCCESS. Each step ends by returning the superclass handler's result.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.AssignTagRequest;
import com.galsario.braravik.json.BraravikAssignTagJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

import java.util.List;

public class AssignTagTask extends RequestTask {

    private final int groupId;
    private final List<String> devUuids;

    private BraravikAssignTagJson assignTagJson;

    public AssignTagTask(BraravikClient client, int groupId, List<String> uuids) {
        super(client);
        this.groupId = groupId;
        this.devUuids = uuids;
        // The check runs after the fields are set, but construction still fails on a null or empty
        // list before any request can be built.
        if (null == devUuids || devUuids.isEmpty()) {
            throw new IllegalArgumentException("devUuids is empty");
        }
    }

    public BraravikAssignTagJson getAssignTagJson() {
        return assignTagJson;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new AssignTagRequest(getContext(), groupId, devUuids));
                break;
            case 1:
                // The && short-circuits, so the response is read only when the status is 2; reply
                // data of another type would raise ClassCastException on the cast.
                if (statusCode == 2 && response.getResult() == ResponseCodes.SUCCESS) {
                    assignTagJson = (BraravikAssignTagJson) response.getData();
                }
                break;
        }
        return super.onResult(step, request, statusCode, response);
    }

}
