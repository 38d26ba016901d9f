package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.RenameSrsRequest;
import com.galsario.braravik.response.BraravikResponse;

/**
 * Renames a computer of the account (src_action rename_srs).
 */
public class SourceAccountTask extends RequestTask {
    private final String uuid;
    private final String name;

    public SourceAccountTask(BraravikClient client, String uuid, String name) {
        super(client);
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    protected boolean onResult(int step, BraravikApi api, int code, BraravikResponse response) {
        if (step == 0) {
            submitRequest(1, new RenameSrsRequest(getContext(), uuid, name));
        }
        return super.onResult(step, api, code, response);
    }
}
