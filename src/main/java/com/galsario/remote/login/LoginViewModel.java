/*
 * Publishes login state as Resource values in resultLiveData and forwards login actions to the
 * LoginController. Each action first publishes loading or cancel with setValue, which must run on
 * the main thread, then calls the controller. Results come back through onResult, which uses
 * postValue and so may be called from any thread.
 */
package com.galsario.remote.login;

import androidx.annotation.UiThread;
import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.AppViewModel;
import com.galsario.remote.Resource;

public class LoginViewModel extends AppViewModel implements LoginController.LoginStateListener {
    private final LoginController loginRepository;
    public final MutableLiveData<Resource<LoginResult>> resultLiveData = new MutableLiveData<>();
    private final LoginView loginStore;

    public LoginViewModel(LoginController loginRepository, LoginView store) {
        this.loginRepository = loginRepository;
        this.loginStore = store;
    }

    @UiThread
    public void loginWithPassword(String password, boolean geTokenWithPassword) {
        resultLiveData.setValue(Resource.loading(null));
        loginRepository.login(password, geTokenWithPassword);

    }

    @UiThread
    public void cancelLogin() {
        resultLiveData.setValue(Resource.cancel(null));
        loginRepository.start();
    }

    @UiThread
    public void resetLogin() {
        resultLiveData.setValue(Resource.cancel(null));
        loginRepository.refresh();
    }

    @UiThread
    public void submitLogin(LoginArgument argument) {
        resultLiveData.setValue(Resource.loading(null));
        loginStore.clear();
        // This view model is passed as the listener, so the outcome of verify arrives in onResult.
        loginRepository.verify(argument, this);
    }

    @Override
    public void onResult(LoginResult result) {
        if (result != null) {
            if (result.code == 0) {
                loginStore.setStatusListener(result);
                resultLiveData.postValue(Resource.success(result));
            } else if (result.code == -1) {
                resultLiveData.postValue(Resource.cancel(null));
            } else {
                resultLiveData.postValue(Resource.error(null, result));
            }
        } else {
            resultLiveData.postValue(Resource.error("unknown error", null));
        }
    }

    public void cancelPendingLogin() {
        loginRepository.stop();
    }

    @UiThread
    public void retryLogin() {
        resultLiveData.setValue(Resource.loading(null));
        loginRepository.logout();
    }

    /**
     * Observers then receive null and must allow for it.
     */
    public void clearResult() {
        resultLiveData.setValue(null);
    }
}
