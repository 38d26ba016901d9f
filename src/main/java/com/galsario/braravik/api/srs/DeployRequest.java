/*
 * Builds a deploy request whose path carries the URL-encoded UUID, optionally followed by a
 * reset=0 query, and whose reply is read as BraravikDeployJson.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikDeployJson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Locale;

public class DeployRequest extends BraravikApi {

    @Override
    public int getApiCode() {
        return 37;
    }

    @Override
    public Type getResponseType() {
        return BraravikDeployJson.class;
    }

    public DeployRequest(BraravikClient braravikClient, String uuid, boolean isLicense) {
        super(braravikClient);
        try {
            String encodedUuid = URLEncoder.encode(uuid, "UTF-8");
            // URLEncoder writes spaces as +, which in a path is not a space; for example "a b"
            // becomes "a+b" and then "a%20b".
            encodedUuid = encodedUuid.replace("+", "%20");
            if (isLicense) {
                setPath(String.format(Locale.US, "deploy/%s", encodedUuid));
            } else {
                setPath(String.format(Locale.US, "deploy/%s?reset=0", encodedUuid));
            }
        } catch (UnsupportedEncodingException e) {
            log.error("Exception\n", e);
        } catch (Exception e) {
            log.error("Exception\n", e);
        }
    }

    @Override
    public String getEndpointName() {
        return "deploy";
    }
}
