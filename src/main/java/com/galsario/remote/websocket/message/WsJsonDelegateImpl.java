/*
 * Wraps one parsed WsJsonMessage and hands out its parts, releasing the commands only when the
 * message's dev_uuid and user match the device and account it was built for. Messages and data are
 * returned without that check. Instances come from WsJsonDelegateBuilder, and setJson can swap in
 * the next message while keeping the same identity.
 */
package com.galsario.remote.websocket.message;

import com.galsario.remote.utils.StringCompareUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WsJsonDelegateImpl implements WsJsonMessage.WsJsonDelegate {
    private static final Logger LOG = LoggerFactory.getLogger("ST-WSS");

    private WsJsonMessage json;

    private final String uuid;
    private final String account;

    /**
     * A null json fails. dev_uuid and user are each checked only when present, so a message that
     * omits both passes. Example: device "ABC" accepts dev_uuid "abc" because that comparison
     * ignores case, while user is compared through StringCompareUtils.equals2.
     */
    private boolean verify() {
        if (null == json) {
            LOG.warn("WsJsonDelegate verify failed due to null json string");
            return false;
        }

        if (null != json.getDevUuid()) {
            if (!uuid.equalsIgnoreCase(json.getDevUuid())) {
                LOG.warn("WsJsonDelegate verify failed due to mismatch \"dev_uuid\"");
                return false;
            }
        }

        if (null != json.getUser()) {
            if (!StringCompareUtils.equals2(account, json.getUser())) {
                LOG.warn("WsJsonDelegate verify failed due to mismatch \"user\"");
                return false;
            }
        }

        return true;
    }

    @Override
    public String getMessages() {
        if (null != json) {
            return json.getMessages();
        }
        return null;
    }

    @Override
    public void setJson(WsJsonMessage json) {
        this.json = json;
    }

    @Override
    public Object getData() {
        if (null != json) {
            return json.getData();
        }
        return null;
    }

    @Override
    public ControlMessage getCommands() {
        // A failed check returns null, the same result as a message without commands.
        boolean verify = verify();
        if (!verify) {
            LOG.warn("WsJsonDelegate verify failed, discard the commands");
        }

        if (verify) {
            if (null != json) {
                return json.getCommands();
            }
        }

        return null;
    }

    /**
     * uuid and account must be set on the builder or this throws IllegalArgumentException; json
     * may stay null until setJson.
     */
    private WsJsonDelegateImpl(WsJsonDelegateBuilder builder) {
        this.json = builder.json;
        this.uuid = builder.uuid;
        this.account = builder.account;

        if (null == uuid) {
            throw new IllegalArgumentException("uuid should not null");
        }

        if (null == account) {
            throw new IllegalArgumentException("account should not null");
        }
    }

    /**
     * Setters return the builder for chaining; each build call makes a separate instance.
     */
    public static class WsJsonDelegateBuilder {
        private WsJsonMessage json;
        private String uuid;
        private String account;

        public WsJsonDelegateImpl build() {
            return new WsJsonDelegateImpl(this);
        }


        public WsJsonDelegateBuilder setAccount(String account) {
            this.account = account;
            return this;
        }

        public WsJsonDelegateBuilder setJson(WsJsonMessage json) {
            this.json = json;
            return this;
        }

        public WsJsonDelegateBuilder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }
    }


}
