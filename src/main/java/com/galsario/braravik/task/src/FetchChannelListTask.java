/*
 * Fetches the channel list of a group in one of two modes and keeps the reply data. The
 * constructor is private, so each task comes from createSs or createTransfer, which fix the mode
 * string. Step 0 turns groupId into a decimal string, sets the mode and submits the request under
 * step 1. Step 1 stores the data for status 2 with SUCCESS, and every step ends in the superclass
 * handler.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.ChannelListRequest;
import com.galsario.braravik.json.BraravikChannelListJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class FetchChannelListTask extends RequestTask {
    private final int groupId;
    /**
     * Holds only "create_ss" or "transfer", as set by the two factories, and reaches the request
     * through setMode.
     */
    private final String action;

    private BraravikChannelListJson channelListJson;

    private FetchChannelListTask(BraravikClient client, int groupId, String action) {
        super(client);
        this.groupId = groupId;
        this.action = action;
    }

    public static FetchChannelListTask createSs(BraravikClient client, int groupId) {
        return new FetchChannelListTask(client, groupId, "create_ss");
    }

    public static FetchChannelListTask createTransfer(BraravikClient client, int groupId) {
        return new FetchChannelListTask(client, groupId, "transfer");
    }

    /**
     * Null until a step 1 reply has status 2 and SUCCESS.
     */
    public BraravikChannelListJson getChannelListJson() {
        return channelListJson;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new ChannelListRequest.ChannelListBuilder(getContext(),
                        String.valueOf(groupId))
                        .setMode(action)
                        .build()
                );
                break;
            case 1:
                if (statusCode == 2 && response.getResult() == ResponseCodes.SUCCESS) {
                    channelListJson = (BraravikChannelListJson) response.getData();
                }
                break;
        }
        return super.onResult(step, request, statusCode, response);
    }
}
