package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.DeleteSrsRequest;
import com.galsario.braravik.response.BraravikResponse;

/**
 * Deletes a computer from the account (src_action delete_srs).
 */
public class LookupTask extends RequestTask {
    private final String uuid;

    public LookupTask(BraravikClient client, String uuid) {
        super(client);
        this.uuid = uuid;
    }

    @Override
    protected boolean onResult(int step, BraravikApi api, int code, BraravikResponse response) {
        if (step == 0) {
            submitRequest(1, new DeleteSrsRequest(getContext(), uuid));
        }
        return super.onResult(step, api, code, response);
    }
}
