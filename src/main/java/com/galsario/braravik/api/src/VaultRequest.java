/*
 * Fetches the user's vault as BraravikVaultJson from user/vault, optionally narrowed by title,
 * secret or JSON filters sent as query parameters. The Builder creates the request at once, and
 * build returns that same instance. The base class picks the HTTP method.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikVaultJson;

import java.lang.reflect.Type;

public class VaultRequest extends BraravikApi {

    public static class Builder {
        private VaultRequest request;

        public Builder(BraravikClient braravikClient) {
            request = new VaultRequest(braravikClient);
        }

        public VaultRequest build() {
            return request;
        }

        public Builder setJsonFilter(String value) {
            // A null value skips the filter, but an empty string is still sent; setSecretFilter
            // and setTitleFilter follow the same rule.
            if (value != null) {
                request.addQueryParam("json_filter", value);
            }
            return this;
        }

        public Builder setSecretFilter(String value) {
            if (value != null) {
                request.addQueryParam("secret_filter", value);
            }
            return this;
        }

        public Builder setTitleFilter(String value) {
            if (value != null) {
                request.addQueryParam("title_filter", value);
            }
            return this;
        }
    }

    @Override
    public int getApiCode() {
        return 125;
    }

    @Override
    public Type getResponseType() {
        return BraravikVaultJson.class;
    }

    @Override
    public String getEndpointName() {
        return "get_vault";
    }

    private VaultRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setSubPath("user/vault");
    }
}
