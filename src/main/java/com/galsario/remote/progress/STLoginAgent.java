package com.galsario.remote.progress;

import android.content.Context;
import android.os.Bundle;

import com.galsario.braravik.BraravikContext;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.utils.Common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This is the class responsible to manage the login process.
 * 
 */
public class STLoginAgent {

	static final Logger LOG = LoggerFactory.getLogger("ST-Main");

	private static STLoginAgent sInstance = null;

	Context mContext = null;

	BraravikContext mBraravikContext = null;

	boolean mFromSavedAccount;

	String mAccount;

	String mPassword;

	boolean mFlag;

	// Lets the login state class set the private current account
	static void updateCurrentAccount(STLoginAgent agent, String account) {
		agent.setCurrentAccount(account);
	}

	public STLoginAgent(Context context) {
		mBraravikContext = RemoteApp.getBraravikContext(context);
		mContext = context;
	}

	/**
	 * Creates one shared agent bound to the first context passed. Later contexts are ignored until
	 * clearInstance.
	 */
	public static synchronized STLoginAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new STLoginAgent(context);
		}
		return sInstance;
	}

	/**
	 * With no instance, login is required. STE mode never requires it and a trial build always
	 * does. Otherwise it is required unless the state is ST_STARTED.
	 */
	public static synchronized boolean isLoginRequired() {
		boolean ret = false;

		if (sInstance == null) {
			ret = true;
		} else {
			if (AppMode.isSte()) {
				ret = false;
			} else if (Common.isTrialBuild()) {
				ret = true;
			} else {
				ret = !sInstance.getLoginState().isState(
						STProgressState.State.ST_STARTED);
			}
		}
		return ret;
	}

	/**
	 * True only when the state is ST_STARTED, and false when there is no instance.
	 */
	public static synchronized boolean isLoggingIn() {
		boolean ret = false;

		if (sInstance == null) {
			ret = false;
		} else {
			ret = sInstance.getLoginState().isState(
					STProgressState.State.ST_STARTED);
		}

		return ret;
	}

	public String getCurrentAccount() {
		return mCurrentAccount;
	}

	private void setCurrentAccount(String account) {
		this.mCurrentAccount = account;
	}

	public void login(boolean bStartup) {
		this.login(bStartup, true, null, null, false);
	}

	/**
	 * Credentials are stored before doStart because the login state reads them from the worker
	 * thread. bStartup becomes the autoLogin option.
	 */
	public void login(boolean bStartup,
			boolean fromSavedAccount, String account, String password,
			boolean flag) {
		mFromSavedAccount = fromSavedAccount;

		this.mAccount = account;
		this.mPassword = password;
		this.mFlag = flag;

		Bundle bundle = new Bundle();
		bundle.putBoolean("autoLogin", bStartup);

		mLoginState.doStart(bundle);
	}

	public void stopLogin() {
		mLoginState.doStop();
	}

	public void cancelLogin() {
		mLoginState.doCancel();
	}

	private STLoginAgent$STExtendedLoginState mLoginState = new STLoginAgent$STExtendedLoginState(this);

	public STProgressState getLoginState() {
		return mLoginState;
	}

	/**
	 * Only the static reference is dropped; this agent's login state is left as it is.
	 */
	public void clearInstance() {
		sInstance = null;
	}

	/**
	 * Every registered observer, the new one included, is told the current state at once.
	 */
	public void addLoginObserver(ProgressListener observer) {
		this.mLoginState.addObserver(observer);
		this.mLoginState.setChanged();
		this.mLoginState.notifyObservers(mLoginState.getState());
	}

	public void removeLoginObserver(ProgressListener observer) {
		this.mLoginState.deleteObserver(observer);
	}

	private String mCurrentAccount = null;
}
