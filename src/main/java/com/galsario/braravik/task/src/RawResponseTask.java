/*
 * Submits one set-unsolved-events request for a team and session, passing key as the events value,
 * and keeps the response data without casting it. Both ids are sent as decimal strings, e.g.
 * sessionId 305 becomes "305". A result-1 callback stores the data only when code is 2 and the
 * result is success.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.SetUnsolvedEventsRequest;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class RawResponseTask extends RequestTask {
    private final int teamId;
    private final int sessionId;
    private final String key;
    /**
     * Kept as a plain Object, so whatever data the response carries is stored as is; it is null
     * before completion and after failure.
     */
    private Object result;

    public RawResponseTask(BraravikClient client, int teamId, int sessionId, String key) {
        super(client);
        this.teamId = teamId;
        this.sessionId = sessionId;
        this.key = key;
    }

    @Override
    protected boolean onResult(int result, BraravikApi api, int code, BraravikResponse response) {
        switch(result){
            case 0:
                submitRequest(1, new SetUnsolvedEventsRequest.SetUnsolvedEventsBuilder(getContext(),String.valueOf(teamId),String.valueOf(sessionId)).setEvents(key).build());
                break;
            case 1:
                if(code == 2 && response.getResult() == ResponseCodes.SUCCESS){
                    // this. is required because the parameter named result hides this field.
                    this.result = response.getData();
                }
                break;
        }
        return super.onResult(result, api, code, response);
    }

    public Object getResult() {
        return result;
    }
}
