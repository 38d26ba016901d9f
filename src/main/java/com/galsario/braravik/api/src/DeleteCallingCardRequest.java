package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

import java.util.Locale;

/**
 * Delete a calling card.
 * <p>
 * [DELETE] teams/{team_id}/service_desk/cards/{card_id}
 */
public class DeleteCallingCardRequest extends BraravikApi {
    /**
     * There is no getResponseType override, so BraravikApi's default applies.
     */
    @Override
    public int getApiCode() {
        return 119;
    }

    @Override
    public String getEndpointName() {
        return "delete_cc";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.DELETE;
    }

    /**
     * @param client to send this api
     * @param teamId team ID
     * @param cardId calling card id
     */
    public DeleteCallingCardRequest(BraravikClient client, String teamId, String cardId) {
        super(client);
        // The same path as UpdateCallingCardInfoRequest; only the DELETE method tells them apart.
        // A null cardId formats as "null".
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/cards/%s", teamId, cardId));
    }
}
