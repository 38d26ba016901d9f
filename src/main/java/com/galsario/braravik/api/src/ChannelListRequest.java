/*
 * Describes a GET request for a team's service desk channel list, to be decoded as
 * BraravikChannelListJson. The constructor is private, so ChannelListBuilder is the only way to
 * create it: the builder sets the path from the team ID at once, setMode adds a query parameter,
 * and build hands back that same request object.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikChannelListJson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Channel list loader.
 *
 * [GET] teams/{team_id}/service_desk/channel_list
 */
public class ChannelListRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 86;
    }

    @Override
    public Type getResponseType() {
        return BraravikChannelListJson.class;
    }

    @Override
    public String getEndpointName() {
        return "channel_list";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.GET;
    }

    /**
     * @param client api client
     * @param teamId Team ID
     */
    private ChannelListRequest(BraravikClient client, String teamId) {
        super(client);
        // The %s conversion prints the team ID string as it is, so the default locale does not
        // change it; team "7" gives teams/7/service_desk/channel_list.
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/channel_list", teamId));
    }

    public static class ChannelListBuilder {
        private ChannelListRequest request;

        public ChannelListBuilder(BraravikClient client, String teamId) {
            request = new ChannelListRequest(client, teamId);
        }

        /**
         * @param kind value of the "mode" query parameter
         */
        public ChannelListBuilder setMode(String kind) {
            request.addQueryParam("mode", kind);
            return this;
        }

        public ChannelListRequest build() {
            return request;
        }
    }
}
