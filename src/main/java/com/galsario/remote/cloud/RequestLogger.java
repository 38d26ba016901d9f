package com.galsario.remote.cloud;

import android.content.Context;

import java.util.Date;

/**
 * Logs each cloud request with its API id, status code and how long it took.
 */
public class RequestLogger {
	private static RequestLogger sInstance = null;

	public static synchronized RequestLogger getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RequestLogger();
		}
		return sInstance;
	}

	public Date beginRequest() {
		return new Date();
	}

	public void logRequest(Date begin, int statusCode, int apiId) {
		CloudAccess.LOGGER.v("RequestLogger api:" + apiId + " status:" + statusCode + " ms:"
				+ (new Date().getTime() - begin.getTime()));
	}
}
