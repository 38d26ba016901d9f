/*
 * This is a Gson-mapped pair of server_id and stb_team_id, each bound by annotation to a camelCase
 * field. Both are primitive ints, so an absent key reads 0, and setters let the pair be filled in
 * code before serializing.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikInitSRSJson {
    @SerializedName("server_id")
    private int serverId;

    @SerializedName("stb_team_id")
    private int stbTeamId;

    public int getServerId() {
        return serverId;
    }

    public int getStbTeamId() {
        return stbTeamId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setStbTeamId(int stbTeamId) {
        this.stbTeamId = stbTeamId;
    }
}
