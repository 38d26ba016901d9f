/*
 * Collects the parts of an HTTP request and turns them into a final URI and body bytes for
 * HttpExecutor. buildUri combines the base URI from setUri with encoded query parameters and an
 * optional path override or fallback path. getBodyBytes returns either the raw body or the encoded
 * form parameters. setUri must be called before buildUri, and because it clears any earlier path
 * override or fallback, the path setters belong after it.
 */
package com.galsario.remote.tracking.executor;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public
class HttpRequestBuilder {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Tracking");

    // base timeout in milliseconds
    public static final int DEFAULT_TIMEOUT = 5000;

    public static final String CONTENT_TYPE_XML = "application/xml";
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    /**
     * Both charsets are ISO-8859-1, used to URL-encode parameters and to turn the body into bytes.
     */
    private static final String FORM_CHARSET = "ISO-8859-1";
    private static final String BODY_CHARSET = "ISO-8859-1";

    private static final String PARAM_SEPARATOR = "&";
    private static final String KEY_VALUE_SEPARATOR = "=";

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    /**
     * Lists rather than maps, so duplicate keys are kept and emitted in insertion order.
     */
    private final List<AbstractMap.SimpleEntry<String, String>> queryParams   = new ArrayList<AbstractMap.SimpleEntry<String, String>>();
    private final List<AbstractMap.SimpleEntry<String, String>> formParams    = new ArrayList<AbstractMap.SimpleEntry<String, String>>();
    private URI                                     uri;
    private HttpMethod                              method        = HttpMethod.GET;
    private String                                  body;
    private String                                  authToken;
    private String                                  acceptLanguage;
    private String                                  referer;
    private String                                  userAgent;
    private String                                  cookie;
    private String                                  contentType;

    private String pathOverride;
    private String fallbackPath;

    private String                                  encodeFormParams(final List<AbstractMap.SimpleEntry<String, String>> inputParams) throws UnsupportedEncodingException {
        return encodeParams(inputParams, FORM_CHARSET);
    }

    /**
     * Produces key=value pairs joined by "&" with each side URL-encoded; e.g. ("q","a b") and
     * ("n","1") give "q=a+b&n=1". An empty list gives "".
     */
    private String                                  encodeParams(final List<AbstractMap.SimpleEntry<String, String>> inputParams, final String charset) throws UnsupportedEncodingException {
        final StringBuilder sb = new StringBuilder();
        for (final AbstractMap.SimpleEntry<String, String> entry : inputParams) {
            if (sb.length() > 0) {
                sb.append(PARAM_SEPARATOR);
            }
            sb.append(URLEncoder.encode(entry.getKey(), charset));
            sb.append(KEY_VALUE_SEPARATOR);
            sb.append(URLEncoder.encode(entry.getValue(), charset));
        }
        return sb.toString();
    }

    public void addFormParam(String key, String value) {
        formParams.add(new AbstractMap.SimpleEntry<String, String>(key, value));
    }

    public void setFallbackPath(String fallbackPath) {
        this.fallbackPath = fallbackPath;
    }

    public void addQueryParam(String key, String value) {
        queryParams.add(new AbstractMap.SimpleEntry<String, String>(key, value));
    }

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * A non-empty body wins and formParams are ignored; with neither set, the result is an empty
     * array, which gives a zero Content-Length.
     */
    public byte[] getBodyBytes() throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(body)) {
            return body.getBytes(BODY_CHARSET);
        } else {
            return encodeFormParams(formParams).getBytes(BODY_CHARSET);
        }
    }

    public String getCookie() {
        return cookie;
    }
    public HttpMethod getMethod() {
        return method;
    }

    public URI getUri() {
        return uri;
    }

    public String getReferer() {
        return referer;
    }

    public URI buildUri() {
        try {
            final StringBuilder query = new StringBuilder();
            // The base URI's raw query is kept verbatim and the encoded query params follow it,
            // e.g. "x=1" plus ("y","b c") yields "x=1&y=b+c".
            if (!TextUtils.isEmpty(uri.getRawQuery())) {
                query.append(uri.getRawQuery());
            }
            final String formQuery = encodeFormParams(queryParams);
            if (!TextUtils.isEmpty(formQuery)) {
                if (query.length()>0) {
                    query.append(PARAM_SEPARATOR);
                }
                query.append(formQuery);
            }

            StringBuilder path = new StringBuilder(uri.getPath());
            // pathOverride replaces the base path entirely, while fallbackPath is appended to it;
            // the override wins when both are set.
            if (!TextUtils.isEmpty(pathOverride)) {
                path = new StringBuilder();
                path.append(File.separator).append(pathOverride);
            } else if (!TextUtils.isEmpty(fallbackPath)) {
                path.append(File.separator).append(fallbackPath);
            }
            // The multi-argument URI constructor quotes illegal characters in the path, and
            // replace("//", "/") collapses slashes doubled by joining, e.g. "/api/" plus "v1"
            // gives "/api//v1" and then "/api/v1".
            final URI base = new URI(uri.getScheme(),
                           uri.getUserInfo(),
                           uri.getHost(),
                           uri.getPort(),
                           path.toString().replace("//", "/"),
                           null,
                           null);
            final StringBuilder full = new StringBuilder(base.toString());
            // The query and fragment are appended raw after the base because they are already
            // encoded.
            if (query.length() > 0) {
                full.append('?').append(query);
            }
            if (uri.getRawFragment() != null) {
                full.append('#').append(uri.getRawFragment());
            }
            return new URI(full.toString());
        } catch (URISyntaxException e) {
            // Both checked exceptions become AssertionError, which HttpExecutor catches as a
            // Throwable.
            throw new AssertionError(e);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void setPathOverride(String pathOverride) {
        this.pathOverride = pathOverride;
    }

    /**
     * Because this clears pathOverride and fallbackPath, those must be set after the URI.
     */
    public void setUri(URI uri) {
        this.uri = uri;
        this.pathOverride = null;
        this.fallbackPath = null;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
