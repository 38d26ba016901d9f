package com.galsario.remote.cloud2.task;

import android.os.Bundle;

import com.galsario.remote.cloud2.api.CloudAccessAPI;

/**
 * Runs one CloudAccessAPI request on its own thread and tells its listener how it ended.
 */
public class CloudAccessTask {
	public interface CaTaskStatusListener {
		void onCancelled(CloudAccessTask task);

		void onStatusChanged(CloudAccessTask task, TaskResult result);
	}

	private final CloudAccessAPI api;
	private volatile CaTaskStatusListener listener;
	private volatile boolean cancelled;

	public CloudAccessTask(CloudAccessAPI api) {
		this.api = api;
	}

	public void setStatusListener(CaTaskStatusListener listener) {
		this.listener = listener;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				api.execute();
				CloudAccessAPI.CaApiResponse response = api.buildResponse();
				CaTaskStatusListener l = listener;
				if (cancelled || l == null)
					return;
				Bundle data = response.extraData;
				l.onStatusChanged(CloudAccessTask.this, new TaskResult(
						response.apiRet ? TaskResult.STATUS_DONE : TaskResult.STATUS_FAILED, response.apiState,
						data != null ? data.getString("message") : null));
			}
		}, "CloudAccessTask").start();
	}

	public void cancel() {
		cancelled = true;
		CaTaskStatusListener l = listener;
		if (l != null)
			l.onCancelled(this);
	}
}
