/*
 * Fetches a session's log list in two steps. It first gets an access token through
 * SessionLogTokenTask when the cached one is missing or near expiry, then queries logs with
 * SessionLogListQueryTask, publishing progress and outcome on result. requestType serves as a busy
 * flag: fetchSession sets it and the callbacks reset it to -1, so one fetch runs at a time. Start
 * and end log times set beforehand apply to the next query only.
 */
package com.galsario.remote.servicedesk;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.src.SessionLogListQueryTask;
import com.galsario.braravik.task.src.SessionLogTokenTask;
import com.galsario.remote.Resource;
import com.galsario.remote.utils.StringUtils;

@Deprecated
public class SessionViewModel extends ViewModel {

    public final MutableLiveData<Resource<SessionResult>> result = new MutableLiveData<>();

    private SessionLogListQueryTask sessionTask;
    private SessionLogTokenTask tokenTask;

    private long lastTokenTime;
    private long tokenTtl;
    private String accessToken;

    private String pendingEndLogTime;
    private String pendingStartLogTime;

    /**
     * -1 means idle; any other value is the type of the fetch in progress.
     */
    private int requestType = -1;

    private void requestSession(BraravikClient client, int id, String token) {
        // The query task is built once, with the first client and id, and reused; later calls only
        // swap in the token.
        if (sessionTask == null) {
            sessionTask = new SessionLogListQueryTask(client, id, token);
        } else {
            sessionTask.sessionKey(token);
        }

        sessionTask.email("200").notify(false);
        sessionTask.phone(pendingEndLogTime);
        // Pending times are cleared once handed to the task, so a later fetch with no new setter
        // calls sends null for them.
        pendingEndLogTime = null;

        sessionTask.name(pendingStartLogTime);
        pendingStartLogTime = null;

        sessionTask.startWithListener(new RequestTask.TaskListener() {
            @Override
            public void onFinished(RequestTask task, int resultCode, boolean statusOK) {
                if (statusOK) {
                    if (resultCode == 2) {
                        SessionLogListQueryTask cmdTask = (SessionLogListQueryTask) task;
                        com.galsario.braravik.json.BraravikSSLogListJson logJson = cmdTask.getLogList();
                        SupportSessionLogList2 list = SupportSessionLog.parseLogList(logJson);
                        // The SessionResult is built before requestType is reset below, so it
                        // carries the type of this fetch.
                        result.postValue(Resource.success(
                                new SessionResult(list, requestType, tokenTtl, lastTokenTime, token)));
                    } else {
                        result.postValue(Resource.error("", null));
                    }
                } else {
                    result.postValue(Resource.error("", null));
                }

                requestType = -1;
            }
        });
    }

    public void fetchSession(int type, BraravikClient client, int teamId, int id) {
        // While a fetch is running, the current value is re-posted instead of starting another
        // fetch, so observers still get a callback.
        if (requestType != -1) {
            result.postValue(result.getValue());
            return;
        }

        requestType = type;

        if (type == 1 || type == 0) {
            // Types 0 and 1 publish a loading state first. This uses setValue, so fetchSession
            // must be called on the main thread.
            result.setValue(Resource.loading(null));
        }

        if (tokenTask == null) {
            tokenTask = new SessionLogTokenTask(client, teamId, id);
        }

        // the cached token is reused until 300 seconds before its time to live runs out
        boolean tokenExpired = (System.currentTimeMillis() - lastTokenTime > (tokenTtl - 300L) * 1000L);
        // With tokenTtl 3600 seconds, the token is reused until 3,300,000 ms have passed since
        // lastTokenTime. Before any token both fields are 0, so the limit is -300,000 ms and a
        // token is always fetched.
        if (!tokenExpired && !StringUtils.isEmpty(accessToken)) {
            requestSession(client, id, accessToken);
        } else {
            tokenTask.startWithListener(new RequestTask.TaskListener() {
                @Override
                public void onFinished(RequestTask task, int resultCode, boolean statusOK) {
                    if (statusOK && resultCode == 2) {
                        lastTokenTime = System.currentTimeMillis();
                        SessionLogTokenTask cmdTask = (SessionLogTokenTask) task;
                        tokenTtl = cmdTask.getLogToken().getTokenTtl();
                        accessToken = cmdTask.getLogToken().getAccessToken();
                        requestSession(client, id, cmdTask.getLogToken().getAccessToken());
                    } else {
                        requestType = -1;
                        result.postValue(Resource.error("", null));
                    }
                }
            });
        }
    }


    public void setEndLogTime(String time) {
        pendingEndLogTime = time;
    }

    public void setStartLogTime(String time) {
        pendingStartLogTime = time;
    }
}
