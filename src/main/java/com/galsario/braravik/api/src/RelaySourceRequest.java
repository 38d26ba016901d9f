/*
 * Registers a relay source with a POST to relay_src, sends every value as a form parameter, and
 * parses the reply as BraravikRelayInfoJson. The Builder's constructor adds the device UUID and a
 * gen of 2. Optional setters then add the relay details, and build returns the same instance each
 * time. The constructor is private, so requests exist only through the Builder.
 */
package com.galsario.braravik.api.src;

import com.google.common.io.BaseEncoding;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikRelayInfoJson;

import app.util.UrlUtils;

import java.lang.reflect.Type;

public class RelaySourceRequest extends BraravikApi {

    public static class Builder {
        private RelaySourceRequest request;

        public Builder(BraravikClient braravikClient) {
            request = new RelaySourceRequest(braravikClient);

            request.addFormParam("dev_uuid", braravikClient.getDeviceUuid());
            // Every request starts with gen set to 2 by this call; passing null to setGen adds
            // nothing.
            setGen(2);
        }

        public RelaySourceRequest build() {
            return request;
        }

        public Builder setCategory(String value) {
            // Most setters pass their value through unchecked, so a null category, provider,
            // region, IP, key, tier or zone still reaches addFormParam.
            request.addFormParam("category", value);
            return this;
        }

        public Builder setGen(Integer gen) {
            if (gen != null) {
                request.addFormParam("gen", String.valueOf(gen));
            }
            return this;
        }

        public Builder setProvider(String value) {
            request.addFormParam("provider", value);
            return this;
        }

        public Builder setRegion(String value) {
            request.addFormParam("region", value);
            return this;
        }

        public Builder setRelayServerIp(String value) {
            request.addFormParam("relay_server_ip", value);
            return this;
        }

        /**
         * The port is a primitive int, so it cannot be null and is always sent as its decimal
         * text.
         */
        public Builder setRelayServerPort(int value) {
            request.addFormParam("relay_server_port", String.valueOf(value));
            return this;
        }

        public Builder setRelaySrcKey(String value) {
            request.addFormParam("relay_src_key", value);
            return this;
        }


        public Builder setRelayFe(String value) {
            // A value that UrlUtils.isEmpty rejects is dropped. Otherwise its bytes in the
            // platform default charset are Base64 encoded, so ab is sent as YWI=.
            if (!UrlUtils.isEmpty(value)) {
                request.addFormParam("relayfe", BaseEncoding.base64().encode(value.getBytes()));
            }
            return this;
        }

        public Builder setTier(String value) {
            request.addFormParam("tier", value);
            return this;
        }

        public Builder setZone(String value) {
            request.addFormParam("zone", value);
            return this;
        }
    }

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
        return "relay_src";
    }
    
    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }

    private RelaySourceRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setSubPath("relay_src");
    }
}
