/*
 * Requests the support channel list for one team and keeps the parsed list. The callback with
 * result 0 submits a single request tagged 1, with the team id as a decimal string. The callback
 * with result 1 keeps the response data only when code is 2 and the result is success.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.SupportChannelListRequest;
import com.galsario.braravik.json.BraravikChannelListJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class ChannelListTask extends RequestTask {
    private final int teamId;
    /**
     * Null until a successful result-1 response; getChannelList returns null before then or after
     * a failed one.
     */
    private BraravikChannelListJson channelList;

    public BraravikChannelListJson getChannelList() {
        return channelList;
    }

    public ChannelListTask(BraravikClient client, int teamId) {
        super(client);
        this.teamId = teamId;
    }

    @Override
    protected boolean onResult(int result, BraravikApi api, int code, BraravikResponse response) {
        switch(result){
            case 0:
                // String.valueOf turns the int into its decimal form, e.g. teamId 7 is sent as
                // "7".
                submitRequest(1, new SupportChannelListRequest(getContext(),String.valueOf(teamId)));
                break;
            case 1:
                if(code == 2){
                    switch(response.getResult()){
                        case ResponseCodes.SUCCESS:
                            channelList = (BraravikChannelListJson)response.getData();
                            break;
                    }
                }
                break;
        }
        return super.onResult(result, api, code, response);
    }
}
