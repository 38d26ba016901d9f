/*
 * Submits one RevokePermissionRequest as request id 1 when onResult sees request id 0, with both
 * ints turned into decimal strings. No reply data is kept.
 */
package com.galsario.braravik.task.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.RevokePermissionRequest;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class IntPairTask extends RequestTask {

    private final int first;
    private final int second;

    public IntPairTask(BraravikClient context, int first, int second) {
        super(context);
        this.first = first;
        this.second = second;
    }

    @Override
    protected boolean onResult(int requestId, BraravikApi api, int status, BraravikResponse response) {
        switch (requestId) {
            case 0:
                // String.valueOf gives plain decimal text; for example, first 12 and second -3
                // become "12" and "-3".
                submitRequest(1, new RevokePermissionRequest(getContext(), String.valueOf(first), String.valueOf(second)));
                break;
            default:
                break;
        }

        return super.onResult(requestId, api, status, response);
    }
}
