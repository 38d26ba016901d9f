package com.galsario.remote.progress;

/**
 * Told each state the sign-in reaches (LoginProgressManager.addListener).
 */
public abstract class LoginStateListener {
	protected abstract void onStateChanged(LoginProgress progress, STLoginState.State state);
}
