/*
 * Submits one session-note update for a team, session and user, with a name and note text, and
 * keeps no result. The result-0 callback sends the request with the three ids as decimal strings.
 * The result-1 callback does nothing itself, so how the task finishes is left to the superclass.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.UpdateSessionNoteRequest;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class SessionUpdateTask extends RequestTask {
    private final int teamId;
    private final int sessionId;
    private final int userId;
    private final String name;
    private final String note;

    /**
     * All values are final and fixed at construction; name and note are sent unchanged, including
     * null.
     */
    public SessionUpdateTask(BraravikClient client, int team, int session, int userId, String name, String note) {
        super(client);
        this.teamId = team;
        this.sessionId = session;
        this.userId = userId;
        this.name = name;
        this.note = note;
    }

    @Override
    protected boolean onResult(int result, BraravikApi api, int code, BraravikResponse response) {
        switch(result){
            case 0:
                submitRequest(1,new UpdateSessionNoteRequest(getContext(),String.valueOf(teamId),String.valueOf(sessionId),String.valueOf(userId),name,note));
                break;
            case 1:
                // There is nothing to store for this request, so the callback falls through to the
                // superclass.
                break;
        }
        return super.onResult(result, api, code, response);
    }
}
