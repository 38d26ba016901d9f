/*
 * Runs remote requests for one server's detail screen and exposes each outcome as a Resource in
 * LiveData. Each public request method builds a task, attaches a listener and starts the task, and
 * only then sets a loading value with setValue. The listener later posts success or error with
 * postValue. A posted value is applied on the main thread after the current main-thread work, so
 * the loading value set here is seen first and the result then replaces it. fetchWithMode and
 * fetchAccessTask check isFinished themselves, while the other methods wrap their lambda in
 * BraravikTaskListener.
 */
package com.galsario.remote.detail;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikServerDetailJson;
import com.galsario.braravik.json.BraravikServiceTokenJson;
import com.galsario.braravik.task.LookupTask;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.ServerDetailTask;
import com.galsario.braravik.task.ServiceTokensTask;
import com.galsario.braravik.task.SessionCheckTask;
import com.galsario.braravik.task.SourceAccountTask;
import com.galsario.braravik.task.SourceCodeTask;
import com.galsario.braravik.task.SourceIndexTask;
import com.galsario.braravik.task.SourcePairTask;
import com.galsario.braravik.task.TaskResult;
import com.galsario.braravik.task.src.StringListTask;
import com.galsario.remote.Resource;
import com.galsario.remote.braravik.BraravikTaskListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds one MutableLiveData per request kind. Each fetch starts a task and returns that same holder, so a
 * second call on the same holder replaces the earlier result. Result code 2 is success throughout,
 * and a null task state yields an empty error message.
 */
public class DetailViewModel extends ViewModel {
    /**
     * Mode values passed to SourceIndexTask and echoed back as ResultData.data, so observers of
     * modeData can tell which mode a value belongs to.
     */
    public static final  int                        MODE_DEFAULT = 1;
    public static final  int                        MODE_ALTERNATE = 2;
    public static final  int                        MODE_AUTH_ERROR = 3;
    /**
     * Source-only marker placed on mode parameters; it has no members and performs no check of its
     * own.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeDef {
    }
    private final        MutableLiveData<Resource<BraravikServerDetailJson>> serverDetailData = new MutableLiveData<>();
    /**
     * Shared by fetchDefaultMode, fetchAlternateMode and fetchAuthErrorMode, so a later call's
     * values overwrite an earlier one's.
     */
    private final        MutableLiveData<Resource<ResultData>>             modeData         = new MutableLiveData<>();
    private final        MutableLiveData<Resource<ResultData>>             checkData        = new MutableLiveData<>();
    /**
     * Written by both fetchAuthStatus and fetchAuthTask, so its latest value may come from either
     * request.
     */
    private final        MutableLiveData<Resource<ResultData>>             authData         = new MutableLiveData<>();
    private final        MutableLiveData<Resource<ResultData>>             renameData       = new MutableLiveData<>();
    private final        MutableLiveData<Resource<ResultData>>             noteData         = new MutableLiveData<>();
    private final        MutableLiveData<Resource<ResultData>>             accessData       = new MutableLiveData<>();
    private final        MutableLiveData<Resource<BraravikServiceTokenJson>> serviceTokenData = new MutableLiveData<>();

    /**
     * Result payload: data holds whatever the request echoes (a mode, a note, a new name or null).
     * authError is set to true only by fetchWithMode on result code 3.
     */
    public static class ResultData {
        public final Object  data;

        public final boolean authError;

        public ResultData(Object data) {
            this(data, false);
        }

        public ResultData(Object data, boolean authError) {
            this.data = data;
            this.authError = authError;
        }
    }

    @UiThread
    private MutableLiveData<Resource<ResultData>> fetchWithMode(@NonNull final BraravikClient braravikClient,
                                                     @NonNull final String uuid,
                                                     @ModeDef
                                                     final int mode) {

        RequestTask              task     = new SourceIndexTask(braravikClient, uuid, mode);
        // Intermediate callbacks are dropped; only a finished task posts a value.
        RequestTask.TaskListener listener = (t, resultCode, isFinished) -> {
            if (!isFinished) {
                return;
            }

            // result code 2 is success, 3 is an authentication failure
            if (resultCode == 2) {
                modeData.postValue(Resource.success(new ResultData(mode)));
            } else {
                // Both error branches build the same message and differ only in the authError flag
                // inside ResultData.
                TaskResult state   = t.getState();
                String     message = (state == null) ? "" : state.describe();
                if (resultCode == 3) {
                    modeData.postValue(Resource.error(message, new ResultData(mode, true)));
                } else {
                    modeData.postValue(Resource.error(message, new ResultData(mode)));
                }
            }
        };

        task.setListener(listener);

        task.start();

        // Unlike the other requests, whose loading values carry null, this loading value already
        // carries the mode.
        modeData.setValue(Resource.loading(new ResultData(mode)));

        return modeData;
    }

