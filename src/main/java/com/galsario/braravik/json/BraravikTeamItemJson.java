/*
 * Maps one entry of a team options list: a name, a plan name, an authentication method and a
 * default flag, then three parallel groups of id, name, owner, plan, time left and type under the
 * sos_team_, sta_team_ and stb_team_ key prefixes. Every number is boxed, so an absent or null key
 * reads as null rather than 0; the default flag is the only primitive. The class has no setters,
 * so instances come only from Gson.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikTeamItemJson {
    @SerializedName("auth_method")
    private Integer authMethod;
    private String name;
    /**
     * default is a Java keyword, so the annotation binds that key to isDefault. As a primitive
     * boolean it reads as false when the key is missing.
     */
    @SerializedName("default")
    private boolean isDefault;
    @SerializedName("plan_name")
    private String planName;
    @SerializedName("sos_team_id")
    private Integer sosId;
    @SerializedName("sos_team_name")
    private String sosName;
    @SerializedName("sos_team_owner")
    private String sosOwner;
    @SerializedName("sos_team_plan")
    private String sosTeamPlan;
    /**
     * Long here, while BraravikTeamJson keeps its time left as an Integer. A value above 2147483647
     * parses in this class but not in that one.
     */
    @SerializedName("sos_team_time_left")
    private Long sosTeamTimeLeft;
    @SerializedName("sos_team_type")
    private Integer sosType;
    /**
     * The sta and stb groups use the same field types as the sos group, so code that handles one
     * prefix carries over to the others by swapping getters.
     */
    @SerializedName("sta_team_id")
    private Integer staId;
    @SerializedName("sta_team_name")
    private String staName;
    @SerializedName("sta_team_owner")
    private String staOwner;
    @SerializedName("sta_team_plan")
    private String staTeamPlan;
    /**
     * The sta and stb time-left fields are Long as well, so they share the wider range of the sos
     * field.
     */
    @SerializedName("sta_team_time_left")
    private Long staTeamTimeLeft;
    @SerializedName("sta_team_type")
    private Integer staType;
    @SerializedName("stb_team_id")
    private Integer stbId;
    @SerializedName("stb_team_name")
    private String stbName;
    @SerializedName("stb_team_owner")
    private String stbOwner;
    @SerializedName("stb_team_plan")
    private String stbTeamPlan;
    @SerializedName("stb_team_time_left")
    private Long stbTeamTimeLeft;
    @SerializedName("stb_team_type")
    private Integer stbType;

    public Integer getAuthMethod() {
        return authMethod;
    }

    public String getName() {
        return name;
    }

    public String getPlanName() {
        return planName;
    }

    public Integer getSosId() {
        return sosId;
    }

    public String getSosName() {
        return sosName;
    }

    public String getSosOwner() {
        return sosOwner;
    }

    public String getSosTeamPlan() {
        return sosTeamPlan;
    }

    public Long getSosTeamTimeLeft() {
        return sosTeamTimeLeft;
    }

    public Integer getSosType() {
        return sosType;
    }

    public Integer getStaId() {
        return staId;
    }

    public String getStaName() {
        return staName;
    }

    public String getStaOwner() {
        return staOwner;
    }

    public String getStaTeamPlan() {
        return staTeamPlan;
    }

    public Long getStaTeamTimeLeft() {
        return staTeamTimeLeft;
    }

    public Integer getStaType() {
        return staType;
    }

    public Integer getStbId() {
        return stbId;
    }

    public String getStbName() {
        return stbName;
    }

    public String getStbOwner() {
        return stbOwner;
    }

    public String getStbTeamPlan() {
        return stbTeamPlan;
    }

    public Long getStbTeamTimeLeft() {
        return stbTeamTimeLeft;
    }

    public Integer getStbType() {
        return stbType;
    }

    /**
     * The getter is named after the field, but Gson binds by field and annotation, so this name
     * does not affect the JSON key.
     */
    public boolean isDefault() {
        return isDefault;
    }
}
