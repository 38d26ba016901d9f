/*
 * Describes one HTTP request as a base URL, API path, method, timeout, tag, headers and query
 * parameters, assembled through the nested Builder. build hands the builder to the private
 * constructor, which checks the base URL and API path for null and then takes the builder's header
 * and query maps by reference. buildUrl joins the base URL and path through UrlUtils and appends
 * an encoded query string only for GET requests.
 */
package com.galsario.http.base;

import com.galsario.http.utils.Preconditions;
import com.galsario.http.utils.UrlUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Request {
    public enum Method {
        GET("GET"),
        POST("POST"),
        DELETE("DELETE"),
        PUT("PUT");

        public final String methodName;

        Method(String methodName) {
            this.methodName = methodName;
        }

    }

    public enum MediaType {
        CONTENT_TYPE_XML("application/xml"),
        CONTENT_TYPE_JSON("application/json;charset=utf-8"),
        CONTENT_TYPE_URL("application/x-www-form-urlencoded"),
        ;

        public final String mimeType;

        MediaType(String mimeType) {
            this.mimeType = mimeType;
        }

    }

    public static class Builder {
        private String baseUrl;
        private String apiPath;
        private int timeout;

        private String tag;
        /**
         * GET unless setMethod changes it; timeout stays 0 and both maps stay null until something
         * is added.
         */
        private Method method = Method.GET;
        private Map<String, String> queryParams;
        private Map<String, String> headers;

        public Builder() {
        }

        /**
         * Keys that UrlUtils.isEmpty rejects are dropped; the map is created on first use, and a
         * repeated key overwrites the earlier value.
         */
        public Builder addQueryParam(String key, String value) {
            if (UrlUtils.isEmpty(key)) return this;
            if (this.queryParams == null) {
                this.queryParams = new HashMap<>(8);
            }
            this.queryParams.put(key, value);
            return this;
        }

        /**
         * On first use the given map is copied, so later changes to it do not reach the builder;
         * afterwards entries are merged, with incoming values winning on duplicate keys. Null or
         * empty maps are ignored, and keys are not filtered here.
         */
        public Builder addAllQueryParams(Map<String, String> params) {
            if (params != null && !params.isEmpty()) {
                if (this.queryParams == null) {
                    this.queryParams = new HashMap<>(params);
                } else {
                    this.queryParams.putAll(params);
                }
            }
            return this;
        }

        public Builder addHeader(String key, String value) {
            if (UrlUtils.isEmpty(key)) return this;
            if (this.headers == null) {
                this.headers = new HashMap<>(8);
            }
            this.headers.put(key, value);
            return this;
        }

        public Builder addAllHeaders(Map<String, String> headers) {
            if (headers != null && !headers.isEmpty()) {
                if (this.headers == null) {
                    this.headers = new HashMap<>(headers);
                } else {
                    this.headers.putAll(headers);
                }
            }
            return this;
        }

        public Builder setApiPath(String apiPath) {
            this.apiPath = apiPath;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder(String baseUrl, String apiPath) {
            this.baseUrl = baseUrl;
            this.apiPath = apiPath;
        }

        public Request build() {
            return new Request(this);
        }


        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setMethod(Method method) {
            this.method = method;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }
    }

    private Map<String, String> queryParams;

    private String baseUrl;
    private String apiPath;

    private int timeout;

    private String tag;
    private Map<String, String> headers;

    private Method method;

    public String getApiPath() {
        return this.apiPath;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public int getTimeout() {
        return timeout;
    }

    public Map<String, String> getQueryParams() {
        return this.queryParams;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public Method getMethod() {
        return this.method;
    }

    public String getTag() {
        return this.tag;
    }

    public String buildUrl() {
        final StringBuilder urlBuilder = new StringBuilder();
        final String fullPath = UrlUtils.joinUrl(getBaseUrl(), getApiPath());
        urlBuilder.append(fullPath);

        // Non-GET requests get no query string even when parameters were added.
        if (getMethod() == Method.GET && (getQueryParams() != null && !getQueryParams().isEmpty())) {
            urlBuilder.append("?");
            // Counts emitted pairs rather than keys visited, so skipped entries with a null value
            // or empty key leave no stray ampersand; for {q: a b, n: null} the output is ?q=a+b.
            // Pair order follows HashMap iteration, not insertion.
            int index = 0;
            for (String key : getQueryParams().keySet()) {
                String value = getQueryParams().get(key);
                if (value == null || UrlUtils.isEmpty(key)) {
                    continue;
                }
                if (index > 0) {
                    urlBuilder.append("&");
                }

                // The one-argument URLEncoder.encode uses the platform default charset and form
                // encoding, turning spaces into plus signs.
                urlBuilder.append(URLEncoder.encode(key));
                urlBuilder.append("=");
                urlBuilder.append(URLEncoder.encode(value));
                index++;
            }
        }

        return urlBuilder.toString();
    }

    public boolean hasHeaders() {
        return getHeaders() != null && !getHeaders().isEmpty();
    }

    private Request(Builder builder) {
        Preconditions.checkNotNull(builder, "builder == null");

        Preconditions.checkNotNull(builder.apiPath, "api == null");

        Preconditions.checkNotNull(builder.baseUrl, "base url == null");

        this.tag = builder.tag;
        this.timeout = builder.timeout;
        this.baseUrl = builder.baseUrl;
        this.apiPath = builder.apiPath;
        this.method = builder.method;
        // These are the builder's own map instances, so adding headers or parameters to the
        // builder after build also changes this request.
        this.headers = builder.headers;
        this.queryParams = builder.queryParams;
    }
}
