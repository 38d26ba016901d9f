/*
 * Sends a DELETE to unlink_srs/<code>, with the code encoded so it fits as one path segment.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class UnlinkSrsApi extends BraravikApi {
    @Override
    public int getApiCode() {
        return API_CODE_17;
    }

    @Override
    public String getEndpointName() {
        return "unlink_srs";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.DELETE;
    }

    public UnlinkSrsApi(BraravikClient client, String code) {
        super(client);
        try {
            // URLEncoder writes a space as +, which a path would not read as a space, so + becomes
            // %20 and "a b" gives a%20b. A literal + in the code is already encoded as %2B, so
            // this replace does not touch it.
            String encode = URLEncoder.encode(code, "UTF-8").replace("+", "%20");
            setSubPath(String.format(Locale.US, "unlink_srs/%s", encode));
        } catch (UnsupportedEncodingException uee) {
            log.error("Exception\n", uee);
        } catch (Exception e) {
            log.error("Exception\n", e);
        }
    }
}
