/*
 * Builds a request for the team list at the path "team_list", decoded as a team list response.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.json.BraravikTeamListJson;

import java.lang.reflect.Type;

public class TeamListApi extends BraravikApi {
    @Override
    public int getApiCode() {
        return 138;
    }

    @Override
    public Type getResponseType() {
        return BraravikTeamListJson.class;
    }

    @Override
    public String getEndpointName() {
        return "team_list";
    }

    public TeamListApi(BraravikClient client) {
        super(client);
        setPath("team_list");

    }

    /**
     * Returns the parent's result unchanged, so content type handling is the same as in
     * BraravikApi.
     */
    @Override
    public BraravikHttpRequest setContentType(String contentType) {
       return super.setContentType(contentType);
    }
}
