/*
 * Builds a PUT to quic that reports an FQDN and port as form parameters. The constructor is
 * private. Builder adds the device UUID first, and build returns the one request it holds, so
 * later setter calls still change it.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;

public class UpdateQuicRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 135;
    }

    @Override
    public String getEndpointName() {
        return "update_quic";
    }

    @Override
    public BraravikHttpRequest.BraravikHttpMethod getHttpMethod() {
        return BraravikHttpRequest.BraravikHttpMethod.PUT;
    }

    private UpdateQuicRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setPath("quic");
    }

    public static class Builder {
        private final UpdateQuicRequest request;

        public Builder(BraravikClient braravikClient) {
            request = new UpdateQuicRequest(braravikClient);
            request.addFormParam("dev_uuid", braravikClient.getDeviceUuid());
        }

        public UpdateQuicRequest build() {
            return request;
        }

        public Builder setFqdn(String fqdn) {
            request.addFormParam("fqdn", fqdn);
            return this;
        }

        public Builder setPort(int port) {
            // The int is written in decimal, so 443 is sent as "443"; no range check is made.
            request.addFormParam("port", Integer.toString(port));
            return this;
        }
    }
}
