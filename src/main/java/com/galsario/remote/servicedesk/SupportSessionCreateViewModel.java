/*
 * Logs a support-session event through two chained requests and reports progress in
 * sessionLiveData as loading, error or success. The first task fetches a log token for the team
 * and session. On success, a single-event log list is built, serialized with Gson and sent by a
 * second task using that token's access token. The log list that the second task returns is then
 * parsed and posted. Both public methods follow the same chain and differ only in whether the
 * event carries a subject.
 */
package com.galsario.remote.servicedesk;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.TaskResult;
import com.galsario.braravik.task.src.SessionLogListTask;
import com.galsario.braravik.task.src.SessionLogTokenTask;
import com.galsario.remote.braravik.BraravikTaskListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupportSessionCreateViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");
    /**
     * Always written with postValue, so the task callbacks may run on any thread.
     */
    public final MutableLiveData<Resource<SupportSessionLogList2>> sessionLiveData = new MutableLiveData<>();

    public SupportSessionCreateViewModel() {
    }

    /**
     * Posts loading first so observers see progress before either request finishes. Each finished
     * chain then posts one error or one success.
     */
    public void createSession(BraravikClient client, int teamId, int supportSessionId, String eventId) {
        sessionLiveData.postValue(Resource.loading(null));
        SessionLogTokenTask task = new SessionLogTokenTask(client, teamId, supportSessionId);
        task.startWithListener(new BraravikTaskListener(new RequestTask.TaskListener() {
            @Override
            public void onFinished(RequestTask requestTask, int resultCode, boolean isTokenError) {
                // Only result code 2 counts as success. Any other code ends the chain with an
                // empty error message, and the second request is never made.
                if (resultCode != 2) {
                    sessionLiveData.postValue(Resource.error("", null, 0));
                } else {
                    // The event carries the client's current auth token along with the session id
                    // and event id.
                    final SupportSessionEvent logEvent = new SupportSessionEvent(supportSessionId, client.getAuthToken(), eventId);
                    final SupportSessionLogList logList = new SupportSessionLogList();
                    logList.addLog(logEvent);
                    // The token task's access token authorizes the upload of the JSON-serialized
                    // list holding this one event.
                    SessionLogListTask task2 = new SessionLogListTask(client, new Gson().toJson(logList), ((SessionLogTokenTask) requestTask).getLogToken().getAccessToken());
                    task2.startWithListener(new BraravikTaskListener(new RequestTask.TaskListener() {

                        @Override
                        public void onFinished(RequestTask requestTask, int resultCode, boolean isTokenError) {
                            if (resultCode != 2) {
                                // A missing task state yields an empty message; otherwise the
                                // state's summary becomes the error text.
                                final TaskResult taskResult = requestTask.getState();
                                sessionLiveData.postValue(Resource.error(taskResult == null ? "" : taskResult.summarize(), null, 0));
                            } else {
                                // Parses the log list that the second task returned, not the list
                                // that was just sent.
                                sessionLiveData.postValue(Resource.success(SupportSessionLog.parseLogList(((SessionLogListTask) requestTask).getLogList())));
                            }
                        }
                    }));
                }
            }
        }));
    }

    /**
     * Runs the same chain as createSession, except that the event is built with a subject as well.
     */
    public void createSessionWithDetails(BraravikClient client, int teamId, int supportSessionId, String eventId, String subject) {
        sessionLiveData.postValue(Resource.loading(null));
        SessionLogTokenTask task = new SessionLogTokenTask(client, teamId, supportSessionId);
        task.startWithListener(new BraravikTaskListener(new RequestTask.TaskListener() {
            @Override
            public void onFinished(RequestTask requestTask, int resultCode, boolean isTokenError) {
                if (resultCode != 2) {
                    sessionLiveData.postValue(Resource.error("", null, 0));
                } else {
                    final SupportSessionEvent logEvent = new SupportSessionEvent(supportSessionId, client.getAuthToken(), eventId, subject);
                    final SupportSessionLogList logList = new SupportSessionLogList();
                    logList.addLog(logEvent);
                    SessionLogListTask task2 = new SessionLogListTask(client, new Gson().toJson(logList), ((SessionLogTokenTask) requestTask).getLogToken().getAccessToken());
                    task2.startWithListener(new BraravikTaskListener(new RequestTask.TaskListener() {

                        @Override
                        public void onFinished(RequestTask requestTask, int resultCode, boolean isTokenError) {
                            if (resultCode != 2) {
                                final TaskResult taskResult = requestTask.getState();
                                sessionLiveData.postValue(Resource.error(taskResult == null ? "" : taskResult.summarize(), null, 0));
                            } else {
                                sessionLiveData.postValue(Resource.success(SupportSessionLog.parseLogList(((SessionLogListTask) requestTask).getLogList())));
                            }
                        }
                    }));
                }
            }
        }));
    }
}
