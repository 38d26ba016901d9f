/*
 * Runs a session-connect worker thread as a ProgressState and turns its reported state changes
 * into setStatus calls. postStart reads a ServerBean and a ServerStatusBean from the bundle,
 * builds the worker with the active id, registers this agent as its listener and starts it. The
 * getters read server info and connection dates from that worker and return null before any start.
 * postStop stops the native session on one background thread and, on another, closes and joins the
 * worker before reporting status 1 with error 0.
 */
package com.galsario.remote.progress;

import android.content.Context;
import android.os.Bundle;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ProgressStateBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.ServerStatusBean;

import java.util.Date;

public class STConnectingAgent extends ProgressState implements
		STSessionConnectThread.OnStateChangedListener {
	private static STConnectingAgent mInstance = null;
	private STSessionConnectThread mThread = null;
	private Context mContext = null;

	public STConnectingAgent(Context context) {
		mContext = context;
	}

	/**
	 * Lazily creates one shared agent; the context given on later calls is ignored, so the first
	 * caller's context is kept.
	 */
	public static synchronized STConnectingAgent getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new STConnectingAgent(context);
		}
		return mInstance;
	}

	public ServerInfoBean getServerInfo() {
		ServerInfoBean info = null;
		if (mThread != null)
			info = mThread.getServerInfo();
		return info;
	}

	public ServerBean getServerBean() {
		ServerBean bean = null;
		if (mThread != null)
			bean = mThread.getServerBean();
		return bean;
	}

	public Date getConnStartDate() {
		Date date = null;
		if (mThread != null)
			date = mThread.getConnStartDate();
		return date;
	}

	public Date getConnEndDate() {
		Date date = null;
		if (mThread != null)
			date = mThread.getConnEndDate();
		return date;
	}

	@Override
	protected void postStart(Bundle bundle) {
		super.postStart(bundle);

		ServerBean mac = (ServerBean)bundle.getSerializable(ServerBean.class.getCanonicalName());
		ServerStatusBean option = (ServerStatusBean)bundle.getSerializable(ServerStatusBean.class.getCanonicalName());
		
		// Each start replaces mThread, so the getters afterwards read the newest worker.
		mThread = new STSessionConnectThread(mContext, mActiveId);
		
		mThread.init(mac, option);
		mThread.setOnStateChanged(this);
		mThread.setName("STRSessionConnect");
		mThread.start();
	}

	@Override
	protected void postStop() {
		super.postStop();

		new Thread(new Runnable() {
			@Override
			public void run() {
				JNILib.nativeSessionStop();
			}
		}).start();

		// Runs off the caller's thread because join() blocks until the worker ends; if
		// interrupted, the wait is skipped but status 1 is still set.
		new Thread(new Runnable() {
			@Override
			public void run() {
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
	 * Listener callback from the worker; copies its state and error codes straight into setStatus.
	 */
	@Override
	public void onStateChanged(ProgressStateBean bean) {
		setStatus(bean.State, bean.Error);
	}

}
