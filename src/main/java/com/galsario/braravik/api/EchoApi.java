/*
 * Builds an echo request that carries the caller's message as a URL-encoded path segment and does
 * not require authentication.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikEchoJson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Locale;

public class EchoApi extends BraravikApi {
    @Override
    public int getApiCode() { return 21; }

    @Override
    public Type getResponseType() { return BraravikEchoJson.class; }

    public EchoApi(BraravikClient client, String message) {
        super(client);

        try {
            // URLEncoder encodes spaces as '+', so each '+' is turned into "%20" for path use; "a
            // b" becomes "a+b" and then "a%20b", while a literal '+' was already encoded as "%2B"
            // and stays as it is.
            message = URLEncoder.encode(message, "UTF-8").replace("+", "%20");
            setPath(String.format(Locale.US, "echo/%s", message));
        } catch (UnsupportedEncodingException exp) {
            // If encoding throws, only a log entry is written and setPath is never called here; a
            // null message reaches the second catch this way.
            log.error("Exception\n", exp);
        } catch (Exception e) {
            log.error("Exception\n", e);
        }
    }

    @Override
    public String getEndpointName() {
        return "echo";
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }
}
