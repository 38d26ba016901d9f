/*
 * Runs a CloudAccess account-creation thread as a ProgressState. postStart takes Email and
 * Password from the bundle, passes the password twice with the active id cast to int, and starts
 * the thread with this agent as its listener. A response becomes status 3 on success or status 5
 * with the session error. postStop closes and joins the thread in the background, then reports
 * status 1.
 */
package com.galsario.remote.progress;

import android.content.Context;
import android.os.Bundle;

import com.galsario.remote.cloud.CloudAccess;

import java.util.List;

public class STCreationAgent extends ProgressState implements
		CloudAccess.BaseCAThread.OnStateChangedListener {
	private static STCreationAgent mInstance = null;
	private CloudAccess.CreationThread mThread = null;
	private CloudAccess mCA = null;

	public STCreationAgent(Context context) {
		mCA = CloudAccess.getInstance(context);
	}

	public static synchronized STCreationAgent getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new STCreationAgent(context);
		}
		return mInstance;
	}

	@Override
	protected void postStart(Bundle bundle) {
		super.postStart(bundle);

		String name = bundle.getString("Email");
		String pwd = bundle.getString("Password");

		mThread = mCA.new CreationThread();
		mThread.init(name, pwd, pwd, (int)mActiveId);
		mThread.setOnStateChanged(this);
		mThread.start();
	}

	@Override
	protected void postStop() {
		super.postStop();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Join happens on a separate thread so postStop returns without waiting for the
				// creation thread.
				if (mThread != null) {
					try {
						mThread.close(false);
						mThread.join();
					} catch (InterruptedException e) {
					}
				}
				setStatus(1, 0);
			}
		}).start();
	}

	/**
	 * Returns null until a creation thread has been started.
	 */
	public List<String> getCreationErr() {
		List<String> list = null;
		if (mThread != null)
			list = mThread.getErrString();
		return list;
	}

	@Override
	public void onStateChanged(CloudAccess.BEResponse bean) {
		if (bean.sessionST)
			setStatus(3, 0);
		else
			setStatus(5, bean.sessionErr);

	}
}
