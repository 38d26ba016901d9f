/*
 * Home screen contract built on remote events: policy prompts, replacing one indexed session
 * config, refreshing, and a yes-or-no validity check.
 */
package com.galsario.remote;

import com.galsario.remote.bean.SessionConfig;

public interface HomeView extends RemoteEventListener {
    void showPolicy();

    void onPolicyDenied();

    SessionConfig updateItem(int index, SessionConfig config);

    void refresh();

    interface ValidityCheck {
        boolean isValid();
    }
}
