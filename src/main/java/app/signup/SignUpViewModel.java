/*
 * Runs a sign-up through a SignUpAgent and publishes its state in signUpResult. signUp first sets
 * a loading value, then starts the agent with this object as its callback. onResult turns the
 * agent's result into a success, cancel or error Resource and posts it.
 */
package app.signup;

import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.AppViewModel;
import com.galsario.remote.Resource;
import com.galsario.remote.login.SignupResult;
import com.galsario.remote.signup.SignUpAgent;
import com.galsario.remote.signup.model.SignUpArgument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignUpViewModel extends AppViewModel implements SignUpAgent.Callback {
    private static final Logger LOG = LoggerFactory.getLogger("ST-SignUp");

    public final MutableLiveData<Resource<SignupResult>> signUpResult = new MutableLiveData<>();

    private final SignUpAgent agent;

    public SignUpViewModel(SignUpAgent agent) {
        LOG.trace("this:{}", this);
        this.agent = agent;
    }

    public void cancel() {
        agent.cancel();
    }

    @Override
    public void onResult(SignupResult result) {
        Resource<SignupResult> ret;
        if (result == null) {
            ret = Resource.error("unknown error", null);
            // postValue may be called from a background thread and delivers the value on the main
            // thread.
            signUpResult.postValue(ret);
            return;
        }
        // 0 means success, -1 means canceled
        if (result.code == 0) {
            ret = Resource.success(result);
        } else if (result.code == -1) {
            ret = Resource.cancel(null);
        } else {
            // Any other code, for example 3, gives an error with no message that still carries the
            // result for observers.
            ret = Resource.error(null, result);
        }
        signUpResult.postValue(ret);
    }

    public void signUp(SignUpArgument argument) {
        // setValue must run on the main thread, so signUp must be called there.
        signUpResult.setValue(Resource.loading(null));
        agent.start(argument, this);
    }

}
