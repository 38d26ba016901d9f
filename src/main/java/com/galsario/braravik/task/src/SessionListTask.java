/*
 * Searches the support sessions of one team by keyword and keeps the typed list. At result 0 it
 * submits the request with the team id as a decimal string. At result 1 it stores the data only
 * when code is 2 and the result is success.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.SupportSessionListRequest;
import com.galsario.braravik.json.BraravikSSListJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class SessionListTask extends RequestTask {
    private final int teamId;
    /**
     * Passed to the request unchanged, including when it is null or empty.
     */
    private final String keyword;
    /**
     * Null until a successful result-1 response arrives.
     */
    private BraravikSSListJson list;

    public BraravikSSListJson getList() {
        return list;
    }

    public SessionListTask(BraravikClient client, int teamId, String keyword) {
        super(client);
        this.keyword = keyword;
        this.teamId = teamId;
    }

    @Override
    protected boolean onResult(int result, BraravikApi api, int code, BraravikResponse response) {
        switch(result){
            case 0:
                submitRequest(1,new SupportSessionListRequest(getContext(), String.valueOf(teamId), keyword));
                break;
            case 1:
                if(code == 2){
                    switch(response.getResult()){
                        case ResponseCodes.SUCCESS:
                            list = (BraravikSSListJson)response.getData();
                            break;
                    }
                }
                break;
        }
        return super.onResult(result, api, code, response);
    }
}
