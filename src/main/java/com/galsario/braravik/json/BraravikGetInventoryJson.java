/*
 * This is a Gson-mapped pair: stb_team_id fills teamId and upload_url fills url. A missing team id
 * reads 0, since teamId is a primitive int.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikGetInventoryJson {
    @SerializedName("stb_team_id")
    private int teamId;

    @SerializedName("upload_url")
    private String url;

    public int getTeamId() {
        return teamId;
    }

    public String getUrl() {
        return url;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
