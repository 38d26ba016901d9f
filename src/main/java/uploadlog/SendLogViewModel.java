package uploadlog;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.Resource;
import com.galsario.remote.preference.sendlog.SendLogAgent;
import com.galsario.remote.preference.sendlog.SendLogArgument;
import com.galsario.remote.preference.sendlog.SendLogResult;
import com.galsario.remote.utils.log.LogUploadTask;

/**
 * The log upload of the send-log page: LOADING while the agent runs, then SUCCESS with the log id
 * or ERROR with the result code. An upload still running for the account is observed again.
 */
public class SendLogViewModel extends ViewModel {
    public final MutableLiveData<Resource<SendLogResult>> logLiveData = new MutableLiveData<>();

    private final SendLogAgent agent;

    private final SendLogAgent.ResultCallback callback = result ->
            logLiveData.postValue(result.code == 0 ? Resource.success(result) : Resource.error(null, result));

    SendLogViewModel(SendLogAgent agent, LogUploadTask runningTask) {
        this.agent = agent;
        if (runningTask != null && runningTask.getState() != LogUploadTask.UploadState.STOPPED) {
            logLiveData.setValue(Resource.loading(null));
            agent.observeTask(runningTask, callback);
        }
    }

    public void upload(SendLogArgument argument) {
        logLiveData.setValue(Resource.loading(null));
        agent.start(argument, callback);
    }
}
