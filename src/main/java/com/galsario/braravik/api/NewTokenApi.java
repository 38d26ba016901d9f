/*
 * Builds a POST request to the "service" path that creates a token. The Builder adds dev_uuid at
 * once, accepts optional string fields that it skips when empty, and requires category, kind, mode
 * and status. build enforces those four through boolean flags, so the request can only be obtained
 * once each of their setters has run.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

import app.util.UrlUtils;

public class NewTokenApi extends BraravikApi {
    @Override
    public int getApiCode() {
        return 33;
    }

    @Override
    public String getEndpointName() {
        return "new_token";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() { return BraravikHttpMethod.POST; }

    private NewTokenApi(BraravikClient client) {
        super(client);
        setPath("service");
    }

    public static class Builder {
        /**
         * This is the single request that every setter writes into and that build hands back;
         * repeated build calls return the same object.
         */
        private NewTokenApi request;
        /**
         * Each of these flags records only that its setter was called, so any int value, including
         * 0 or a negative one, counts as set.
         */
        private boolean hasCategory;
        private boolean hasKind;
        private boolean hasMode;
        private boolean hasStatus;

        /**
         * dev_uuid comes from the client and is added before any setter, so it is present whatever
         * the caller sets later.
         */
        public Builder(BraravikClient client) {
            request = new NewTokenApi(client);
            request.addFormParam("dev_uuid", client.getDeviceUuid());
        }

        /**
         * The checks run in a fixed order and stop at the first unset field: with category, kind
         * and mode set but status missing, this throws "status is empty", and with nothing set it
         * throws "category is empty".
         */
        public NewTokenApi build() {
            if (!hasCategory) throw new IllegalArgumentException("category is empty");
            if (!hasKind) throw new IllegalArgumentException("kind is empty");
            if (!hasMode) throw new IllegalArgumentException("mode is empty");
            if (!hasStatus) throw new IllegalArgumentException("status is empty");

            return request;
        }

        /**
         * This and the other string setters below return without adding anything when
         * UrlUtils.isEmpty reports the value empty, so those fields stay optional and are never
         * sent blank.
         */
        public Builder setCard(String card) {
            if (UrlUtils.isEmpty(card)) return this;
            request.addFormParam("card", card);
            return this;
        }

        /**
         * The int is sent in decimal through String.valueOf, and a second call passes a second
         * category to addFormParam.
         */
        public Builder setCategory(int category) {
            request.addFormParam("category", String.valueOf(category));
            hasCategory = true;
            return this;
        }

        public Builder setIssue(String issue) {
            if (UrlUtils.isEmpty(issue)) return this;
            request.addFormParam("issue", issue);
            return this;
        }

        public Builder setKind(int kind) {
            request.addFormParam("kind", String.valueOf(kind));
            hasKind = true;
            return this;
        }

        public Builder setMode(int mode) {
            request.addFormParam("mode", String.valueOf(mode));
            hasMode = true;
            return this;
        }

        public Builder setStatus(int status) {
            request.addFormParam("status", String.valueOf(status));
            hasStatus = true;
            return this;
        }

        public Builder setTargetDevUuid(String targetDevUuid) {
            if (UrlUtils.isEmpty(targetDevUuid)) return this;
            request.addFormParam("target_dev_uuid", targetDevUuid);
            return this;
        }

        public Builder setTeamCode(String teamCode) {
            if (UrlUtils.isEmpty(teamCode)) return this;
            request.addFormParam("team_code", teamCode);
            return this;
        }

        public Builder setToken(String token) {
            if (UrlUtils.isEmpty(token)) return this;
            request.addFormParam("token", token);
            return this;
        }

        public Builder setName(String name) {
            if (UrlUtils.isEmpty(name)) return this;
            request.addFormParam("name", name);
            return this;
        }
    }
}
