package com.galsario.remote.utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The older cloud client's HTTP calls: builds a GET for a request, lets the caller set its headers,
 * runs it and hands the body to the caller.
 */
@SuppressWarnings("deprecation")
public final class BaseHttpUtils {

	public interface InitRequestCallback {
		void setRequestHeaders(HttpRequestBase request, boolean auth);
	}

	/** Gets the response body (null when there is none) with the status code, and closes it. */
	public interface ResponseCallback {
		void closeStream(InputStream s, int statusCode);
	}

	public static class RequestInfo {
		public String url;
		public boolean authenticated;
	}

	public static HttpRequestBase createRequest(RequestInfo info, InitRequestCallback callback) {
		HttpRequestBase request = new HttpGet(info.url);
		callback.setRequestHeaders(request, info.authenticated);
		return request;
	}

	/**
	 * Returns the HTTP status code, or -1 when the request could not be sent. A null client gets a
	 * new one.
	 */
	public static int executeRequest(HttpClient client, HttpRequestBase request, ResponseCallback callback) {
		HttpClient httpClient = client != null ? client : new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			callback.closeStream(entity != null ? entity.getContent() : null, statusCode);
			return statusCode;
		} catch (IOException | RuntimeException e) {
			return -1;
		} finally {
			if (httpClient != client) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
