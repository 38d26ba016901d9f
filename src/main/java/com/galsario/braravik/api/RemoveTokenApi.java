/*
 * Builds a DELETE request that removes a token addressed by a URL-encoded path segment under
 * "service".
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RemoveTokenApi extends BraravikApi {
    @Override
    public int getApiCode() {
        return 36;
    }

    @Override
    public String getEndpointName() {
        return "rm_token";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.DELETE;
    }

    /**
     * A token such as "a b" yields the path "service/a%20b". A null token makes URLEncoder.encode
     * throw; the second catch logs that and no path is set.
     */
    public RemoveTokenApi(BraravikClient client, String token) {
        super(client);

        try {
            token = URLEncoder.encode(token, "UTF-8").replace("+", "%20");
            setPath(String.format("service/%s", token));
        } catch (UnsupportedEncodingException exp) {
            log.error("Exception\n", exp);
        } catch (Exception e) {
            log.error("Exception\n", e);
        }
    }
}
