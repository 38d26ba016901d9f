/*
 * Retrieves a session log list for a session key and a team, and keeps the typed result. Unlike
 * the builder-based tasks, the fluent setters live on the task itself and return it, so they must
 * run before the result-0 callback reads the fields. That callback passes every field to the
 * request builder. The result-1 callback keeps the data only when code is 2 and the result is
 * success.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.SessionLogRetrieveRequest;
import com.galsario.braravik.json.BraravikSSLogListJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class SessionLogListQueryTask extends RequestTask {
    private final int teamId;
    private String sessionKey;
    private String phone;
    private String name;
    private String email;
    /**
     * False unless notify(true) is called; it is sent to the request's order setting.
     */
    private boolean notify;
    private String remark;
    private BraravikSSLogListJson logList;

    public BraravikSSLogListJson getLogList() {
        return logList;
    }

    /**
     * Each fluent setter overwrites its field and returns this, so repeated calls keep the last
     * value.
     */
    public SessionLogListQueryTask name(String name){
        this.name = name;
        return this;
    }
    public SessionLogListQueryTask phone(String phone){
        this.phone = phone;
        return this;
    }
    public SessionLogListQueryTask email(String email){
        this.email = email;
        return this;
    }
    public SessionLogListQueryTask remark(String remark){
        this.remark = remark;
        return this;
    }
    public SessionLogListQueryTask notify(boolean notify){
        this.notify = notify;
        return this;
    }
    public SessionLogListQueryTask sessionKey(String sessionKey){
        this.sessionKey = sessionKey;
        return this;
    }

    public SessionLogListQueryTask(BraravikClient client, int teamId, String key) {
        super(client);
        this.teamId = teamId;
        // The constructor's key seeds sessionKey, and a later sessionKey() call replaces it.
        this.sessionKey = key;
    }

    @Override
    protected boolean onResult(int result, BraravikApi api, int code, BraravikResponse response) {
        switch(result){
            case 0:
                // Only teamId is converted with String.valueOf; the other strings pass through
                // unchanged, so unset ones arrive as null.
                submitRequest(1,new SessionLogRetrieveRequest.SessionLogRetrieveBuilder(getContext(),sessionKey).withSupportSessionId(String.valueOf(teamId)).withStartTime(name).withMaxNumber(email).withEndTime(phone).withOrder(notify).withTeamCode(remark).getRequest());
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
