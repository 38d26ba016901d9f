/*
 * Fetches a log token for one support session and user, and keeps the typed token. The result-0
 * callback submits the request with both ids as decimal strings. The result-1 callback keeps the
 * response data only when code is 2 and the result is success, so getLogToken returns null before
 * or after a failure.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.SupportSessionLogTokenRequest;
import com.galsario.braravik.json.BraravikSSLogTokenJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class SessionLogTokenTask extends RequestTask {
    private final int sessionId;
    private final int userId;
    /**
     * Null until a successful result-1 response arrives; a non-success response leaves any earlier
     * value unchanged.
     */
    private BraravikSSLogTokenJson logToken;

    public BraravikSSLogTokenJson getLogToken() {
        return logToken;
    }

    public SessionLogTokenTask(BraravikClient client, int sessionId, int userId) {
        super(client);
        this.sessionId = sessionId;
        this.userId = userId;
    }

    @Override
    protected boolean onResult(int result, BraravikApi api, int code, BraravikResponse response) {
        switch(result){
            case 0:
                // The ids go in the same order as the constructor takes them: session first, then
                // user.
                submitRequest(1, new SupportSessionLogTokenRequest(getContext(),String.valueOf(sessionId),String.valueOf(userId)));
                break;
            case 1:
                if(code == 2){
                    switch(response.getResult()){
                        case ResponseCodes.SUCCESS:
                            logToken = (BraravikSSLogTokenJson)response.getData();
                            break;
                    }
                }
                break;
        }
        return super.onResult(result, api, code, response);
    }
}
