/*
 * Builds a request for team data. The path is "team" when no team code is given, and "team/<code>"
 * with the code URL-encoded otherwise.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikTeamsJson;

import app.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Locale;

public class TeamApi extends BraravikApi {
    @Override
    public int getApiCode() {
        return 38;
    }

    @Override
    public Type getResponseType() {
        return BraravikTeamsJson.class;
    }

    @Override
    public String getEndpointName() {
        return "team";
    }

    public TeamApi(BraravikClient client, String teamCode) {
        super(client);

        // When UrlUtils.isEmpty reports the code empty, the request targets the bare "team" path.
        if (UrlUtils.isEmpty(teamCode)) {
            setPath("team");
        } else {
            try {
                // "A B" becomes "A%20B", giving "team/A%20B". If encoding throws, the exception is
                // only logged and no path is set.
                teamCode = URLEncoder.encode(teamCode, "UTF-8").replace("+", "%20");
                setPath(String.format(Locale.US, "team/%s", teamCode));
            } catch (UnsupportedEncodingException exp) {
                log.error("Exception\n", exp);
            } catch (Exception e) {
                log.error("Exception\n", e);
            }
        }
    }
}