    @UiThread
    private MutableLiveData<Resource<ResultData>> fetchAccessTask(@NonNull final BraravikClient braravikClient,
                                                       @NonNull final String uuid) {

        // Reports through a plain TaskListener, and its error message comes from summarize()
        // rather than describe().
        RequestTask              task     = new StringListTask(braravikClient, uuid);
        RequestTask.TaskListener listener = new RequestTask.TaskListener() {
            @Override
            public void onFinished(RequestTask task, int resultCode, boolean isFinished) {
                if (!isFinished) {
                    return;
                }

                if (resultCode == 2) {
                    // Both outcomes carry null data, so observers learn only whether it worked and
                    // the message.
                    accessData.postValue(Resource.success(null));
                } else {
                    TaskResult state   = task.getState();
                    String     message = (state == null) ? "" : state.summarize();
                    accessData.postValue(Resource.error(message, null));
                }
            }
        };

        task.setListener(listener);

        task.start();

        accessData.setValue(Resource.loading(null));

        return accessData;
    }


    public MutableLiveData<Resource<ResultData>> getAccessData() {
        return accessData;
    }

    public MutableLiveData<Resource<ResultData>> getModeData() {
        return modeData;
    }

    public MutableLiveData<Resource<ResultData>> getRenameData() {
        return renameData;
    }

    public MutableLiveData<Resource<BraravikServiceTokenJson>> getServiceTokenData() {
        return serviceTokenData;
    }

    public MutableLiveData<Resource<ResultData>> getNoteData() {
        return noteData;
    }

    /**
     * Thin wrapper: the result lands in the shared modeData with MODE_ALTERNATE as its data.
     */
    public MutableLiveData<Resource<ResultData>> fetchAlternateMode(@NonNull final BraravikClient braravikClient,
                                                         @NonNull final String uuid) {
        return fetchWithMode(braravikClient, uuid, MODE_ALTERNATE);
    }

    @UiThread
    public MutableLiveData<Resource<ResultData>> updateNote(@NonNull final BraravikClient braravikClient,
                                                 @NonNull final String uuid,
                                                 @NonNull final String note) {
        RequestTask task = new SourcePairTask(braravikClient, uuid, note);
        // The lambda itself does not read isFinished; it acts on each call that
        // BraravikTaskListener forwards.
        BraravikTaskListener listener = new BraravikTaskListener(((finishedTask, resultCode, isFinished) -> {
            if (resultCode == 2) {
                // Success and error both carry the note text, while the loading value set below
                // carries null.
                noteData.postValue(Resource.success(new ResultData(note)));
            } else {
                TaskResult state   = finishedTask.getState();
                String     message = (state == null) ? "" : state.describe();
                noteData.postValue(Resource.error(message, new ResultData(note)));
            }
        }));
        task.setListener(listener);

        task.start();

        noteData.setValue(Resource.loading(null));

        return noteData;
    }

    @UiThread
    public MutableLiveData<Resource<ResultData>> renameServer(@NonNull final BraravikClient braravikClient,
                                                   @NonNull final String uuid,
                                                   @NonNull final String newName) {
        // Same pattern as updateNote, with the new name echoed in both the success and the error
        // value.
        RequestTask  task     = new SourceAccountTask(braravikClient, uuid, newName);
        BraravikTaskListener        listener = new BraravikTaskListener((finishedTask, resultCode, isFinished) -> {
            if (resultCode == 2) {
                renameData.postValue(Resource.success(new ResultData(newName)));
            } else {
                TaskResult state   = finishedTask.getState();
                String     message = (state == null) ? "" : state.describe();
                renameData.postValue(Resource.error(message, new ResultData(newName)));
            }
        });
        task.setListener(listener);

        task.start();

        renameData.setValue(Resource.loading(null));

        return renameData;
    }

    /**
     * Must be called on the main thread, because the path it delegates to ends with
     * LiveData.setValue, which LiveData only allows there; the same holds for the other
     * unannotated fetch wrappers.
     */
    public MutableLiveData<Resource<ResultData>> fetchDefaultMode(@NonNull final BraravikClient braravikClient,
                                                       @NonNull final String uuid) {
        return fetchWithMode(braravikClient, uuid, MODE_DEFAULT);
    }

    public MutableLiveData<Resource<ResultData>> fetchAuthErrorMode(@NonNull final BraravikClient braravikClient,
                                                         @NonNull final String uuid) {
        return fetchWithMode(braravikClient, uuid, MODE_AUTH_ERROR);
    }

