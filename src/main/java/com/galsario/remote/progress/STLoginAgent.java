package com.galsario.remote.progress;

import android.content.Context;
import android.os.Bundle;

import com.galsario.braravik.BraravikContext;
import com.galsario.remote.AccountItem;
import com.galsario.remote.NotificationCache;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.login.LoginAgent;
import com.galsario.remote.login.LoginArgument;
import com.galsario.remote.login.LoginController;
import com.galsario.remote.login.LoginOption;
import com.galsario.remote.login.LoginResult;
import com.galsario.remote.utils.Common;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;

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

	private STExtendedLoginState mLoginState = new STExtendedLoginState(this);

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

	/**
	 * onStart runs the app's sign-in (login.LoginAgent, as the portal runs it) and waits for its result on
	 * the executor thread. The result is told in the older sign-in's codes: 2 (signed in) is the only one
	 * that reaches ST_STARTED; 18 asks for the two-step code, 6 for the proxy's credentials, 9 when the
	 * service can't be reached (these three with no message: the screens show their own); any other
	 * failure keeps its code and the service's message.
	 */
	public static class STExtendedLoginState extends STProgressState implements
			Serializable {
		private LoginController mTask = null;
		private volatile LoginResult mResult;
		private volatile CountDownLatch mDone;
		private final LoginController.LoginStateListener mListener = result -> {
			mResult = result;
			mDone.countDown();
		};
		private int mLoginErrCode = 0;
		private String mLoginErrStr = "";
		private String m2SVMessage;
		private String m2SVMethod;

		public STExtendedLoginState(STLoginAgent loginAgent) {
			this.loginAgent = loginAgent;
		}

		final STLoginAgent loginAgent;

		@Override
		protected boolean onStart(Bundle bundle) {
			boolean ret = false;

			// Each attempt first clears the previous error, the 2SV fields and the current account.
			this.clear();
			STLoginAgent.updateCurrentAccount(this.loginAgent, null);
			NotificationCache.clear();
			boolean autoLogin = bundle.getBoolean("autoLogin", false);

			RemoteApp app = (RemoteApp) this.loginAgent.mContext.getApplicationContext();
			BraravikContext context = this.loginAgent.mBraravikContext;
			mDone = new CountDownLatch(1);
			// A saved-account login signs in with the account and password typed into the context. Otherwise
			// the agent holds the two-step code and whether to trust this device, for the sign-in that waits on them.
			if (this.loginAgent.mFromSavedAccount || mTask == null) {
				mTask = new LoginAgent(app.getLoginRepository(), app.getLoginStore());
				AccountItem account = new AccountItem.Builder()
						.withAccountId(context.getUsername())
						.withHostAndCode(context.getPassword(), null)
						.withServerAddress(context.getProtocol() + "://" + context.getHost() + ":" + context.getPort())
						.withEnterprise(false)
						.build();
				LoginOption options = new LoginOption.LoginOptionBuilder()
						.setSaveAccount(Common.isStayLogin(Common.getPreferences(app), true))
						.setGlobalLookup(app.getAppPrefs().isGlobalLookupSupported())
						.setLookupVersion("3.8.0.0")
						.setLookupEnabled(autoLogin)
						.build();
				mTask.verify(new LoginArgument.LoginArgumentBuilder().setAccount(account).setOptions(options).build(), mListener);
			} else {
				mTask.login(loginAgent.mPassword, loginAgent.mFlag);
			}
			try {
				mDone.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				// LoginAgent.start() is its cancel: it stops a sign-in still running.
				if (mTask != null) {
					mTask.start();
				}
				return false;
			}
			LoginResult result = mResult;
			STLoginAgent.LOG.trace("result:{}", result == null ? null : result.code);
			if (result != null && result.code == 0) {
				// Signed in: the app's sign-in state takes the result (features, notices, policy), as the
				// portal's login does, and the username becomes the current account.
				app.getLoginView().setStatusListener(result);
				mLoginErrCode = 2;
				STLoginAgent.updateCurrentAccount(this.loginAgent, context.getUsername());
				ret = true;
			} else if (result != null && result.code == LoginResult.RESULT_CODE_102) {
				mLoginErrCode = 18;
				this.m2SVMessage = result.getToken();
			} else if (result != null && (result.code == 2 || result.code == 3)) {
				// The proxy's prompt and the unreachable service: the screens show their own dialog for these.
				mLoginErrCode = result.code == 2 ? 6 : 9;
			} else if (result != null) {
				mLoginErrCode = result.code;
				if (result.getMessage() != null) {
					mLoginErrStr = result.getMessage();
				}
			}

			return ret;
		}

		@Override
		protected boolean onStop() {
			// Stop and cancel both halt a running task, clear the current account and always report
			// success.
			if (mTask != null) {
				mTask.stop();
			}
			STLoginAgent.updateCurrentAccount(this.loginAgent, null);
			return true;
		}

		@Override
		protected boolean onCancel() {
			if (mTask != null) {
				mTask.start();
			}
			STLoginAgent.updateCurrentAccount(this.loginAgent, null);
			return true;
		}

		public int getErrorCode() {
			return mLoginErrCode;
		}

		public String getErrorString() {
			return mLoginErrStr;
		}

		public void clear() {
			mLoginErrCode = 0;
			mLoginErrStr = "";
			m2SVMessage = null;
			m2SVMethod = null;
		}

		public String get2SVMessage() {
			return m2SVMessage;
		}

		public String get2SVMethod() {
			return m2SVMethod;
		}
	}
}
