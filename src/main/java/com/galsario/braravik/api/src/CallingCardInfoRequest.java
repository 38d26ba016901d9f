/*
 * Describes a request for one calling card under a team's service desk, with API code 117,
 * endpoint name "cc_info" and a BraravikCallingCardJson response type.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikCallingCardJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class CallingCardInfoRequest extends BraravikApi {


    @Override
    public int getApiCode() {
        return 117;
    }

    @Override
    public Type getResponseType() {
        return BraravikCallingCardJson.class;
    }

    @Override
    public String getEndpointName() {
        return "cc_info";
    }

    public CallingCardInfoRequest(BraravikClient braravikClient, String teamCode, String cardId) {
        super(braravikClient);

        // For teamCode "T1" and cardId "9" the sub-path is "teams/T1/service_desk/cards/9";
        // String.format writes a null argument as "null".
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/cards/%s", teamCode, cardId));
    }
}
