/*
 * Submits one session-log insert request for a session id, with startDate as its body, and keeps
 * the log list the response carries. The result-0 callback builds and submits the request. The
 * result-1 callback stores the data only when code is 2 and the result is success.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.SessionLogInsertRequest;
import com.galsario.braravik.json.BraravikSSLogListJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class SessionLogListTask extends RequestTask {
    /**
     * Not final, but only the constructor assigns it; it is used as the request body.
     */
    private String startDate;
    private String sessionId;
    /**
     * Null until a successful result-1 response arrives.
     */
    private BraravikSSLogListJson logList;

    public BraravikSSLogListJson getLogList() {
        return logList;
    }

    public SessionLogListTask(BraravikClient client, String startDate, String sessionId) {
        super(client);
        this.startDate = startDate;
        this.sessionId = sessionId;
    }

    @Override
    protected boolean onResult(int result, BraravikApi api, int code, BraravikResponse response) {
        switch(result){
            case 0:
                // sessionId is already a String here, so no conversion is made.
                submitRequest(1,new SessionLogInsertRequest.SessionLogInsertBuilder(getContext(),sessionId).withBody(startDate).getRequest());
                break;
            case 1:
                if(code == 2){
                    switch(response.getResult()){
                        case ResponseCodes.SUCCESS:
                            logList = (BraravikSSLogListJson)response.getData();
                            break;
                    }
                }
                break;
        }
        return super.onResult(result, api, code, response);
    }
}
