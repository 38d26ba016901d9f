package viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.AppViewModel;
import com.galsario.remote.Resource;
import com.galsario.remote.resetpw.ResetPwAgent;
import com.galsario.remote.resetpw.ResetPwArgument;
import com.galsario.remote.resetpw.ResetPwResult;

/**
 * Turns reset-password agent results into Resource states on resultLiveData.
 */
public class ResetPwViewModel extends AppViewModel implements ResetPwAgent.ResultCallback {
    public final MutableLiveData<Resource<ResetPwResult>> resultLiveData = new MutableLiveData<>();

    private final ResetPwAgent agent;

    public ResetPwViewModel(ResetPwAgent agent) {
        this.agent = agent;
    }

    @Override
    public void onResult(ResetPwResult result) {
        // 0 means success, -1 means canceled; any other code is an error carrying the result
        if (result.code == 0) {
            resultLiveData.postValue(Resource.success(result));
        } else if (result.code == -1) {
            resultLiveData.postValue(Resource.cancel(null));
        } else {
            resultLiveData.postValue(Resource.error(null, result));
        }
    }

    public void submitResetPw(ResetPwArgument argument) {
        resultLiveData.setValue(Resource.loading(null));
        agent.start(argument, this);
    }
}
