/*
 * Collects the settings of one HTTP request and turns them into the final URI and an optional body
 * entity. getRequestUri merges the base URI with encoded query parameters and an optional path
 * suffix, buildFormEntity encodes the form parameters, and buildEntity prefers a raw string body
 * over the post parameters. setUri must be called before getRequestUri, since the base URI is read
 * without a null check. Header values such as user agent, accept, language, encoding and cookie
 * are only stored here.
 */
package com.galsario.braravik.executor;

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
import org.apache.http.protocol.HTTP;

public class StHttpRequest {

    private static final String LOG_TAG = "ST-Braravik";
    private static final boolean LOGGING_ENABLED = true;

    /**
     * Fixed at 5000; this class has no setter for it.
     */
    private int timeout = 5000;

    /**
     * Three independent lists: query params go into the URL, form params into buildFormEntity and
     * post params into buildEntity, and adding to one never affects the others.
     */
    private final ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    private final ArrayList<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    private final ArrayList<NameValuePair> formParams = new ArrayList<NameValuePair>();

    public static final String CONTENT_TYPE_XML = "application/xml";
    public static final String CONTENT_TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded";

    private HttpMethod method = HttpMethod.GET;
    private URI uri;
    private String pathSuffix;
    private String stringBody = null;

    private String userAgent;
    private String accept;
    private String language;
    private String encoding;
    private String contentType;
    private String cookie;

    public int getTimeout() {
        return timeout;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public String getAccept() {
        return accept;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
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

    public void addQueryParam(String name, String value) {
        queryParams.add(new BasicNameValuePair(name, value));
    }


    public void addFormParams(List<? extends NameValuePair> formParams) {
        this.formParams.addAll(formParams);
    }

    public void addFormParam(String name, String value) {
        this.formParams.add(new BasicNameValuePair(name, value));
    }

    public URI getRequestUri() {
        String queryString = null;
        if (queryParams.size() != 0) {
            // Parameters are encoded as UTF-8 form data, so a value a b becomes a+b.
            queryString = URLEncodedUtils.format(queryParams, "UTF-8");
        }

        URI requestURI = null;
        try {
            // The suffix is appended only when the base URI has no query of its own; with a base
            // query the path stays unchanged.
            boolean addSuffix = TextUtils.isEmpty(uri.getQuery()) && !TextUtils.isEmpty(pathSuffix);
            if (addSuffix || queryString != null) {
                String rawQuery = uri.getRawQuery();
                String query = TextUtils.isEmpty(rawQuery) ? queryString
                        : (queryString == null ? rawQuery : rawQuery + "&" + queryString);
                // Rebuilding passes a null fragment, so any fragment on the base URI is dropped;
                // raw path and query are reused so existing escapes are not decoded.
                requestURI = URIUtils.createURI(uri.getScheme(), uri.getHost(), uri.getPort(), uri.getRawPath() + (addSuffix ? pathSuffix : ""), query, null);
            } else {
                Log.i(LOG_TAG, "StHttpRequest::getRequestURL already setQuery");
                // With no new parameters and no suffix to add, the same URI object is returned.
                requestURI = uri;
            }
        } catch (URISyntaxException e) {
            // A bad combination surfaces as an unchecked AssertionError instead of a checked
            // exception.
            throw new AssertionError(e);
        }
        return requestURI;
    }

    public HttpEntity buildFormEntity() {
        HttpEntity entity = null;
        // An empty form list yields null, so no empty form body is built.
        if (formParams.size() == 0) {
            return null;
        }

        try {
            entity = new UrlEncodedFormEntity(formParams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return entity;
    }

    public void addPostParams(List<? extends NameValuePair> postParams) {
        this.postParams.addAll(postParams);
    }

    public void addPostParam(String name, String value) {
        this.postParams.add(new BasicNameValuePair(name, value));
    }

    /**
     * Protected, so only subclasses and classes in this package can supply a raw body.
     */
    protected void setStringBody(String body) {
        this.stringBody = body;
    }

    public HttpEntity buildEntity() {
        HttpEntity entity = null;

        if (stringBody == null && postParams == null) {
            return null;
        }

        try {
            // A string body wins whenever one is set; otherwise the post params are encoded, so an
            // empty list still gives an empty form entity.
            if (stringBody != null) {
                entity = new StringEntity(stringBody, HTTP.UTF_8);
            } else if (postParams != null) {
                entity = new UrlEncodedFormEntity(postParams, HTTP.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }

        // The cast holds for both entity kinds because UrlEncodedFormEntity extends StringEntity;
        // a set content type replaces the default text/plain or application/x-www-form-urlencoded.
        if (!TextUtils.isEmpty(contentType) && entity != null) {
            ((StringEntity) entity).setContentType(contentType);
        }

        return entity;
    }

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
