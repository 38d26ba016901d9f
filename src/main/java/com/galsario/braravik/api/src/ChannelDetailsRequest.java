/*
 * Describes a request for one support channel's details, with API code 88 and a
 * BraravikChannelJson response type. The constructor is private, so callers create a
 * ChannelDetailsBuilder, chain its optional query setters and then call getRequest.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikChannelJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class ChannelDetailsRequest extends BraravikApi {


    @Override
    public int getApiCode() {
        return 88;
    }

    @Override
    public Type getResponseType() {
        return BraravikChannelJson.class;
    }

    @Override
    public String getEndpointName() {
        return "channel_details";
    }

    /**
     * Reached only through ChannelDetailsBuilder, which fixes the team and channel path when it is
     * created.
     */
    private ChannelDetailsRequest(BraravikClient braravikClient, String teamCode, String channelId) {
        super(braravikClient);

        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_channels/%s", teamCode, channelId));
    }

    public static class ChannelDetailsBuilder {

        /**
         * Created once in the builder constructor; each with method adds to this same instance,
         * and getRequest returns it.
         */
        private ChannelDetailsRequest request;

        public ChannelDetailsBuilder(BraravikClient braravikClient, String teamCode, String channelId) {
            this.request = new ChannelDetailsRequest(braravikClient, teamCode, channelId);
        }

        public ChannelDetailsRequest getRequest() {
            return request;
        }

        /**
         * The int is sent as its decimal text, e.g. 1 becomes "1".
         */
        public ChannelDetailsBuilder withSidebar(int sidebar) {
            request.addQueryParam("sidebar", String.valueOf(sidebar));
            return this;
        }

        public ChannelDetailsBuilder withTechnician(int technician) {
            request.addQueryParam("technician", String.valueOf(technician));
            return this;
        }

    }
}
