package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.RebootSrsRequest;
import com.galsario.braravik.response.BraravikResponse;

/**
 * Restarts the streamer or reboots a computer, in the given mode (src_action reboot_srs).
 */
public class SourceIndexTask extends RequestTask {
    private final String uuid;
    private final int mode;

    public SourceIndexTask(BraravikClient client, String uuid, int mode) {
        super(client);
        this.uuid = uuid;
        this.mode = mode;
    }

    @Override
    protected boolean onResult(int step, BraravikApi api, int code, BraravikResponse response) {
        if (step == 0) {
            submitRequest(1, new RebootSrsRequest(getContext(), uuid, mode));
        }
        return super.onResult(step, api, code, response);
    }
}
