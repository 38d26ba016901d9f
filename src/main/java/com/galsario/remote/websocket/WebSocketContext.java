/*
 * Holds the settings of one WebSocket connection as final values, created only through Builder.
 * build copies every builder field and rejects a context that lacks a server URI, authorization,
 * device UUID or user agent. toBuilder copies an existing context into a new Builder, so a changed
 * copy is made by editing that builder and building again. getHeaders turns three of the values
 * into request headers.
 */
package com.galsario.remote.websocket;

import androidx.annotation.NonNull;

import java.net.URI;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketContext {

    private final Logger logger = LoggerFactory.getLogger("ST-WS");

    private static final int DEFAULT_CONNECT_TIMEOUT = 15000;
    private static final int DEFAULT_READ_TIMEOUT    = 15000;

    private final String  authorization;
    private final String  deviceUuid;
    private final String  origin;
    private final String  subprotocol;
    private final String  userAgent;
    private final URI     serverUri;
    private final String  tag;
    private final boolean autoReconnect;

    private int  connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int  readTimeout    = DEFAULT_READ_TIMEOUT;

    private long pingInterval;

    /**
     * Mutable collector of the context fields. Each setter returns the builder for chaining and
     * checks nothing, so all validation happens when build runs.
     */
    public static final class Builder {
        private String  authorization;
        private int     connectTimeout;
        private String  deviceUuid;
        private String  subprotocol;
        private long    pingInterval;
        private String  origin;
        private int     readTimeout;
        private URI     serverUri;
        private String  userAgent;
        private boolean autoReconnect;
        private String  tag;

        public Builder() { }

        /**
         * Copies every field, pingInterval and tag included. A null source leaves the builder at
         * Java defaults: null, 0 and false.
         */
        public Builder(WebSocketContext source) {
            if (source != null) {
                this.authorization  = source.authorization;
                this.connectTimeout = source.connectTimeout;
                this.deviceUuid     = source.deviceUuid;
                this.subprotocol    = source.subprotocol;
                this.origin         = source.origin;
                this.readTimeout    = source.readTimeout;
                this.serverUri      = source.serverUri;
                this.userAgent      = source.userAgent;
                this.autoReconnect  = source.autoReconnect;
                this.pingInterval   = source.pingInterval;
                this.tag            = source.tag;
            }
        }

        /**
         * Each call creates a new context from the builder's current values, so one builder can
         * produce several contexts.
         */
        public WebSocketContext build() {
            return new WebSocketContext(this);
        }

        public WebSocketContext create() {
            return build();
        }

        public Builder setAuthorization(String authorization) {
            this.authorization = authorization;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setDeviceUuid(String deviceUuid) {
            this.deviceUuid = deviceUuid;
            return this;
        }

        public Builder setPingInterval(long pingInterval) {
            this.pingInterval = pingInterval;
            return this;
        }

        public Builder setSubprotocol(String subprotocol) {
            this.subprotocol = subprotocol;
            return this;
        }

        public Builder setOrigin(String origin) {
            this.origin = origin;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setServerUri(URI serverUri) {
            this.serverUri = serverUri;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setAutoReconnect(boolean autoReconnect) {
            this.autoReconnect = autoReconnect;
            return this;
        }

    }

    /**
     * The returned builder is separate from this context; editing it never alters this context,
     * whose fields are final.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    public String getAuthorization() {
        return authorization;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    @NonNull
    public List<AbstractMap.SimpleEntry<String, String>> getHeaders() {
        List<AbstractMap.SimpleEntry<String, String>> headers = new ArrayList<>();

        headers.add(new java.util.AbstractMap.SimpleEntry<>("User-Agent", userAgent != null ? userAgent : ""));
        headers.add(new java.util.AbstractMap.SimpleEntry<>("X-SP-DevUUID", deviceUuid != null ? deviceUuid : ""));
        headers.add(new java.util.AbstractMap.SimpleEntry<>("Authorization", authorization != null ? authorization : ""));

        return headers;
    }

    public long getPingInterval() {
        return pingInterval;
    }

    public String getSubprotocol() {
        return subprotocol;
    }

    public String getOrigin() {
        return origin;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public URI getServerUri() {
        return serverUri;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    /**
     * Private, so instances only come from Builder.build.
     */
    private WebSocketContext(Builder builder) {

        if (builder == null) {
            throw new IllegalArgumentException("WebSocketContext should not be NULL");
        }

        authorization  = builder.authorization;
        connectTimeout = builder.connectTimeout;
        deviceUuid     = builder.deviceUuid;
        subprotocol    = builder.subprotocol;
        origin         = builder.origin;
        pingInterval   = builder.pingInterval;
        readTimeout    = builder.readTimeout;
        serverUri      = builder.serverUri;
        userAgent      = builder.userAgent;
        autoReconnect  = builder.autoReconnect;
        tag            = builder.tag;

        // The checks run in this order, so when several values are missing, only the first one in
        // order is named in the exception. Subprotocol, origin, tag, pingInterval and the timeouts
        // are not checked, so null and 0 are accepted for them.
        if (serverUri == null) {
            throw new IllegalArgumentException("WebSocketContext \"ServerURI\" should not be NULL");
        } else if (authorization == null) {
            throw new IllegalArgumentException("WebSocketContext \"Authorization\" should not be NULL");
        } else if (deviceUuid == null) {
            throw new IllegalArgumentException("WebSocketContext \"DeviceUuid\" should not be NULL");
        } else if (userAgent == null) {
            throw new IllegalArgumentException("WebSocketContext \"UserAgent\" should not be NULL");
        }
    }
}
