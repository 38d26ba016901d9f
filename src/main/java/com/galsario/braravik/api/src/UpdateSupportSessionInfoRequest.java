/*
 * Describes a PUT that updates one support session of a team and decodes the reply as
 * BraravikActionSSJson, the same type CreateSupportSessionRequest uses.
 * UpdateSupportSessionInfoBuilder fixes the path from the team and support session IDs, each
 * setter adds a form field, and build returns the held instance. No setter here checks for null,
 * unlike most setters in CreateSupportSessionBuilder, so every value given is passed to
 * addFormParam as is.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikActionSSJson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Update the info of support session
 *
 * [PUT] teams/{team_id}/service_desk/support_sessions/{support_session_id}
 */
public class UpdateSupportSessionInfoRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 91;
    }

    @Override
    public Type getResponseType() {
        return BraravikActionSSJson.class;
    }

    @Override
    public String getEndpointName() {
        return "update_ss_info";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }

    /**
     * @param client to send the api
     * @param teamId team id to update
     * @param supportSessionId support session id to update
     */
    private UpdateSupportSessionInfoRequest(BraravikClient client, String teamId, String supportSessionId) {
        super(client);
        // Team "2" and support session "15" give /teams/2/service_desk/support_sessions/15; this
        // path starts with a slash, as SupportChannelListRequest's does.
        setSubPath(String.format(Locale.getDefault(), "/teams/%s/service_desk/support_sessions/%s", teamId, supportSessionId));
    }

    public static class UpdateSupportSessionInfoBuilder {
        private UpdateSupportSessionInfoRequest request;

        public UpdateSupportSessionInfoBuilder(BraravikClient client,
                                               String teamId, String supportSessionId) {
            request = new UpdateSupportSessionInfoRequest(client, teamId, supportSessionId);
        }

        public UpdateSupportSessionInfoRequest build() {
            return request;
        }

        /**
         * @param cardName card name to update
         */
        public UpdateSupportSessionInfoBuilder setCardName(String cardName) {
            // Calling a setter is what puts its field in the form; setters left uncalled add
            // nothing, so only the chosen fields are added.
            request.addFormParam("card_name", cardName);
            return this;
        }

        /**
         * Set the expiration time
         *
         * @param expiresAt expiration time
         */
        public UpdateSupportSessionInfoBuilder setExpiresAt(String expiresAt) {
            request.addFormParam("expires_at", expiresAt);
            return this;
        }

        public UpdateSupportSessionInfoBuilder setName(String name) {
            request.addFormParam("name", name);
            return this;
        }

        /**
         * Set the support session priority
         */
        public UpdateSupportSessionInfoBuilder setPriority(String priority) {
            request.addFormParam("priority", priority);
            return this;
        }
    }
}
