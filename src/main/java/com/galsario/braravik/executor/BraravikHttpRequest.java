package com.galsario.braravik.executor;

import app.util.UrlUtils;

import com.galsario.braravik.json.BraravikCustomHttpHeader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request description built through chained setters that each return this. Defaults are GET, UTF8
 * encoding and a form-urlencoded content type until overridden.
 */
public class BraravikHttpRequest {
    public static final String CONTENT_TYPE_XML = "application/xml";
    public static final String CONTENT_TYPE_JSON = "application/json;charset=utf-8";
    public static final String ENCODING_UTF8 = "UTF8";
    /**
     * 5 * 1000 = 5000 ms, i.e. five seconds.
     */
    public static final int TIMEOUT_MS = 5 * 1000;
    public static final String ENCODING_ISO_8859_1 = "ISO-8859-1";
    private static final Logger logger = LoggerFactory.getLogger("ST-Braravik");
    /**
     * "UTF8" is a charset alias Java accepts for UTF-8.
     */
    private static final String DEFAULT_ENCODING = "UTF8";
    private static final String PARAM_SEPARATOR = "&";
    private static final String KEY_VALUE_SEPARATOR = "=";
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    /**
     * HashMaps, so adding a key again replaces its value, and the encoded order is the map's
     * iteration order, not insertion order.
     */
    private final Map<String, String> queryParams = new HashMap<String, String>();
    private final Map<String, String> formParams = new HashMap<String, String>();
    private BraravikHttpMethod httpMethod = BraravikHttpMethod.GET;
    private String accessToken;
    private String endpoint;
    private String requestPath;
    private String path;
    private String subPath;
    private String baseUrl;
    private String body;
    private String encoding = DEFAULT_ENCODING;
    private String contentType = CONTENT_TYPE_FORM;
    private String accountId;
    private String signature;
    private String apiKey;
    private BraravikCustomHttpHeader customHeader;

    /**
     * Joins entries as key=value pairs separated by "&", URL-encoding both sides with the given
     * charset. For example, {a: "1 2"} becomes "a=1+2". An empty map, or one whose entries are all
     * skipped, yields "".
     */
    private String encodeParams(Map<String, String> params, String encoding)
            throws UnsupportedEncodingException {
        final StringBuilder buff = new StringBuilder();

        for (final String key : params.keySet()) {
            final String value = params.get(key);
            // Entries with an empty key or a null value are left out entirely
            if (UrlUtils.isEmpty(key) || value == null) {
                continue;
            }
            if (buff.length() > 0) {
                buff.append(PARAM_SEPARATOR);
            }
            buff.append(URLEncoder.encode(key, encoding));
            buff.append(KEY_VALUE_SEPARATOR);
            buff.append(URLEncoder.encode(value, encoding));
        }

        return buff.toString();
    }

    public BraravikHttpRequest setCustomHeader(BraravikCustomHttpHeader customHeader) {
        this.customHeader = customHeader;
        return this;
    }

    public BraravikHttpRequest setHttpMethod(BraravikHttpMethod httpMethod) {
        this.httpMethod = httpMethod;
        return this;
    }

    public BraravikHttpRequest setPath(String path) {
        this.path = path;
        return this;
    }

    public BraravikHttpRequest setRequestPath(String path) {
        this.requestPath = path;
        return this;
    }

    public BraravikHttpRequest setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public BraravikHttpRequest setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    /**
     * An empty key is ignored here. A null value is stored but later dropped by encodeParams.
     */
    public BraravikHttpRequest addFormParam(String key, String value) {
        if (UrlUtils.isEmpty(key)) {
            return this;
        }
        this.formParams.put(key, value);
        return this;
    }

    public BraravikHttpRequest setSubPath(String subPath) {
        this.subPath = subPath;
        return this;
    }

    /**
     * No filtering happens here; empty keys and null values are dropped only when the query is
     * encoded.
     */
    public BraravikHttpRequest addQueryParam(String key, String value) {
        this.queryParams.put(key, value);
        return this;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * A non-empty body always wins, and form params are sent only when body is null or empty.
     */
    public byte[] getBodyBytes() throws UnsupportedEncodingException {
        if (!UrlUtils.isEmpty(body)) {
            return body.getBytes(encoding);
        }
        return encodeParams(formParams, encoding).getBytes();
    }

    public String getContentType() {
        return contentType;
    }

    public BraravikCustomHttpHeader getCustomHeader() {
        return customHeader;
    }

    public BraravikHttpMethod getHttpMethod() {
        return httpMethod;
    }

    public Map<String, String> getFormParams() {
        return formParams;
    }

    public String getEncodedQuery() throws UnsupportedEncodingException {
        return encodeParams(queryParams, encoding);
    }

    public String getRequestPath() {
        return requestPath;
    }

    /**
     * baseUrl must be set, since a null base makes the StringBuilder constructor throw. path and
     * subPath are each added only when non-empty.
     */
    public URL buildUrl() {
        final StringBuilder path = new StringBuilder(baseUrl);
        if (!UrlUtils.isEmpty(this.path)) {
            path.append(File.separator).append(this.path);
        }
        if (!UrlUtils.isEmpty(this.subPath)) {
            path.append(File.separator).append(this.subPath);
        }
        // Normalization runs before the query is attached, so the encoded query is never passed
        // through normalizeUrl.
        final StringBuilder url = new StringBuilder(UrlUtils.normalizeUrl(path.toString()));
        try {
            final String query = encodeParams(queryParams, encoding);
            if (!UrlUtils.isEmpty(query)) {
                url.append("?").append(query);
            }
        } catch (UnsupportedEncodingException e) {
            logger.error("get request url error!", e);
        }
        try {
            return new URL(url.toString());
        } catch (MalformedURLException e) {
            logger.error("get request url error!", e);
        }
        // A malformed URL yields null, so callers must check before use.
        return null;
    }

    public String getSignature() {
        return signature;
    }

    public String getApiKey() {
        return apiKey;
    }

    public BraravikHttpRequest setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public BraravikHttpRequest setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public BraravikHttpRequest setBaseUrl(String url) {
        this.baseUrl = url;
        return this;
    }

    /**
     * Must name a charset Java recognizes. It applies to the query, the form params and the body.
     */
    public BraravikHttpRequest setEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }

    public BraravikHttpRequest setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    public BraravikHttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public BraravikHttpRequest setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public enum BraravikHttpMethod {
        GET, POST, PUT, DELETE;
    }
}
