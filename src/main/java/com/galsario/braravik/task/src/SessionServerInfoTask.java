/*
 * Fetches server information for one team and session, and keeps the typed result. The result-0
 * callback submits the request. The result-1 callback stores the data when code is 2 and the
 * result is success, and leaves it null otherwise.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.SupportSessionServerInfoRequest;
import com.galsario.braravik.json.BraravikSSServerInfoJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class SessionServerInfoTask extends RequestTask {
    private final int teamId;
    private final int sessionId;
    /**
     * Read through getServerInfo; null before completion or after failure.
     */
    private BraravikSSServerInfoJson serverInfo;

    public BraravikSSServerInfoJson getServerInfo() {
        return serverInfo;
    }

    public SessionServerInfoTask(BraravikClient client, int teamId, int sessionId) {
        super(client);
        this.teamId = teamId;
        this.sessionId = sessionId;
    }

    @Override
    protected boolean onResult(int result, BraravikApi api, int code, BraravikResponse response) {
        switch(result){
            case 0:
                // Unlike most sibling tasks, the ids are passed as ints, not strings.
                submitRequest(1, new SupportSessionServerInfoRequest(getContext(), teamId,sessionId));
                break;
            case 1:
                if(code == 2&&response.getResult()==ResponseCodes.SUCCESS){
                    serverInfo = (BraravikSSServerInfoJson)response.getData();
                }
                break;
        }
        return super.onResult(result, api, code, response);
    }
}
