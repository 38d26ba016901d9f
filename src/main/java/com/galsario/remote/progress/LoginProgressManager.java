package com.galsario.remote.progress;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galsario.remote.AccountItem;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.utils.Common;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The older account page's view of the app's sign-in: the state follows the app's login (signed in or out);
 * reconnect signs in again and logout signs out, both through the app's own RemoteApp.startLoginActivity.
 */
public class LoginProgressManager implements Observer {
	private static LoginProgressManager instance;

	private final RemoteApp app;
	private final LoginProgress progress = new LoginProgress();
	private final List<LoginStateListener> listeners = new CopyOnWriteArrayList<LoginStateListener>();

	private LoginProgressManager(RemoteApp app) {
		this.app = app;
		progress.addObserver(this);
	}

	public static synchronized LoginProgressManager getInstance(Context context) {
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new LoginProgressManager((RemoteApp) context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * This version's sign-in shows its errors on the sign-in screen; none is left for the account page.
	 */
	public static boolean hasFatalError() {
		return false;
	}

	public void addListener(LoginStateListener listener) {
		listeners.add(listener);
		progress.setState(app.getLoginView().isLoggedIn() ? STLoginState.State.ST_LOGIN : STLoginState.State.ST_LOGOUT);
		listener.onStateChanged(progress, progress.getState());
	}

	public void removeListener(LoginStateListener listener) {
		listeners.remove(listener);
	}

	/** The older sign-in screen (STELoginActivity) follows the same state. */
	public LoginProgress getStatus() {
		return progress;
	}

	/** The state again from the app's login. */
	public void refreshState() {
		progress.setState(app.getLoginView().isLoggedIn() ? STLoginState.State.ST_LOGIN : STLoginState.State.ST_LOGOUT);
	}

	/** Forgets the state (the screen switches edition); a listener told so asks refreshState. */
	public void reset() {
		progress.setState(STLoginState.State.ST_UNKNOWN);
	}

	/**
	 * The sign-in with the account the older sign-in screen typed (kept as its temporary account): the app's own
	 * sign-in opens with it, as a switch to a saved account does.
	 */
	public void login() {
		SharedPreferences prefs = Common.getPrefs(app);
		String email = Common.getTempEmail(prefs);
		if (!TextUtils.isEmpty(email)) {
			app.getLoginCallback().onLogin(new AccountItem.Builder().withAccountId(email)
					.withServerAddress(Common.getTempUrl(prefs)).withEnterprise(AppMode.isSte()).build(), true);
		}
		reconnect();
	}

	public void reconnect() {
		progress.setState(STLoginState.State.ST_DOING_LOGIN);
		app.startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
	}

	public void logout() {
		progress.setState(STLoginState.State.ST_DOING_LOGOUT);
		app.startLoginActivity(LogoutMode.LOGOUT_AND_CLEAR_PWD);
		progress.setState(STLoginState.State.ST_LOGOUT);
	}

	@Override
	public void update(Observable observable, Object state) {
		for (LoginStateListener listener : listeners) {
			listener.onStateChanged(progress, (STLoginState.State) state);
		}
	}
}
