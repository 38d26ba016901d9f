/*
 * Keeps one LiveData of Resource-wrapped team lists. loadTeams publishes a loading state right
 * away, starts a TeamListTask and, from that task's listener, posts either an error carrying the
 * task state's message or a success carrying the converted teams. The same LiveData is returned by
 * getTeams and loadTeams, so each call to loadTeams reuses it.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikTeamItemJson;
import com.galsario.braravik.json.BraravikTeamListJson;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.TeamListTask;
import com.galsario.remote.Resource;
import com.galsario.remote.preference.TeamItem;

import java.util.ArrayList;
import java.util.List;

public class TeamListViewModel extends ViewModel {

    private final MutableLiveData<Resource<List<TeamItem>>> teams = new MutableLiveData<>();

    public MutableLiveData<Resource<List<TeamItem>>> getTeams() {
        return teams;
    }

    /**
     * Requests the team list and publishes loading, error and success states.
     */
    public MutableLiveData<Resource<List<TeamItem>>> loadTeams(@NonNull BraravikClient context) {

        // setValue publishes the loading state synchronously, which means loadTeams must be called
        // on the main thread.
        teams.setValue(Resource.loading(null));

        RequestTask task = new TeamListTask(context);
        task.setListener(new RequestTask.TaskListener() {
            @Override
            public void onFinished(@NonNull RequestTask task, int resultCode, boolean isFinished) {
                // Callbacks that report an unfinished task are ignored, so only the final callback
                // changes the state.
                if (!isFinished) return;
                // 2 is the success result code
                if (resultCode != 2) {
                    teams.postValue(Resource.error(task.getState().getMessage(), null));
                    return;
                }

                // The cast is valid because this listener is only attached to the TeamListTask
                // created above.
                BraravikTeamListJson ts = ((TeamListTask) task).getTeamList();
                // If the response or its team array is missing, success is posted with a null
                // list. An empty array gives an empty list.
                List<TeamItem> list = null;
                if (ts != null && ts.getTeams() != null) {
                    list = new ArrayList<>();
                    for (BraravikTeamItemJson item : ts.getTeams()) {
                        list.add(TeamItem.fromJson(item));
                    }
                }


                // postValue can be called from any thread, so the listener's thread does not
                // matter.
                teams.postValue(Resource.success(list));

            }
        });
        task.start();
        return teams;
    }
}
