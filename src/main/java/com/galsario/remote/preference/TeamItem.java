/*
 * Holds one team entry built from BraravikTeamItemJson, with three parallel field groups for the
 * stb, sos and sta kinds, each having an id, name, owner, time left, plan and type. fromJson
 * copies the JSON field by field and inverts the auth method flag on the way. Each kind's
 * time-left getter turns its id and raw time into one number: -1 when the kind is absent,
 * otherwise the time, or Long.MAX_VALUE when no time is set. hasTimeLeft combines the three
 * numbers, and TeamItemComparator sorts by isDefault, then hasTimeLeft, then name.
 */
package com.galsario.remote.preference;

import com.galsario.braravik.json.BraravikTeamItemJson;
import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;
import java.util.Comparator;

public class TeamItem implements Serializable {
    /**
     * Read directly by TeamItemComparator, not through isDefault().
     */
    private boolean isDefault;
    private String  name;

    /**
     * A positive id marks this kind as present for getStbTimeLeft; null or non-positive ids count
     * as absent.
     */
    private Integer stbId;
    private String  stbName;
    private String  stbOwner;
    /**
     * Raw value from JSON; getStbTimeLeft reads null as Long.MAX_VALUE when the id is present.
     */
    private Long    stbTeamTimeLeft;
    private String  stbTeamPlan;
    private Integer stbType;

    private Integer sosId;
    private String  sosName;
    private String  sosOwner;
    private Long    sosTeamTimeLeft;
    private String  sosTeamPlan;
    private Integer sosType;

    private Integer staId;
    private String  staName;
    private String  staOwner;
    private Long    staTeamTimeLeft;
    private String  staTeamPlan;
    private Integer staType;

    /**
     * Holds the inverted flag computed in fromJson, not the JSON value itself.
     */
    private int    authMethod;
    private String planName;

    /**
     * teamItemJson must be non-null, since it is dereferenced straight away; the copied values are
     * not validated.
     */
    public static TeamItem fromJson(final BraravikTeamItemJson teamItemJson) {
        TeamItem teamItem = new TeamItem();
        teamItem.isDefault = teamItemJson.isDefault();

        teamItem.name = teamItemJson.getName();

        teamItem.stbId = teamItemJson.getStbId();
        teamItem.sosId = teamItemJson.getSosId();
        teamItem.staId = teamItemJson.getStaId();

        teamItem.stbName = teamItemJson.getStbName();
        teamItem.sosName = teamItemJson.getSosName();
        teamItem.staName = teamItemJson.getStaName();

        teamItem.stbType = teamItemJson.getStbType();
        teamItem.sosType = teamItemJson.getSosType();
        teamItem.staType = teamItemJson.getStaType();

        teamItem.stbOwner = teamItemJson.getStbOwner();
        teamItem.sosOwner = teamItemJson.getSosOwner();
        teamItem.staOwner = teamItemJson.getStaOwner();

        // JSON 1 becomes 0, and null or any other value becomes 1; the null check comes first
        // because comparing a null boxed value with 1 would throw on unboxing.
        teamItem.authMethod = (teamItemJson.getAuthMethod() != null && teamItemJson.getAuthMethod() == 1) ? 0 : 1;
        teamItem.planName = teamItemJson.getPlanName();

        teamItem.staTeamPlan = teamItemJson.getStaTeamPlan();
        teamItem.stbTeamPlan = teamItemJson.getStbTeamPlan();
        teamItem.sosTeamPlan = teamItemJson.getSosTeamPlan();

        teamItem.stbTeamTimeLeft = teamItemJson.getStbTeamTimeLeft();
        teamItem.sosTeamTimeLeft = teamItemJson.getSosTeamTimeLeft();
        teamItem.staTeamTimeLeft = teamItemJson.getStaTeamTimeLeft();

        return teamItem;
    }

