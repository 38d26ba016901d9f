/*
 * Holds one LiveData per server operation: fetching a server's tag info, deleting, assigning tags
 * and renaming. Each operation method posts loading and starts a request task. The task's listener
 * posts success on result 2, or otherwise an error with the task's summary. Each method returns
 * the same LiveData its getter exposes, so repeated or overlapping calls share it and results land
 * in the order their tasks finish. Values go through postValue, so values posted before the main
 * thread runs can collapse into the last one, for instance a loading value replaced by a fast
 * success.
 */
package com.galsario.remote.serverlist;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikTagInfoJson;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.src.AssignTagTask;
import com.galsario.braravik.task.src.CreateTask;
import com.galsario.braravik.task.src.IntParamTask;
import com.galsario.braravik.task.src.TagInfoTask;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.OptionEntry;
import com.galsario.remote.braravik.BraravikTaskListener;

import java.util.List;

public class ServerOperationViewModel extends ViewModel {
    /**
     * Data is the fetched entry for the info call and true for the other operations; errors carry
     * null data.
     */
    private final MutableLiveData<Resource<OptionEntry>> serverInfo = new MutableLiveData<>();
    private final MutableLiveData<Resource<Boolean>> renameState = new MutableLiveData<>();
    private final MutableLiveData<Resource<Boolean>> deleteState = new MutableLiveData<>();
    private final MutableLiveData<Resource<Boolean>> addTagsState = new MutableLiveData<>();

    /**
     * Takes the server uid as a string, while the other operations take an int id.
     */
    public MutableLiveData<Resource<OptionEntry>> fetchServerInfo(final @NonNull BraravikClient braravikClient, final String serverUid) {
        serverInfo.postValue(Resource.loading(null));

        RequestTask task = TagInfoTask.createTypeOne(braravikClient, serverUid);
        task.setListener(new BraravikTaskListener(new RequestTask.TaskListener() {
            @Override
            public void onFinished(RequestTask task, int result, boolean isFinished) {
                switch (result) {
                    // 2: the task succeeded
                    case 2:
                        // The cast relies on createTypeOne returning a TagInfoTask.
                        BraravikTagInfoJson braravikTagInfoJson = ((TagInfoTask) task).getTagInfoJson();
                        // A success with no tag info posts nothing, so observers stay at loading.
                        if (braravikTagInfoJson != null) {
                            OptionEntry optionEntry = new OptionEntry(braravikTagInfoJson.getId(), braravikTagInfoJson.getName(), null, true);
                            serverInfo.postValue(Resource.success(optionEntry));
                        }
                        break;
                    default:
                        String errMessage = task.getState().summarize();
                        serverInfo.postValue(Resource.error(errMessage, null));
                        break;
                }
            }
        }));
        task.start();
        return serverInfo;
    }

    public MutableLiveData<Resource<Boolean>> deleteServer(final @NonNull BraravikClient braravikClient, final int serverId) {
        deleteState.postValue(Resource.loading(null));

        // The server id is the only value the delete task receives.
        RequestTask task = new IntParamTask(braravikClient, serverId);
        task.setListener(new BraravikTaskListener(new RequestTask.TaskListener() {
            @Override
            public void onFinished(RequestTask requestTask, int result, boolean isFinished) {
                switch (result) {
                    // 2: the task succeeded
                    case 2:
                        deleteState.postValue(Resource.success(true));
                        break;
                    default:
                        String errMessage = requestTask.getState().summarize();
                        deleteState.postValue(Resource.error(errMessage, null));
                        break;
                }
            }
        }));
        task.start();
        return deleteState;
    }

    /**
     * The getters return the same objects the operation methods return, so observers can attach
     * before an operation starts.
     */
    public MutableLiveData<Resource<Boolean>> getDeleteState() {
        return deleteState;
    }

    public MutableLiveData<Resource<OptionEntry>> getServerInfo() {
        return serverInfo;
    }

    public MutableLiveData<Resource<Boolean>> getAddTagsState() {
        return addTagsState;
    }

    public MutableLiveData<Resource<Boolean>> getRenameState() {
        return renameState;
    }

    public MutableLiveData<Resource<Boolean>> addServerTags(final @NonNull BraravikClient braravikClient,
                                               final int targetId, final List<String> tagList) {
        addTagsState.postValue(Resource.loading(null));

        // The target id and the whole tag list go in a single task.
        RequestTask task = new AssignTagTask(braravikClient, targetId, tagList);
        task.setListener(new BraravikTaskListener(new RequestTask.TaskListener() {
            @Override
            public void onFinished(RequestTask requestTask, int result, boolean isFinished) {
                switch (result) {
                    // 2: the task succeeded
                    case 2:
                        addTagsState.postValue(Resource.success(true));
                        break;
                    default:
                        String errMessage = requestTask.getState().summarize();
                        addTagsState.postValue(Resource.error(errMessage, null));
                        break;
                }
            }
        }));
        task.start();
        return addTagsState;
    }

    public MutableLiveData<Resource<Boolean>> renameServer(final @NonNull BraravikClient braravikClient,
                                              final int serverId, final String name) {
        renameState.postValue(Resource.loading(null));

        // The rename task gets the server id and the new name together.
        RequestTask task = CreateTask.create(braravikClient, serverId, name);
        task.setListener(new BraravikTaskListener(new RequestTask.TaskListener() {
            @Override
            public void onFinished(RequestTask requestTask, int result, boolean isFinished) {
                switch (result) {
                    // 2: the task succeeded
                    case 2:
                        renameState.postValue(Resource.success(true));
                        break;
                    default:
                        String errMessage = requestTask.getState().summarize();
                        renameState.postValue(Resource.error(errMessage, null));
                        break;
                }
            }
        }));
        task.start();
        return renameState;
    }
}
