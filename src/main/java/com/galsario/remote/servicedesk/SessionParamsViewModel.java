/*
 * Holder for the team, session and channel a service desk screen works on, plus observable channel
 * id, server info and session data. Setters return this, so the three ids can be set in one
 * chained call. The channelId field and channelIdLiveData are separate: setChannelId does not post
 * to the live data.
 */
package com.galsario.remote.servicedesk;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.braravik.json.BraravikSSServerInfoJson;

public class SessionParamsViewModel extends ViewModel {

    private int teamId;
    private int sessionId;
    private String channelId;

    public final MutableLiveData<String> channelIdLiveData = new MutableLiveData<>("");
    public final MutableLiveData<BraravikSSServerInfoJson> serverInfo = new MutableLiveData<>();

    public final MutableLiveData<SupportSession> sessionData = new MutableLiveData<>();

    public String getChannelId() {
        return channelId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public int getTeamId() {
        return teamId;
    }

    public SessionParamsViewModel setChannelId(String id) {
        channelId = id;
        return this;
    }

    public SessionParamsViewModel setSessionId(int id) {
        sessionId = id;
        return this;
    }

    public SessionParamsViewModel setTeamId(int id) {
        teamId = id;
        return this;
    }

}
