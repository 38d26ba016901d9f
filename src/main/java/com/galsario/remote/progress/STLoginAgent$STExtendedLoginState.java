package com.galsario.remote.progress;

import android.os.Bundle;

import com.galsario.braravik.json.BraravikFeaturesJson;
import com.galsario.braravik.task.BraravikTask;
import com.galsario.braravik.task.LoginTask;
import com.galsario.braravik.task.TaskExecutor;
import com.galsario.remote.FeatureConfig;
import com.galsario.remote.NotificationCenter;
import com.galsario.remote.bean.FeatureBean;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.StXMLParser;

import java.io.Serializable;
import java.util.List;

/**
 * onStart runs the login task synchronously on the executor thread. Only error code 2 returns true
 * and so reaches ST_STARTED.
 */
public class STLoginAgent$STExtendedLoginState extends STProgressState implements
		Serializable {
	private BraravikTask mTask = null;
	private int mLoginErrCode = 0;
	private String mLoginErrStr = "";
	private String m2SVMessage;
	private String m2SVMethod;

	public STLoginAgent$STExtendedLoginState(STLoginAgent paramSTLoginAgent) {
		this.loginAgent = paramSTLoginAgent;
	}

	final STLoginAgent loginAgent;

	@Override
	protected boolean onStart(Bundle paramBundle) {
		boolean ret = false;

		// Each attempt first clears the previous error, the 2SV fields and the current account.
		this.clear();
		STLoginAgent.updateCurrentAccount(this.loginAgent, null);
		NotificationCenter.clear();
		boolean autoLogin = paramBundle.getBoolean("autoLogin", false);

		String mac = NetworkHelper
				.getMacAddress(this.loginAgent.mContext, "00:00:00:00:00:00")
				.replaceAll("[:]", "");

		// A saved-account login ignores the credentials held by the agent.
		if (this.loginAgent.mFromSavedAccount) {
			mTask = new LoginTask(loginAgent.mBraravikContext, autoLogin);
		} else {
			mTask = new LoginTask(loginAgent.mBraravikContext, autoLogin, false,
					loginAgent.mAccount, loginAgent.mPassword,
					loginAgent.mFlag);
		}
		this.mLoginErrCode = new TaskExecutor(mTask)
				.execute();
		STLoginAgent.LOG.trace("errorCode:{}",Integer.valueOf(mLoginErrCode));
		if (2 == mLoginErrCode) {
			// For code 2, the username becomes the current account, and features are saved under
			// it and then reloaded.
			STLoginAgent.updateCurrentAccount(this.loginAgent,
					this.loginAgent.mBraravikContext.getUsername());
			ret = true;
			BraravikFeaturesJson feature = ((LoginTask) mTask).getFeaturesJson();
			FeatureConfig.getInstance().setFeatures(feature);

			// setFeatures receives the JSON even when it is null. Parsing, saving and reloading
			// happen only when a feature list exists.
			if ((feature != null) && (feature.getFeatures() != null)) {
				List<FeatureBean> flst = StXMLParser.parseFeatures(feature
						.getFeatures());
				if (flst != null) {
					for (FeatureBean f : flst) {
						f.setAccount(this.loginAgent.mBraravikContext
								.getUsername());
					}
				}
				FeatureConfig.getInstance().saveFeatures(
						this.loginAgent.mBraravikContext.getContext(),
						this.loginAgent.mBraravikContext.getUsername(), flst);

				FeatureConfig.getInstance().loadFeatures(
						this.loginAgent.mBraravikContext.getContext(),
						this.loginAgent.mBraravikContext.getUsername());
			}

			if (((LoginTask) mTask).getAlerts() != null) {
				NotificationCenter.post(((LoginTask) mTask).getAlerts());
			}

			if (((LoginTask) mTask).getMessages() != null)
				NotificationCenter.post(((LoginTask) mTask).getMessages());
		} else if (18 == mLoginErrCode) {
			this.m2SVMessage = ((LoginTask) mTask).get2SVMessage();
			this.m2SVMethod = ((LoginTask) mTask).get2SVMethod();
		} else if (mTask.getErrors() != null) {
			mLoginErrStr = (String) mTask.getErrors().get(0);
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
			mTask.stop();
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
