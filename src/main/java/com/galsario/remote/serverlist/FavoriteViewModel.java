/*
 * Fetches the account's favorite computers and adds or removes favorites through the Braravik
 * client, publishing results through LiveData. loadFavorites skips any version that is not newer
 * than the last one seen. It posts a FavoriteSyncResult when the preference task finishes with
 * state 2. actionFavorites runs an update task on a named background thread and marks the action
 * LiveData as loading; the task later posts an error or a success. Both LiveData objects live as
 * long as the view model, so an observer of a returned instance sees every later result.
 */
package com.galsario.remote.serverlist;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikPreferenceJson;
import com.galsario.braravik.json.BraravikUPreferenceJson;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.src.PreferenceTask;
import com.galsario.braravik.task.src.UpdatePreferenceTask;
import com.galsario.remote.Resource;
import com.galsario.remote.braravik.BraravikTaskListener;
import com.galsario.remote.utils.thread.ThreadHelper;

import java.util.List;

public class FavoriteViewModel extends ViewModel {
    private final MutableLiveData<FavoriteSyncResult> favoritesLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<FavoriteSyncResult>> actionLiveData = new MutableLiveData<>();

    /**
     * Highest version requested or received. It starts at 0, so the first call with a positive
     * version always loads. Example: with lastVersion 5, a call with 5 returns at once, while a
     * call with 7 sets 7 and sends a request.
     */
    private int lastVersion;

    public MutableLiveData<Resource<FavoriteSyncResult>> actionFavorites(@NonNull BraravikClient braravikContext, List<String> computerUUids, boolean add) {
        // A null or empty list returns the LiveData unchanged, without setting a loading state.
        if (computerUUids == null || computerUUids.size() == 0) {
            return actionLiveData;
        }
        ThreadHelper.submitNamed(new FavoriteActionTask(braravikContext, computerUUids, add), "actionFavoritesList");
        // setValue applies now on the calling thread, while the task's postValue is applied later
        // on the main thread, so loading is shown before the result replaces it.
        actionLiveData.setValue(Resource.loading(null));
        return actionLiveData;
    }

    public MutableLiveData<FavoriteSyncResult> loadFavorites(@NonNull BraravikClient braravikContext, int version) {
        if (lastVersion >= version) {
            return favoritesLiveData;
        }
        // The field is updated before the request, so a repeated call with the same version while
        // the request is in flight is skipped. If the request fails, a later call with that same
        // version is skipped too.
        lastVersion = version;

        RequestTask requestTask = new PreferenceTask(braravikContext);
        requestTask.setListener(new BraravikTaskListener(new RequestTask.TaskListener() {
            @Override
            public void onFinished(RequestTask task, int state, boolean isPolling) {
                // Only state 2 with a non-null preference posts a value; any other outcome leaves
                // favoritesLiveData unchanged.
                if (state == 2) {
                    BraravikPreferenceJson preference = ((PreferenceTask) task).getPreference();
                    if (preference != null) {
                        FavoriteSyncResult result = new FavoriteSyncResult(preference.getEmail(), preference.getVersion(), preference.getFavorComputers());
                        // The server's version replaces the requested one and may be lower or
                        // higher than it.
                        lastVersion = preference.getVersion();
                        favoritesLiveData.postValue(result);
                    }
                }
            }
        }));
        requestTask.start();

        return favoritesLiveData;
    }

    public MutableLiveData<Resource<FavoriteSyncResult>> getActionResult() {
        return actionLiveData;
    }

    public MutableLiveData<FavoriteSyncResult> getFavorites() {
        return favoritesLiveData;
    }

    private class FavoriteActionTask implements Runnable {
        private BraravikClient braravikContext;
        private List<String> uuids;
        private boolean add;
        private FavoriteSyncResult result;
        private int remainingBatches; // Number of batches still pending

        public FavoriteActionTask(BraravikClient braravikContext, List<String> uuids, boolean add) {
            this.braravikContext = braravikContext;
            this.uuids = uuids;
            this.add = add;
            // All UUIDs are sent in a single request, so there is exactly one batch.
            this.remainingBatches = 1;
        }

        @Override
        public void run() {
            UpdatePreferenceTask requestTask = new UpdatePreferenceTask(braravikContext);
            // Joins the ids with commas, then drops the trailing comma. Example: ["a", "b"] gives
            // "a,b," and then "a,b". An empty list would make deleteCharAt(-1) throw;
            // actionFavorites prevents this.
            StringBuilder sb = new StringBuilder();
            for (String uuid : uuids) {
                sb.append(uuid).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            // The add flag decides whether the joined ids go into the add field or the remove
            // field of the request.
            if (add) {
                requestTask.setAddFavorComputers(sb.toString());
            } else {
                requestTask.setRemoveFavorComputers(sb.toString());
            }

            requestTask.setListener(new BraravikTaskListener(new RequestTask.TaskListener() {
                @Override
                public void onFinished(RequestTask task, int state, boolean isPolling) {
                    // Locks on the task instance so the counter and result stay consistent if
                    // callbacks overlap.
                    synchronized (FavoriteActionTask.this) {
                        remainingBatches--; // Decrement the number of remaining batches
                        if (state != 2) {
                            // On failure only an error is posted, carrying the task state's
                            // message or null; no partial result is published.
                            actionLiveData.postValue(Resource.error(task.getState() != null ? task.getState().getMessage() : null, null));
                        } else {
                            BraravikUPreferenceJson preference = ((UpdatePreferenceTask) task).getResult();
                            if (preference != null) {
                                // The first response builds the result. Later responses overwrite
                                // the version and extend the success and failed sets.
                                if (result == null) {
                                    result = new FavoriteSyncResult(preference.getEmail(), preference.getVersion(), preference.getUpdated_computers(), preference.getFailed_computers(), preference.getAction());
                                } else {
                                    result.setVersion(preference.getVersion());
                                    result.addSuccessComputers(preference.getUpdated_computers());
                                    result.addFailedComputers(preference.getFailed_computers());
                                }
                            }
                            // Check if all batches have been processed
                            if (remainingBatches == 0) {
                                // Success is posted only when the counter reaches 0. With one
                                // batch, that is the first successful callback. result is still
                                // null if the response carried no preference.
                                actionLiveData.postValue(Resource.success(result));
                            }
                        }
                    }
                }
            }));
            requestTask.start();
        }
    }
}
