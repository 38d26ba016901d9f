/*
 * Describes a POST that creates a support session under a team's service desk and decodes the
 * reply as BraravikActionSSJson. Only CreateSupportSessionBuilder can construct it. The builder
 * fixes the path from the team ID, collects form fields one setter at a time, and build returns
 * that same object. Most setters drop a null value, so an unset field is left out of the form
 * rather than added empty.
 */
package com.galsario.braravik.api.src;

import android.text.TextUtils;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikActionSSJson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Create support session based on the specified channel.
 *
 * [POST] teams/{team_id}/service_desk/support_sessions
 */
public class CreateSupportSessionRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 90;
    }

    @Override
    public Type getResponseType() {
        return BraravikActionSSJson.class;
    }

    @Override
    public String getEndpointName() {
        return "create_ss";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }

    /**
     * @param client to send the api
     * @param teamId team id to create
     */
    private CreateSupportSessionRequest(BraravikClient client, String teamId) {
        super(client);
        // Team "4" gives teams/4/service_desk/support_sessions.
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions", teamId));
    }

    public static class CreateSupportSessionBuilder {
        private CreateSupportSessionRequest request;

        public CreateSupportSessionBuilder(BraravikClient client, String teamId) {
            request = new CreateSupportSessionRequest(client, teamId);
        }

        /**
         * @param assigneeId assignee id to create
         */
        public CreateSupportSessionBuilder setAssigneeId(String assigneeId) {
            if (assigneeId != null) {
                request.addFormParam("assignee_id", assigneeId);
            }
            return this;
        }

        /**
         * Returns the held instance itself, so setter calls made after build still reach the
         * returned request.
         */
        public CreateSupportSessionRequest build() {
            return request;
        }

        /**
         * @param channelId channel id to create
         */
        public CreateSupportSessionBuilder setChannelId(String channelId) {
            // Channel ID has no null check, unlike the other setters here, so it is passed to
            // addFormParam exactly as given.
            request.addFormParam("channel_id", channelId);
            return this;
        }

        /**
         * @param expiresAt expiration time
         */
        public CreateSupportSessionBuilder setExpiresAt(String expiresAt) {
            if (expiresAt != null) {
                request.addFormParam("expires_at", expiresAt);
            }
            return this;
        }

        /**
         * @param kind card kind
         */
        public CreateSupportSessionBuilder setKind(String kind) {
            if (kind != null) {
                request.addFormParam("kind", kind);
            }
            return this;
        }

        /**
         * @param name sos card name
         */
        public CreateSupportSessionBuilder setName(String name) {
            // TextUtils.isEmpty is true for both null and "", so an empty name is skipped as well,
            // which the other setters here do not do.
            if (!TextUtils.isEmpty(name)) {
                request.addFormParam("name", name);
            }
            return this;
        }

        /**
         * @param priority priority
         */
        public CreateSupportSessionBuilder setPriority(String priority) {
            if (priority != null) {
                request.addFormParam("priority", priority);
            }
            return this;
        }
    }
}
