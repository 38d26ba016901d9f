/*
 * Lists servers as BraravikServersJson by turning Builder settings into query parameters on the
 * servers sub path. Unlike the other builders here, this one only stores values. Each build call
 * constructs a new request, which reads the values back through static accessors. Construction
 * fails unless simpleMode was set.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikServersJson;

import app.util.UrlUtils;

import java.lang.reflect.Type;

public class ServerListRequest extends BraravikApi {

    public static class Builder {
        private BraravikClient client;

        /**
         * This is a primitive, so share_mode defaults to 0 and is always sent.
         */
        private int shareMode;
        private Integer simpleMode;
        private String group;
        private Integer category;

        public Builder(BraravikClient braravikClient) {
            client = braravikClient;
        }

        /**
         * These package-private static accessors are how the request constructor copies the
         * Builder's settings.
         */
        static Integer getCategory(Builder b) {
            return b.category;
        }

        static BraravikClient getClient(Builder b) {
            return b.client;
        }

        static String getGroup(Builder b) {
            return b.group;
        }

        static int getShareMode(Builder b) {
            return b.shareMode;
        }

        static Integer getSimpleMode(Builder b) {
            return b.simpleMode;
        }

        public ServerListRequest build() {
            return new ServerListRequest(this);
        }

        public Builder setCategory(Integer category) {
            this.category = category;
            return this;
        }

        public Builder setGroup(String group) {
            this.group = group;
            return this;
        }

        public Builder setShareMode(int shareMode) {
            this.shareMode = shareMode;
            return this;
        }

        public Builder setSimpleMode(Integer simpleMode) {
            this.simpleMode = simpleMode;
            return this;
        }
    }

    private Integer category;
    private String group;
    private int shareMode;
    private Integer simpleMode;

    @Override
    public int getApiCode() {
        return 7;
    }

    @Override
    public Type getResponseType() {
        return BraravikServersJson.class;
    }

    @Override
    public String getEndpointName() {
        return "srs_list";
    }

    private ServerListRequest(Builder b) {
        super(Builder.getClient(b));
        setSubPath("servers");

        shareMode = Builder.getShareMode(b);
        simpleMode = Builder.getSimpleMode(b);

        // simpleMode is the one required setting: leaving it null throws IllegalArgumentException
        // before any query parameter is added.
        if (simpleMode == null) {
            throw new IllegalArgumentException("Client version should not be NULL");
        }

        group = Builder.getGroup(b);
        category = Builder.getCategory(b);

        // With shareMode 1, simpleMode 0, an empty group and a null category, the query holds only
        // dev_uuid, share_mode=1 and simple_mode=0.
        addQueryParam("dev_uuid", Builder.getClient(b).getDeviceUuid());
        addQueryParam("share_mode", String.valueOf(shareMode));
        addQueryParam("simple_mode", String.valueOf(simpleMode));

        // group is skipped when UrlUtils.isEmpty says so, and category only when it is null, so a
        // category of 0 is still sent.
        if (!UrlUtils.isEmpty(group)) {
            addQueryParam("group", group);
        }

        if (category != null) {
            addQueryParam("category", String.valueOf(category));
        }
    }
}
