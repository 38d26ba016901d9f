package com.galsario.remote.session.connector.mvvm.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.proxy.ProxySettings;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.model.SessionConnector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns the connector's callback while alive: the constructor unbinds the model and installs its
 * own callback, and onCleared binds it again.
 */
public class ConnectorViewModel extends ViewModel {
    private final @NonNull SessionConnector mModel;
    private final Logger            mLogger = LoggerFactory.getLogger("ST-Remote");
    private final MutableLiveData<ConnectResource<ConnectResult>> mStates = new MutableLiveData<>();

    public ConnectorViewModel(@NonNull SessionConnector model) {
        mModel = model;
        // Unbinding comes before setCallback, so the model is unbound before this view model's
        // callback is attached.
        mModel.unbind();
        mModel.setCallback(new SessionConnector.ConnectCallback() {
            @Override
            public void onResult(@NonNull ConnectResource<ConnectResult> result) {
                mStates.postValue(result);
            }
        });
    }

    public void cancel() {
        mModel.cancel();
    }

    public void dispatch(@NonNull ProxySettings options) {
        mModel.setOptions(options);
    }

    public long connect(ServerBean bean, @NonNull SessionConfig session) {
        // mStates gets null before each attempt, so observers of get() must accept null.
        mStates.postValue(null);
        return mModel.connect(bean, session);
    }

    @Nullable
    public SessionConfig getOptions() {
        return mModel.getSessionOption();
    }

    @Nullable
    public ServerBean getServer() {
        return mModel.getServerBean();
    }

    @Nullable
    public Session getBuilder() {
        return mModel.getBuilder();
    }


    public void finish() {
        mModel.stop();
    }

    /**
     * Exposed as LiveData so callers can observe the state but not write it.
     */
    public LiveData<ConnectResource<ConnectResult>> get() {
        return mStates;
    }

    @Override
    protected void onCleared() {
        mLogger.trace("");
        super.onCleared();
        // Runs after super.onCleared(), undoing the unbind done in the constructor.
        mModel.bind();
    }

    public void reset() {
        mStates.postValue(null);
    }
}
