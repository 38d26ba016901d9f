/*
 * Maps the response whose team_options array holds the team entries described by
 * BraravikTeamItemJson.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikTeamListJson {

    @SerializedName("team_options")
    private List<BraravikTeamItemJson> teams;

    public List<BraravikTeamItemJson> getTeams() {
        return teams;
    }
}
