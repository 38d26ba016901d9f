/*
 * Fetches one note by team, session and note id, and keeps the typed note. The result-0 callback
 * submits the request with all three ids as decimal strings, e.g. noteId 12 becomes "12". The
 * result-1 callback stores the response data only when code is 2 and the result is success.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.SessionNoteRequest2;
import com.galsario.braravik.json.BraravikSSSessionNoteJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class SessionNoteTask extends RequestTask {
    private final int teamId;
    private final int sessionId;
    private final int noteId;

    /**
     * Null until a successful result-1 response arrives; getNote returns null otherwise.
     */
    private BraravikSSSessionNoteJson note;

    public BraravikSSSessionNoteJson getNote() {
        return note;
    }

    public SessionNoteTask(BraravikClient client, int teamId, int sessionId, int noteId) {
        super(client);
        this.teamId = teamId;
        this.sessionId = sessionId;
        this.noteId = noteId;
    }
    @Override
    protected boolean onResult(int result, BraravikApi api, int code, BraravikResponse response) {
        switch(result){
            case 0:
                // The argument order is team, session, note, matching the constructor.
                submitRequest(1,new SessionNoteRequest2(getContext(),String.valueOf(teamId),String.valueOf(sessionId),String.valueOf(noteId)));
                break;
            case 1:
                if(code == 2){
                    switch(response.getResult()){
                        case ResponseCodes.SUCCESS:
                            note = (BraravikSSSessionNoteJson)response.getData();
                            break;
                    }
                }
                break;
        }
        return super.onResult(result, api, code, response);
    }
}