    /**
     * Examples: stbId null or 0 gives -1; stbId 5 with no time gives Long.MAX_VALUE; stbId 5 with
     * time 0 gives 0, which hasTimeLeft counts as no time.
     */
    public Long getStbTimeLeft() {
        if (stbId != null && stbId > 0) {
            if (this.stbTeamTimeLeft == null) {
                return Long.MAX_VALUE;
            } else {
                return stbTeamTimeLeft;
            }
        }
        return -1L;
    }

    public Integer getStbType() {
        return stbType;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean hasTimeLeft() {
        // True when any kind returns a positive value. Example: stb id 0 gives -1, and sos id 3
        // with null time gives Long.MAX_VALUE, so the result is true; all ids null gives three -1
        // values and false.
        return (getStbTimeLeft() > 0) || (getSosTimeLeft() > 0) || (getStaTimeLeft() > 0);
    }

    /**
     * No setters exist for plan names or time left, so those come only from fromJson.
     */
    public void setAuthMethod(int authMethod) {
        this.authMethod = authMethod;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSosId(Integer sosId) {
        this.sosId = sosId;
    }

    public void setSosName(String sosName) {
        this.sosName = sosName;
    }

    public void setSosOwner(String sosOwner) {
        this.sosOwner = sosOwner;
    }

    public void setSosType(Integer sosType) {
        this.sosType = sosType;
    }

    public void setStaId(Integer staId) {
        this.staId = staId;
    }

    public void setStaName(String staName) {
        this.staName = staName;
    }

    public void setStaOwner(String staOwner) {
        this.staOwner = staOwner;
    }

    public void setStaType(Integer staType) {
        this.staType = staType;
    }

    public void setStbId(Integer stbId) {
        this.stbId = stbId;
    }

    public void setStbName(String stbName) {
        this.stbName = stbName;
    }

    public void setStbOwner(String stbOwner) {
        this.stbOwner = stbOwner;
    }

    public void setStbType(Integer stbType) {
        this.stbType = stbType;
    }

    public int getAuthMethod() {
        return authMethod;
    }

    public String getPlanName() {
        return planName;
    }

    public Integer getSosId() {
        return sosId;
    }

    public String getName() {
        return name;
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

    /**
     * Same rule as getStbTimeLeft, applied to sosId and sosTeamTimeLeft.
     */
    public Long getSosTimeLeft() {
        if (sosId != null && sosId > 0) {
            if (this.sosTeamTimeLeft == null) {
                return Long.MAX_VALUE;
            } else {
                return sosTeamTimeLeft;
            }
        }
        return -1L;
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

    /**
     * Same rule as getStbTimeLeft, applied to staId and staTeamTimeLeft.
     */
    public Long getStaTimeLeft() {
        if (staId != null && staId > 0) {
            if (this.staTeamTimeLeft == null) {
                return Long.MAX_VALUE;
            } else {
                return staTeamTimeLeft;
            }
        }
        return -1L;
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

    /**
     * Sorts default items first, then items with time left, then by name through
     * StringUtils.compareNullable. Example: a default item without time left comes before a
     * non-default item that has some.
     */
    public static class TeamItemComparator implements Comparator<TeamItem> {

        @Override
        public int compare(TeamItem team1, TeamItem team2) {
            // A return value below zero places team1 first; when both or neither item is default,
            // the order falls through to the time-left check.
            if (team1.isDefault && !team2.isDefault) {
                return -1;
            } else if (team2.isDefault && !team1.isDefault) {
                return 1;
            } else {
                // The time-left check runs only when the default flags agree, so a default item
                // never moves below a non-default one.
                if (team1.hasTimeLeft() && !team2.hasTimeLeft()) {
                    return -1;
                } else if (!team1.hasTimeLeft() && team2.hasTimeLeft()) {
                    return 1;
                } else {
                    // Items equal on both flags are ordered by name alone, so two such items with
                    // the same name compare as equal.
                    return StringUtils.compareNullable(team1.name, team2.name);
                }
            }
        }
    }
}
