/*
 * Sends one raw command for a team's session through a RawResponseTask and publishes the outcome
 * on result: an error, or a success with no data. Each call starts a new task. postValue is used,
 * so the update can come from any thread.
 */
package com.galsario.remote.servicedesk;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.src.RawResponseTask;
import com.galsario.remote.Resource;
import com.galsario.remote.braravik.BraravikTaskListener;

public class SessionCommandViewModel extends ViewModel {
    public final MutableLiveData<Resource<String>> result = new MutableLiveData<>();

    public void sendCommand(BraravikClient client, int teamId, int sessionId, String command) {

        RawResponseTask task = new RawResponseTask(client, teamId, sessionId, command);
        task.startWithListener(new BraravikTaskListener(new RequestTask.TaskListener() {
            @Override
            public void onFinished(RequestTask requestTask, int resultCode, boolean statusOK) {
                // Only result code 2 counts as success; statusOK is not consulted.
                if (resultCode != 2) {
                    result.postValue(Resource.error("error", null));
                } else {
                    result.postValue(Resource.success(null));
                }
            }
        }));
    }
}
