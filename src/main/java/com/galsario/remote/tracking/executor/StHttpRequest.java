/*
 * Mutable description of one HTTP request: method, base URI with an optional path suffix and query
 * parameters, form or body parameters, a raw body, a content type and several identifying strings.
 * Setters only store values. The build methods assemble the URI and entities afresh on each call
 * from what has been collected, so parameters must be added before building. All encoding is
 * UTF-8.
 */
package com.galsario.remote.tracking.executor;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/*
 * StHttpRequest
 * - Construct HTTP request parameters
 */
public class StHttpRequest {
	private final static String TAG = "ST-Tracking";
	private final static boolean DEBUG_ENABLED = true;

	public final static String CONTENT_TYPE_XML  = "application/xml";
	public final static String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

	private HttpMethod method = HttpMethod.GET;
	private URI baseUri = null;
	private String pathSuffix;
	/**
	 * Kept in insertion order; repeated keys are allowed and all of them are sent.
	 */
	private final ArrayList<NameValuePair> queryParams = new ArrayList<NameValuePair>();
	private final ArrayList<NameValuePair> formParams = new ArrayList<NameValuePair>();
	/**
	 * Fixed at 5000, with no setter in this class; only getTimeout exposes it.
	 */
	private int timeout = 5000;

	private String action;

	private String sessionId;

	private String clientId;

	private String body;

	private String contentType;

	public int getTimeout() {
		return timeout;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public URI getBaseUri() {
		return baseUri;
	}

	public void setBaseUri(URI baseUri) {
		this.baseUri = baseUri;
	}

	private String serviceName;

	private String version;

	public String getServiceName()
	{
		return serviceName;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getContentType() {
		return contentType;
	}

	public void setPathSuffix(String pathSuffix) {
		this.pathSuffix = pathSuffix;
	}

	public void addQueryParam(String key, String val) {
		queryParams.add(new BasicNameValuePair(key, val));
	}


	public void addFormParams(List<? extends NameValuePair> formParams) {
		this.formParams.addAll(formParams);
	}

	public void addFormParam(String key, String value) {
		this.formParams.add(new BasicNameValuePair(key, value));
	}

	public URI buildRequestUri() {
		String queryString = null;
		if (queryParams.size() != 0) {
			queryString = URLEncodedUtils.format(queryParams, "UTF-8");
		}

		try {
			URI uri = null;
			// The suffix is appended only when the base URI has no query of its own. Example: base
			// path /api with no query, suffix /v1 and param a=1 give path /api/v1 and query a=1. A
			// base with query x=2 skips the suffix and yields x=2&a=1. A null baseUri throws
			// NullPointerException here.
			boolean addSuffix = (TextUtils.isEmpty(baseUri.getQuery())) && (!TextUtils.isEmpty(pathSuffix));
			if (addSuffix || queryString != null) {
				String path = baseUri.getRawPath() + (addSuffix ? pathSuffix : "");
				String rawQuery = baseUri.getRawQuery();
				String query = TextUtils.isEmpty(rawQuery) ? queryString
						: (queryString == null ? rawQuery : rawQuery + "&" + queryString);

				// Rebuilding from scheme, host and port drops any user info and fragment of
				// baseUri.
				uri = URIUtils.createURI(baseUri.getScheme(), baseUri.getHost(),
						baseUri.getPort(), path, query, null);
			} else {
				Log.i(TAG, "StHttpRequest::getRequestURL already setQuery");
				// Reached when there is neither a suffix to add nor query parameters, so the base
				// URI is returned unchanged.
				uri = baseUri;
			}

			return uri;
		} catch (URISyntaxException e) {
			// Rethrown as AssertionError, an Error that catch (Exception) blocks do not catch.
			throw new AssertionError(e);
		}
	}

	public HttpEntity buildFormEntity() {
		HttpEntity formEntity = null;

		// With no form parameters this returns null rather than an empty entity.
		if (formParams.size() != 0) {
			try {
				formEntity = new UrlEncodedFormEntity(formParams, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new AssertionError(e);
			}
		}
		return formEntity;
	}

	private final ArrayList<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public void addBodyParams(List<? extends NameValuePair> params) {
		this.bodyParams.addAll(params);
	}

	public void addBodyParam(String key, String value) {
		this.bodyParams.add(new BasicNameValuePair(key, value));
	}

	protected void setBody(String body) {
		this.body = body;
	}

	public HttpEntity buildBody() {
		HttpEntity entity = null;

		// bodyParams is never null, so a null body always falls through to a form-encoded entity,
		// which is empty if no body parameters were added.
		if (body != null || bodyParams != null) {
			try {
				// A raw body takes precedence, and body parameters are ignored when both are set.
				if (body != null) {
					entity = new StringEntity(body, "UTF-8");
				} else if (bodyParams != null) {
					entity = new UrlEncodedFormEntity(bodyParams, "UTF-8");
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}

			// The cast holds for both kinds built above because UrlEncodedFormEntity extends
			// StringEntity. A set content type replaces the form default.
			if (!TextUtils.isEmpty(contentType) && entity != null) {
				((StringEntity) entity).setContentType(contentType);
			}
		}

		return entity;
	}

	public enum HttpMethod {
		GET, POST, PUT, DELETE
	}
}
