/*
 * Describes a PUT that updates one calling card of a team's service desk and decodes the reply as
 * BraravikCallingCardJson. UpdateCallingCardInfoBuilder holds the single instance, fixed by team
 * and card ID. Every setter adds its form field only when the value is non-null, so a caller can
 * include just the fields that change, and build returns that same object.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikCallingCardJson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Update calling card info
 * <p>
 * [PUT] teams/{team_id}/service_desk/cards/{card_id}
 */
public class UpdateCallingCardInfoRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 118;
    }

    @Override
    public Type getResponseType() {
        return BraravikCallingCardJson.class;
    }

    @Override
    public String getEndpointName() {
        return "update_cc_info";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }

    /**
     * @param client http client
     * @param teamId team ID
     * @param cardId card ID
     */
    private UpdateCallingCardInfoRequest(BraravikClient client, String teamId, String cardId) {
        super(client);
        // Team "3" and card "21" give teams/3/service_desk/cards/21, the same path
        // DeleteCallingCardRequest uses for DELETE.
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/cards/%s", teamId, cardId));
    }

    public static class UpdateCallingCardInfoBuilder {
        private UpdateCallingCardInfoRequest request;

        public UpdateCallingCardInfoBuilder(BraravikClient client, String teamId, String cardId) {
            request = new UpdateCallingCardInfoRequest(client, teamId, cardId);
        }

        /**
         * @param applicationName application name
         */
        public UpdateCallingCardInfoBuilder setApplicationName(String applicationName) {
            // A null name is skipped rather than added, so the field is absent from the form.
            if (applicationName != null) {
                request.addFormParam("application_name", applicationName);
            }
            return this;
        }

        public UpdateCallingCardInfoRequest build() {
            return request;
        }

        /**
         * @param defaultAssigneeId default assignee ID
         */
        public UpdateCallingCardInfoBuilder setDefaultAssigneeId(String defaultAssigneeId) {
            if (defaultAssigneeId != null) {
                request.addFormParam("default_assignee_id", defaultAssigneeId);
            }
            return this;
        }

        /**
         * @param name card name
         */
        public UpdateCallingCardInfoBuilder setName(String name) {
            if (name != null) {
                request.addFormParam("name", name);
            }
            return this;
        }

        /**
         * @param status card status
         */
        public UpdateCallingCardInfoBuilder setStatus(Integer status) {
            // Status is an Integer here, unlike the int in CreateCallingCardBuilder, so it can be
            // omitted by passing null; 1 is added as "1".
            if (status != null) {
                request.addFormParam("status", String.valueOf(status));
            }
            return this;
        }
    }
}
