/*
 * Fetches details of one support session for a user, and keeps the typed result. The result-0
 * callback submits the request with both ids as decimal strings. The result-1 callback stores the
 * response data only when code is 2 and the result is success, so getSupportSession returns null
 * before completion or after a failure.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.SupportSessionInfoRequest;
import com.galsario.braravik.json.BraravikSupportSessionJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class SupportSessionTask extends RequestTask {
    private final int sessionId;
    private final int userId;
    /**
     * Null until a successful result-1 response arrives.
     */
    private BraravikSupportSessionJson supportSession;

    public BraravikSupportSessionJson getSupportSession() {
        return supportSession;
    }

    public SupportSessionTask(BraravikClient client, int sessionId, int userId) {
        super(client);
        this.sessionId = sessionId;
        this.userId = userId;
    }

    @Override
    protected boolean onResult(int result, BraravikApi api, int code, BraravikResponse response) {
        switch(result){
            case 0:
                // Both ints are sent as decimal strings, e.g. userId 9 becomes "9".
                submitRequest(1, new SupportSessionInfoRequest(getContext(),String.valueOf(sessionId),String.valueOf(userId)));
                break;
            case 1:
                if(code == 2){
                    switch(response.getResult()){
                        case ResponseCodes.SUCCESS:
                            supportSession = (BraravikSupportSessionJson)response.getData();
                            break;
                    }
                }
                break;
        }
        return super.onResult(result, api, code, response);
    }
}
