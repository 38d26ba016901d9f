package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikChannelListJson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * The support channel list loader.
 *
 * teams/{team_id}/service_desk/support_channels
 */
public class SupportChannelListRequest extends BraravikApi {
    /**
     * Public constructor with no builder. It reuses BraravikChannelListJson as its response type, as
     * ChannelListRequest does, but reports its own api code and endpoint name.
     */
    public SupportChannelListRequest(BraravikClient client, String teamId) {
        super(client);
        setSubPath(String.format(Locale.getDefault(), "/teams/%s/service_desk/support_channels", teamId));
    }

    @Override
    public int getApiCode() {
        return 87;
    }

    @Override
    public Type getResponseType() {
        return BraravikChannelListJson.class;
    }

    @Override
    public String getEndpointName() {
        return "support_channel_list";
    }
}
