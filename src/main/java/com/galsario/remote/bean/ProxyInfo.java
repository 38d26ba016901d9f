/*
 * Describes a proxy endpoint as an immutable serializable value built through ProxyInfoBuilder.
 * The builder gathers host, port, secure flag, an authentication string and HTTP headers, and
 * build() copies them into final fields, flattening the header map into two parallel arrays of
 * names and values.
 */
package com.galsario.remote.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ProxyInfo implements Serializable {
    @Keep
    public final String host;
    @Keep
    public final int port;
    @Keep
    public final boolean secure;
    @Keep
    public final String authentication;
    @Keep
    public final String[] httpHeaderNames;
    @Keep
    public final String[] httpHeaderValues;

    /**
     * Checks only host and port: an empty host or port 0 fails, while host "a" with port 8080
     * passes whatever the other fields hold.
     */
    public final boolean isValid() {
        return !TextUtils.isEmpty(host) && port > 0;
    }

    @Override
    public String toString() {
        // The authentication string is left out of the text.
        return "ProxyInfo{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", secure=" + secure +
                ", httpHeaderNames=" + Arrays.toString(httpHeaderNames) +
                ", httpHeaderValues=" + Arrays.toString(httpHeaderValues) +
                '}';
    }

    private ProxyInfo(ProxyInfoBuilder builder) {
        this.host = builder.host;
        this.port = builder.port;
        this.authentication = builder.authentication;
        this.secure = builder.secure;

        // With no headers, both arrays are null rather than empty, so readers must check for null.
        // Otherwise index i of the names matches index i of the values, in HashMap iteration
        // order, which is not insertion order.
        final int size = builder.httpHeaders.size();
        if (size > 0) {
            this.httpHeaderNames = new String[size];
            this.httpHeaderValues = new String[size];
            int i = 0;
            for (String key : builder.httpHeaders.keySet()) {
                this.httpHeaderNames[i] = key;
                this.httpHeaderValues[i] = builder.httpHeaders.get(key);
                i++;
            }
        } else {
            this.httpHeaderNames = null;
            this.httpHeaderValues = null;
        }
    }

    public static class ProxyInfoBuilder {
        private String host;
        private int port;
        private boolean secure;
        private String authentication;
        /**
         * Kept as a map, so adding the same header name twice keeps only the last value.
         */
        private final Map<String, String> httpHeaders = new HashMap<>();


        public ProxyInfoBuilder addHeader(String name, String value) {
            // Pairs with a null name or value are dropped silently, which keeps nulls out of the
            // header arrays.
            if (name != null && value != null)
                this.httpHeaders.put(name, value);
            return this;
        }

        public ProxyInfo build() {
            return new ProxyInfo(this);
        }

        public ProxyInfoBuilder withAuthentication(String authentication) {
            this.authentication = authentication;
            return this;
        }

        public ProxyInfoBuilder withHost(String host) {
            this.host = host;
            return this;
        }

        public ProxyInfoBuilder withPort(int port) {
            this.port = port;
            return this;
        }

        public ProxyInfoBuilder withSecure(boolean secure) {
            this.secure = secure;
            return this;
        }
    }

}
