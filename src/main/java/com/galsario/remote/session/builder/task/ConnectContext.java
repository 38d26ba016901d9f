/*
 * Defines the shared state that connection tasks read and write while building a session. Tasks
 * read identity and cancellation, the selected server and connect options, credentials and session
 * config, and client and preference data. They write results back through it, such as the server
 * list, chosen server, server info and a tag, and report failures with a builder error and a
 * message.
 */
package com.galsario.remote.session.builder.task;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.galsario.remote.AccountItem;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.RemotePreferences;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.SessionInfoBuilder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/*context for all task */
public interface ConnectContext {

    int VALUE_0 = 0;
    int    VALUE_1 = 1;
    int VALUE_2 = 2;

    /**
     * Source retention keeps this annotation out of runtime reflection, so it can only serve
     * checks on the source.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Marker {
    }

    int VALUE_3 = 3;
    int VALUE_4 = 4;
    int VALUE_5 = 5;
    int VALUE_6 = 6;
    int VALUE_7 = 7;

    long getId();

    boolean isCancelled();

    int getFlags();

    ServerBean getServer();

    SessionConnectOption getConnectOption();

    AccountItem getOptions();

    Pair<String, String> getCredentials();

    /**
     * Implementations must not return null; ConnectionTask reads a field from the result without a
     * null check.
     */
    @NonNull
    SessionConfig getAuthBean();

    BraravikProvider getServerSettings();

    Context getContext();

    ClientInfoBean getClientInfo();

    RemotePreferences getSessionStatus();

    void setServerList(List<ServerBean> serverList);

    void setSelectedServer(ServerBean server);

    void reportError(SessionBuilder.BuilderError state, String message);

    boolean isRunning();

    SessionBuilder.BuilderError getConnectState();

    SessionInfoBuilder getSessionInfo();

    void setServerInfo(ServerInfoBean defaultServerInfo);

    void setPendingReason(Integer maxAudioChannel);

    void setTag(String tag);
}
