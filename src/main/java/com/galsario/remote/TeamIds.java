/*
 * Holds three optional team ids with their JSON names and parses them from comma-separated text.
 * Equality and hashing use a canonical string in which a missing id prints as a space.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;

public class TeamIds implements Serializable {
    @SerializedName("stb_team_id")
    public Integer stbTeamId;
    @SerializedName("sos_team_id")
    public Integer sosTeamId;
    @SerializedName("sta_team_id")
    public Integer staTeamId;

    public static TeamIds parse(String teamIdsStr) {
        // Needs at least three parts after String.split, which drops trailing empties: "1,2,"
        // yields two parts and returns null.
        if (StringUtils.isEmpty(teamIdsStr) || !teamIdsStr.contains(",") || teamIdsStr.split(",").length < 3) {
            return null;
        }

        TeamIds teamIds = new TeamIds();
        try {
            String[] teamIdsArray = teamIdsStr.split(",");
            // A non-numeric part stops parsing there: "1,x,3" keeps stbTeamId 1, leaves the other
            // two null and still returns the object. Parts after the third are ignored.
            teamIds.stbTeamId = StringUtils.isEmpty(teamIdsArray[0]) ? null : Integer.valueOf(teamIdsArray[0]);
            teamIds.sosTeamId = StringUtils.isEmpty(teamIdsArray[1]) ? null : Integer.valueOf(teamIdsArray[1]);
            teamIds.staTeamId = StringUtils.isEmpty(teamIdsArray[2]) ? null : Integer.valueOf(teamIdsArray[2]);
        } catch (Exception ignored) {
        }
        return teamIds;
    }

    public boolean hasAnyTeamId() {
        return (stbTeamId != null || sosTeamId != null || staTeamId != null);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) { return true; }
        if (obj == null) { return false; }
        if (!(obj instanceof TeamIds)) { return false; }

        TeamIds teamIds = (TeamIds) obj;
        // Equal when the canonical strings match, e.g. both print " ,2,3" when stbTeamId is null.
        return ObjectsExt.nullSafeEquals(toString(), teamIds.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder teamIdSB = new StringBuilder();
        teamIdSB.append(stbTeamId == null ? " " : stbTeamId.toString());
        teamIdSB.append(",");
        teamIdSB.append(sosTeamId == null ? " " : sosTeamId.toString());
        teamIdSB.append(",");
        teamIdSB.append(staTeamId == null ? " " : staTeamId.toString());
        return teamIdSB.toString();
    }
}
