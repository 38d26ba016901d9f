/*
 * Builds a token info request whose token is URL-encoded into the path under "service". Only the
 * nested Builder can create it, and it always adds dev_uuid plus any of four optional query
 * filters that are present.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;

import app.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class TokenInfoApi extends BraravikApi {
    @Override
    public int getApiCode() {
        return 35;
    }

    @Override
    public String getEndpointName() {
        return "token_info";
    }

    /**
     * "a b" gives "service/a%20b". A null token makes encode throw, which is logged, and then no
     * path is set.
     */
    private TokenInfoApi(BraravikClient client, String token) {
        super(client);
        try {
            token = URLEncoder.encode(token, "UTF-8").replace("+", "%20");
            setPath(String.format(Locale.US, "service/%s", token));
        } catch (UnsupportedEncodingException exp) {
            log.error("Exception\n", exp);
        } catch (Exception e) {
            log.error("Exception\n", e);
        }
    }

    /**
     * The Builder holds one request, so build returns the same instance and later setter calls
     * still change it.
     */
    public static class Builder {
        private TokenInfoApi request;

        public Builder(BraravikClient client, String token) {
            request = new TokenInfoApi(client, token);
            // dev_uuid is added right after construction, so it is always sent no matter which
            // setters run.
            request.addQueryParam("dev_uuid", client.getDeviceUuid());
        }

        /**
         * Nothing is validated here; every filter is optional.
         */
        public TokenInfoApi build() {
            return request;
        }

        /**
         * Only null is skipped, so a category of 0 is still sent as "0". The string setters below
         * skip values that UrlUtils.isEmpty reports empty.
         */
        public Builder setCategory(Integer category) {
            if (category != null) {
                request.addQueryParam("category", String.valueOf(category));
            }
            return this;
        }

        public Builder setMultiSession(String multiSession) {
            if (!UrlUtils.isEmpty(multiSession)) {
                request.addQueryParam("multi_session", multiSession);
            }
            return this;
        }

        public Builder setScheduleId(String scheduleId) {
            if (!UrlUtils.isEmpty(scheduleId)) {
                request.addQueryParam("schedule_id", scheduleId);
            }
            return this;
        }

        public Builder setTargetId(String targetId) {
            if (!UrlUtils.isEmpty(targetId)) {
                request.addQueryParam("target_id", targetId);
            }
            return this;
        }
    }
}
