package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.DisconnectSrsRequest;
import com.galsario.braravik.response.BraravikResponse;

/**
 * Disconnects the sessions of a computer (src_action disconn_srs).
 */
public class SourceCodeTask extends RequestTask {
    private final String uuid;

    public SourceCodeTask(BraravikClient client, String uuid) {
        super(client);
        this.uuid = uuid;
    }

    @Override
    protected boolean onResult(int step, BraravikApi api, int code, BraravikResponse response) {
        if (step == 0) {
            submitRequest(1, new DisconnectSrsRequest(getContext(), uuid));
        }
        return super.onResult(step, api, code, response);
    }
}