    @UiThread
    public MutableLiveData<Resource<BraravikServiceTokenJson>> fetchServiceToken(@NonNull final BraravikClient braravikClient,
                                                                    @NonNull final String sessionKey
    ) {
        // The builder values are the same for every call; only the session key changes between
        // requests.
        final ServiceTokensTask task     = new ServiceTokensTask.Builder(braravikClient).setSessionKey(sessionKey).setCategory(33).setMode(2).setKind(2).setStatus(1).build();
        BraravikTaskListener    listener = new BraravikTaskListener((finishedTask, resultCode, isFinished) -> {
            if (resultCode == 2) {
                // The token is read from the captured task, whose static type ServiceTokensTask
                // exposes getToken, rather than from finishedTask.
                serviceTokenData.postValue(Resource.success(task.getToken()));
            } else {
                TaskResult state   = finishedTask.getState();
                String     message = (state == null) ? "" : state.describe();
                serviceTokenData.postValue(Resource.error(message, null));
            }
        });
        task.setListener(listener);

        task.start();

        serviceTokenData.setValue(Resource.loading(null));

        return serviceTokenData;
    }

    @UiThread
    public MutableLiveData<Resource<ResultData>> fetchAuthStatus(@NonNull final BraravikClient braravikClient,
                                                      @NonNull final String uuid) {
        RequestTask  task     = new SessionCheckTask(braravikClient, uuid);
        BraravikTaskListener        listener = new BraravikTaskListener((finishedTask, resultCode, isFinished) -> {
            if (resultCode == 2) {
                // Success carries null data but error carries ResultData(null), so observers must
                // null-check the Resource data before reading it.
                authData.postValue(Resource.success(null));
            } else {
                TaskResult state   = finishedTask.getState();
                String     message = (state == null) ? "" : state.describe();
                authData.postValue(Resource.error(message, new ResultData(null)));
            }
        });
        task.setListener(listener);

        task.start();

        authData.setValue(Resource.loading(null));

        return authData;
    }

    public MutableLiveData<Resource<ResultData>> fetchAccessToken(@NonNull final BraravikClient braravikClient,
                                                       @NonNull final String uuid) {
        return fetchAccessTask(braravikClient, uuid);
    }

    @UiThread
    public MutableLiveData<Resource<ResultData>> fetchAuthTask(@NonNull final BraravikClient braravikClient,
                                                    @NonNull final String uuid) {
        // Same shape as fetchAuthStatus but with LookupTask. Both write authData, so running the
        // two together interleaves their values in one holder.
        RequestTask  task     = new LookupTask(braravikClient, uuid);
        BraravikTaskListener        listener = new BraravikTaskListener((finishedTask, resultCode, isFinished) -> {
            if (resultCode == 2) {
                authData.postValue(Resource.success(null));
            } else {
                TaskResult state   = finishedTask.getState();
                String     message = (state == null) ? "" : state.describe();
                authData.postValue(Resource.error(message, new ResultData(null)));
            }
        });
        task.setListener(listener);

        task.start();

        authData.setValue(Resource.loading(null));

        return authData;
    }

    public MutableLiveData<Resource<BraravikServerDetailJson>> getServerDetailData() {
        return serverDetailData;
    }

    @UiThread
    public MutableLiveData<Resource<BraravikServerDetailJson>> fetchServerDetail(@NonNull final BraravikClient braravikClient,
                                                                    @NonNull final String uuid) {
        RequestTask  task     = new ServerDetailTask(braravikClient, uuid);
        BraravikTaskListener        listener = new BraravikTaskListener((finishedTask, resultCode, isFinished) -> {
            if (resultCode == 2) {
                // The cast holds because this listener is attached only to the ServerDetailTask
                // created above.
                BraravikServerDetailJson json = ((ServerDetailTask) finishedTask).getServerDetail();
                serverDetailData.postValue(Resource.success(json));
            } else {
                TaskResult state   = finishedTask.getState();
                String     message = (state == null) ? "" : state.describe();
                serverDetailData.postValue(Resource.error(message, null));
            }
        });
        task.setListener(listener);

        task.start();

        serverDetailData.setValue(Resource.loading(null));

        return serverDetailData;
    }

    public MutableLiveData<Resource<ResultData>> getAuthData() {
        return authData;
    }

    public MutableLiveData<Resource<ResultData>> getCheckData() {
        return checkData;
    }

    @UiThread
    public MutableLiveData<Resource<ResultData>> fetchCheck(@NonNull final BraravikClient braravikClient,
                                                 @NonNull final String uuid) {
        // Reports into checkData with null on success and ResultData(null) on error, the same
        // shape as the auth requests.
        RequestTask  task     = new SourceCodeTask(braravikClient, uuid);
        BraravikTaskListener        listener = new BraravikTaskListener((finishedTask, resultCode, isFinished) -> {
            if (resultCode == 2) {
                checkData.postValue(Resource.success(null));
            } else {
                TaskResult state   = finishedTask.getState();
                String     message = (state == null) ? "" : state.describe();
                checkData.postValue(Resource.error(message, new ResultData(null)));
            }
        });
        task.setListener(listener);

        task.start();

        checkData.setValue(Resource.loading(null));

        return checkData;
    }
}
