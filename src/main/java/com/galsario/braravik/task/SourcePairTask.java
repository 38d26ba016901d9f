package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.NoteSrsRequest;
import com.galsario.braravik.response.BraravikResponse;

/**
 * Sets the note of a computer of the account (src_action note_srs).
 */
public class SourcePairTask extends RequestTask {
    private final String uuid;
    private final String note;

    public SourcePairTask(BraravikClient client, String uuid, String note) {
        super(client);
        this.uuid = uuid;
        this.note = note;
    }

    @Override
    protected boolean onResult(int step, BraravikApi api, int code, BraravikResponse response) {
        if (step == 0) {
            submitRequest(1, new NoteSrsRequest(getContext(), uuid, note));
        }
        return super.onResult(step, api, code, response);
    }
}
