/*
 * Fetches the chat of one support session for a user, starting at a given offset, and keeps the
 * typed result. The callback with result 0 submits the request with all three ints as decimal
 * strings. The callback with result 1 stores the response data only when code is 2 and the result
 * is success.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.SessionChatRequest;
import com.galsario.braravik.json.BraravikSSSessionChatJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class SessionChatTask extends RequestTask {
    private final int sessionId;
    private final int offset;
    private final int userId;
    /**
     * Null until a successful result-1 response arrives.
     */
    private BraravikSSSessionChatJson chat;

    public BraravikSSSessionChatJson getChat() {
        return chat;
    }

    /**
     * The parameters come in the order session, user, offset, which differs from the field order;
     * the request receives them in the parameter order.
     */
    public SessionChatTask(BraravikClient client, int sessionId, int userId, int offset) {
        super(client);
        this.sessionId = sessionId;
        this.offset = offset;
        this.userId = userId;
    }

    @Override
    protected boolean onResult(int result, BraravikApi api, int code, BraravikResponse response) {
        switch(result){
            case 0:
                // An offset of 0 is sent as "0"; no range check is made on any of the three
                // values.
                submitRequest(1, new SessionChatRequest(getContext(),String.valueOf(sessionId),String.valueOf(userId),String.valueOf(offset)));
                break;
            case 1:
                if(code == 2){
                    switch(response.getResult()){
                        case ResponseCodes.SUCCESS:
                            chat = (BraravikSSSessionChatJson)response.getData();
                            break;
                    }
                }
                break;
        }
        return super.onResult(result, api, code, response);
    }
}
