package com.galsario.remote.preference;

import android.view.View;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.progress.STLoginState;

/**
 * Shows a sign-in state on the older account page: the status line, reconnect while signed out, a progress
 * while the state changes, sign-out while signed in; then the page's notice.
 */
class AccountStateUpdater implements Runnable {
	private final FragmentGalsarioAccount page;
	private final STLoginState.State state;

	AccountStateUpdater(FragmentGalsarioAccount page, STLoginState.State state) {
		this.page = page;
		this.state = state;
	}

	@Override
	public void run() {
		boolean signedIn = state == STLoginState.State.ST_LOGIN;
		boolean changing = state == STLoginState.State.ST_DOING_LOGIN || state == STLoginState.State.ST_DOING_LOGOUT
				|| state == STLoginState.State.ST_DOING_CANCEL;
		page.logStatus.setText(signedIn ? R.string.oobe_loggedin_hit : R.string.oobe_notloggedin_hit);
		page.reconnectButton.setVisibility(signedIn || changing ? View.GONE : View.VISIBLE);
		page.reconnectProgress.setVisibility(changing ? View.VISIBLE : View.GONE);
		page.signOutButton.setEnabled(signedIn);
		page.showNotification();
	}
}
