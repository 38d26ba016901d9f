/*
 * Describes a POST that creates a calling card in a team's service desk channel and decodes the
 * reply as BraravikCallingCardJson. CreateCallingCardBuilder owns the only instance: its
 * constructor fixes the path from the team and channel IDs, each setter adds one form parameter to
 * that instance, and build returns it. Because build returns the held object itself, setters
 * called after build still change the request already handed out.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikCallingCardJson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Create a new calling card.
 * <p>
 * [POST] teams/{team_id}/service_desk/channels/{channel_id}/cards
 */
public class CreateCallingCardRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 116;
    }

    @Override
    public Type getResponseType() {
        return BraravikCallingCardJson.class;
    }

    @Override
    public String getEndpointName() {
        return "create_cc";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }

    /**
     * @param client to send this api
     * @param teamId team ID
     * @param channelId channel ID
     */
    private CreateCallingCardRequest(BraravikClient client, String teamId, String channelId) {
        super(client);
        // Team "3" and channel "9" give teams/3/service_desk/channels/9/cards.
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/channels/%s/cards", teamId, channelId));
    }

    public static class CreateCallingCardBuilder {
        private CreateCallingCardRequest request;

        public CreateCallingCardBuilder(BraravikClient client, String teamId, String channelId) {
            request = new CreateCallingCardRequest(client, teamId, channelId);
        }

        /**
         * @param applicationName application name
         */
        public CreateCallingCardBuilder setApplicationName(String applicationName) {
            // A null name is skipped, so the request carries no application_name field at all
            // rather than an empty one.
            if (applicationName != null) {
                request.addFormParam("application_name", applicationName);
            }
            return this;
        }

        public CreateCallingCardRequest build() {
            return request;
        }

        /**
         * @param defaultAssigneeId default assignee ID
         */
        public CreateCallingCardBuilder setDefaultAssigneeId(String defaultAssigneeId) {
            if (defaultAssigneeId != null) {
                request.addFormParam("default_assignee_id", defaultAssigneeId);
            }
            return this;
        }

        /**
         * @param name card name
         */
        public CreateCallingCardBuilder setName(String name) {
            if (name != null) {
                request.addFormParam("name", name);
            }
            return this;
        }

        /**
         * @param status card status
         */
        public CreateCallingCardBuilder setStatus(int status) {
            // Unlike the string setters, status is a primitive int and is always added; 2 becomes
            // the form value "2".
            request.addFormParam("status", String.valueOf(status));
            return this;
        }
    }
}
