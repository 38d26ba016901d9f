package com.galsario.remote.preference.pad;

import android.view.View;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.progress.STProgressState;

/**
 * Shows a sign-in state on the tablet account page: the status line, reconnect while signed out, a progress
 * while the state changes, sign-out while signed in; then the page's notice.
 */
class LoginStateRunnable implements Runnable {
    private final FragmentGalsarioAccount page;
    private final STProgressState.State state;

    LoginStateRunnable(FragmentGalsarioAccount page, STProgressState.State state) {
        this.page = page;
        this.state = state;
    }

    @Override
    public void run() {
        boolean signedIn = state == STProgressState.State.ST_STARTED;
        boolean changing = state == STProgressState.State.ST_STARTING || state == STProgressState.State.ST_STOPPING
                || state == STProgressState.State.ST_CANCELING;
        page.logStatus.setText(signedIn ? R.string.oobe_loggedin_hit : R.string.oobe_notloggedin_hit);
        page.reconnectButton.setVisibility(signedIn || changing ? View.GONE : View.VISIBLE);
        page.reconnectProgressBar.setVisibility(changing ? View.VISIBLE : View.GONE);
        page.signOutButton.setEnabled(signedIn);
        page.updateNotificationHint();
    }
}
