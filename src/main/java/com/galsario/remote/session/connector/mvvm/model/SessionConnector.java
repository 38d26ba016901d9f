package com.galsario.remote.session.connector.mvvm.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.proxy.ProxySettings;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.Session;

/**
 * Drives one connection at a time through the client service and reports progress through
 * ConnectCallback.
 */
public interface SessionConnector {
    /**
     * Each result arrives wrapped in a ConnectResource whose status gives the phase.
     */
    interface ConnectCallback {
        void onResult(@NonNull ConnectResource<ConnectResult> resource);
    }

    /**
     * set a listener to receive the state from SessionConnector
     */
    void setCallback(@Nullable ConnectCallback callback);

    /**
     * unbind from the underlying connector service
     */
    void bind();

    /**
     * bind to the underlying connector service
     */
    void unbind();

    /**
     * cancel the ongoing session (if the connection is available, it will be canceled)
     */
    void cancel();

    /**
     * In SessionConnectorImpl this asks the service to resume the current connector, and it does
     * nothing while no session id is assigned.
     */
    void stop();

    /**
     * @param options what options should be set to the underlying connector service
     */
    void setOptions(@NonNull ProxySettings options);

    /**
     * @param serverBean   Which device to connect to
     * @param sessionOption Connect option
     * @return the id of this session
     */
    long connect(@NonNull ServerBean serverBean, @NonNull SessionConfig sessionOption);

    /**
     * @return use to query the underlying ServerBean
     */
    @Nullable
    ServerBean getServerBean();

    /**
     * @return use to query the underlying SessionConfig that was used by this session
     */
    @Nullable
    SessionConfig getSessionOption();

    /**
     * @return use to query the underlying Session builder which is used to create the session
     */
    @Nullable
    Session getBuilder();
}
