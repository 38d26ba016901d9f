/*
 * Describes a request for the card list of one service-desk channel of a team, with API code 115,
 * endpoint name "cc_list" and a BraravikCallingCardListJson response type.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikCallingCardListJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class CallingCardListRequest extends BraravikApi {


    @Override
    public int getApiCode() {
        return 115;
    }

    @Override
    public Type getResponseType() {
        return BraravikCallingCardListJson.class;
    }

    @Override
    public String getEndpointName() {
        return "cc_list";
    }

    public CallingCardListRequest(BraravikClient braravikClient, String teamCode, String channelId) {
        super(braravikClient);

        // For team "T1" and channel "c5" the sub-path is
        // "teams/T1/service_desk/channels/c5/card_list".
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/channels/%s/card_list", teamCode, channelId));
    }
}
