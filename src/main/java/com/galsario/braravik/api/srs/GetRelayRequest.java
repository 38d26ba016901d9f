/*
 * Builds a POST request to the relay path whose reply is read as BraravikRelayInfoJson. The
 * constructor is private. Builder creates the request and adds the device UUID and a gen value of
 * 2 as form parameters. Callers can then add category, provider, region, tier, zone and team code,
 * plus a Base64 relay front end and a source device UUID when those are not empty. setBaseUrl
 * replaces the request's base URL rather than adding a parameter.
 */
package com.galsario.braravik.api.srs;

import com.google.common.io.BaseEncoding;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.json.BraravikRelayInfoJson;

import java.lang.reflect.Type;

import app.util.UrlUtils;

public class GetRelayRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 8;
    }

    @Override
    public Type getResponseType() {
        return BraravikRelayInfoJson.class;
    }

    @Override
    public String getEndpointName() {
        return "get_relay";
    }

    @Override
    public BraravikHttpRequest.BraravikHttpMethod getHttpMethod() {
        return BraravikHttpRequest.BraravikHttpMethod.POST;
    }

    private GetRelayRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setPath("relay");
    }

    public static class Builder {
        private GetRelayRequest request;

        public Builder(BraravikClient braravikClient) {
            request = new GetRelayRequest(braravikClient);
            request.addFormParam("dev_uuid", braravikClient.getDeviceUuid());
            // Runs after dev_uuid is added, so the default gen form parameter follows it; a caller
            // that calls setGen again passes another value to addFormParam.
            setGen(2);
        }

        public GetRelayRequest build() {
            return request;
        }

        /**
         * For a base X that UrlUtils.toUrl accepts, the request base becomes X followed by
         * "/api/braravik/v3/". Values that UrlUtils.isEmpty reports as empty leave the base
         * unchanged.
         */
        public Builder setBaseUrl(String srsBaseUrl) {
            if (!UrlUtils.isEmpty(srsBaseUrl)) {
                String url = UrlUtils.toUrl(srsBaseUrl).toString();
                String urlTkt = url + "/api/braravik/v3/";
                request.setBaseUrl(urlTkt);
            }
            return this;
        }

        public Builder setCategory(String category) {
            request.addFormParam("category", category);
            return this;
        }

        public Builder setGen(Integer gen) {
            // A null gen adds nothing; any other value is sent in decimal, so 2 becomes "2".
            if (gen != null) {
                request.addFormParam("gen", String.valueOf(gen));
            }
            return this;
        }

        public Builder setProvider(String provider) {
            request.addFormParam("provider", provider);
            return this;
        }

        public Builder setRegion(String region) {
            request.addFormParam("region", region);
            return this;
        }

        public Builder setRelayFe(String relayFe) {
            if (!UrlUtils.isEmpty(relayFe)) {
                // getBytes uses the platform default charset before Base64 encoding; for example
                // "ab" is sent as "YWI=".
                String relayFeEncoded = BaseEncoding.base64().encode(relayFe.getBytes());
                request.addFormParam("relayfe", relayFeEncoded);
            }
            return this;
        }

        public Builder setSrcDevUuid(String uuid) {
            // Values that UrlUtils.isEmpty reports as empty leave the parameter out instead of
            // sending it blank.
            if (!UrlUtils.isEmpty(uuid)) {
                request.addFormParam("src_dev_uuid", uuid);
            }
            return this;
        }

        public Builder setTeamCode(String teamCode) {
            request.addFormParam("team_code", teamCode);
            return this;
        }

        public Builder setTier(String tier) {
            request.addFormParam("tier", tier);
            return this;
        }

        public Builder setZone(String zone) {
            request.addFormParam("zone", zone);
            return this;
        }
    }
}
