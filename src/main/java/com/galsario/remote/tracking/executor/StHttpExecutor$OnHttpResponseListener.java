/*
 * Callback contract through which an executor reports a request's outcome.
 */
package com.galsario.remote.tracking.executor;

public interface StHttpExecutor$OnHttpResponseListener {
	public boolean onHttpResponse(StHttpExecutor$StHttpResult result, String message,
			HttpResponseInfo rsp);
}
