/*
 * Submits one permission-update request for a group member, built from the ids and parameter
 * object given to the constructor. Only id 0 is handled here; every reply, including the one for
 * step 1, is left to the superclass's onResult.
 */
package com.galsario.braravik.task.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.UpdatePermissionRequest;
import com.galsario.braravik.json.BraravikUpdatePermissionParam;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class UpdatePermissionTask extends RequestTask {

    private final int groupId;
    private final int memberId;
    private final BraravikUpdatePermissionParam permissionParam;

    public UpdatePermissionTask(BraravikClient client, int groupId, int memberId, BraravikUpdatePermissionParam param) {
        super(client);

        this.groupId = groupId;
        this.memberId = memberId;
        this.permissionParam = param;
    }

    @Override
    protected boolean onResult(int requestId, BraravikApi api, int result, BraravikResponse response) {
        switch (requestId) {
            // initial step: submit the request as step 1
            case 0:
                // Both ids are sent as decimal strings, so groupId 42 becomes "42". The parameter
                // is turned into JSON only now, so a null param fails here rather than in the
                // constructor.
                submitRequest(1, new UpdatePermissionRequest(getContext(), String.valueOf(groupId),
                        String.valueOf(memberId), permissionParam.toJsonString()));
                break;
        }


        return super.onResult(requestId, api, result, response);
    }
}
