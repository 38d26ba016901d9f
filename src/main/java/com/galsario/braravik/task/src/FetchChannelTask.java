/*
 * Fetches details for one channel identified by a group id and a team id, with two switches sent
 * as numeric flags, and keeps the reply. Step 0 builds the request and submits it under step 1.
 * Step 1 stores the data when the status is 2 and the result is SUCCESS. The superclass handler
 * then supplies the return value.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.ChannelDetailsRequest;
import com.galsario.braravik.json.BraravikChannelJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class FetchChannelTask extends RequestTask {
    private final int groupId;
    private final int teamId;
    private boolean visible;
    private boolean enabled;

    private BraravikChannelJson channelJson;

    /**
     * The argument order is enabled then visible, the reverse of the field declarations, so
     * callers must pass them in this order.
     */
    public FetchChannelTask(BraravikClient client, int groupId, int teamId, boolean enabled, boolean visible) {
        super(client);
        this.groupId = groupId;
        this.teamId = teamId;
        this.visible = visible;
        this.enabled = enabled;
    }

    public BraravikChannelJson getChannelJson() {
        return channelJson;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new ChannelDetailsRequest.ChannelDetailsBuilder(getContext(),
                        String.valueOf(groupId), String.valueOf(teamId))
                        .withTechnician(enabled ? 1 : 0)
                        .withSidebar(visible ? 1 : 0)
                        .getRequest());
                break;
            case 1:
                if (statusCode == 2 && response.getResult() == ResponseCodes.SUCCESS) {
                    channelJson = (BraravikChannelJson) response.getData();
                }
                break;
        }
        return super.onResult(step, request, statusCode, response);
    }
}
