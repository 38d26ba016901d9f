package com.galsario.remote.bean.feature;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class TeamInfo {
    @SerializedName("team_id")
    private int teamId;

    @SerializedName("team_member_id")
    private int teamMemberId;

    // Nullable so a missing team_type can be told apart from 0, which is a business owner.
    @SerializedName("team_type")
    private Integer teamType;

    @SerializedName("team_name")
    private String teamName;

    @SerializedName("owner_email")
    private String ownerEmail;


    @SerializedName("seats")
    private int seats;

    @SerializedName("capacity")
    private Integer capacity;

    @SerializedName("role")
    private String role;

    public enum TeamRole {
        OWNER("owner"),
        ADMIN("admin"),
        MEMBER("member");

        private final String value;

        TeamRole(String value) {
            this.value = value;
        }

        /**
         * Matches ignoring case. Null or an unknown value gives null rather than an exception.
         */
        public static TeamRole fromValue(String value) {
            if (null == value) {
                return null;
            }
            for (TeamRole role : TeamRole.values()) {
                if (role.value.equalsIgnoreCase(value)) {
                    return role;
                }
            }
            return null;
        }

    }

    // Team type codes read by matchesCommercial: 0 and 1 are commercial, 2 and 3 non-commercial.
    private static final int TYPE_BUSINESS_OWNER = 0;
    private static final int TYPE_BUSINESS_MEMBER = 1;
    private static final int TYPE_NON_COMMERCIAL_OWNER = 2;
    private static final int TYPE_NON_COMMERCIAL_MEMBER = 3;

    /**
     * Whether the seat is enabled.
     */
    @SerializedName("enabled_seat")
    private Boolean enabledSeat;

    // Null counts as no limit in isSeatActive.
    @SerializedName("time_left")
    private Long timeLeft;

    /**
     * Indicating is non-commercial team or not
     */
    @SerializedName("non_commercial")
    private Boolean nonCommercial;

    /**
     * Feature set of the team
     */
    @SerializedName("feature_set")
    private FeatureConfig featureSet;

    @SerializedName("kind")
    private String kind;


    @SerializedName("sba_pro_trial_time_left")
    private Long sbaProTrialTimeLeft;


    @SerializedName("srs_premium_trial_time_left")
    private Long srsPremiumTrialTimeLeft;

    @SerializedName("privilege")
    private int privilege;

    public TeamInfo setRole(String role) {
        this.role = role;
        return this;
    }

    public TeamInfo setSbaProTrialTimeLeft(Long sbaProTrialTimeLeft) {
        this.sbaProTrialTimeLeft = sbaProTrialTimeLeft;
        return this;
    }

    public TeamInfo setSeats(int seats) {
        this.seats = seats;
        return this;
    }

    public TeamInfo setSrsPremiumTrialTimeLeft(Long srsPremiumTrialTimeLeft) {
        this.srsPremiumTrialTimeLeft = srsPremiumTrialTimeLeft;
        return this;
    }

    public TeamInfo setTimeLeft(Long timeLeft) {
        this.timeLeft = timeLeft;
        return this;
    }

    public TeamInfo setTeamType(Integer teamType) {
        this.teamType = teamType;
        return this;
    }

    /**
     * @return the featureSet
     */
    public FeatureConfig getFeatureSet() {
        return featureSet;
    }

    /**
     * @return the kind
     */
    public String getKind() {
        return kind;
    }

    /**
     * @return the teamMemberId
     */
    public int getTeamMemberId() {
        return teamMemberId;
    }

    /**
     * @return the teamName
     */
    public String getTeamName() {
        return teamName;
    }

    public int getPrivilege() {
        return privilege;
    }

    /**
     * @return the role
     */
    public TeamRole getTeamRole() {
        return TeamRole.fromValue(role);
    }


    /**
     * @return the sbaProTrialTimeLeft
     */
    public Long getSbaProTrialTimeLeft() {
        return sbaProTrialTimeLeft;
    }

    public Long getSrsPremiumTrialTimeLeft() {
        return srsPremiumTrialTimeLeft;
    }

    // A null team or team type gives false for both values of isCommercial. So does any type
    // outside 0 to 3.
    public static boolean matchesCommercial(TeamInfo team, boolean isCommercial) {
        if (null == team) {
            return false;
        }

        Integer teamType = team.teamType;
        if (null == teamType) {
            return false;
        } else {
            // Commercial team types are business owner/member, the others are non-commercial owner/member
            return isCommercial
                   ? (TYPE_BUSINESS_OWNER == teamType || TYPE_BUSINESS_MEMBER == teamType)
                   : (TYPE_NON_COMMERCIAL_OWNER == teamType || TYPE_NON_COMMERCIAL_MEMBER == teamType);
        }
    }

    /**
     * @return the teamId
     */
    public int getTeamId() {
        return teamId;
    }

    /**
     * @return the teamType
     */
    public Integer getTeamType() {
        return teamType;
    }

    /**
     * @return the nonCommercial
     */
    public boolean isNonCommercial() {
        // Null reads as false. This flag is independent of teamType, which matchesCommercial uses
        // instead.
        return nonCommercial != null && nonCommercial;
    }

    /**
     * @return true if the target team member has the expected team role.
     */
    public boolean hasRole(@NonNull final TeamRole teamRole) {
        TeamRole roleValue = getTeamRole();
        // equals is called on the non-null argument, so an unset or unknown role simply gives
        // false.
        return teamRole.equals(roleValue);
    }

    /**
     * @return true if the seat is active and the feature set has SOS sessions.
     */
    public boolean hasAvailableSeats() {
        // Seats count only while the seat is active and the feature set reports at least one SOS
        // session.
        if (!isSeatActive()) {
            return false;
        }

        if (null == featureSet) {
            return false;
        }

        return featureSet.getSosSessions() > 0;
    }

    /**
     * @return true if a member of the team has the feature.
     */
    public boolean hasFeature(int target) {
        // An inactive seat or a missing feature set hides every feature.
        if (!isSeatActive()) {
            return false;
        }

        if (null == featureSet) {
            return false;
        }
        return featureSet.isFeatureEnabled(target);
    }

    /**
     * @return true if the seat is enabled and the time left is not used up.
     */
    public boolean isSeatActive() {
        // The seat must be explicitly enabled. A null timeLeft counts as unlimited, while 0 or
        // less ends the seat.
        if (Boolean.TRUE == enabledSeat && (timeLeft == null || timeLeft > 0)) {
            return true;
        }
        return false;
    }

    /** The concurrent support sessions the team may hold (capacity); 0 when not given. */
    public int getSessionLimit() {
        return capacity == null ? 0 : capacity;
    }

    /** The members the team may hold (seats). */
    public int getMemberLimit() {
        return seats;
    }

    //region Setter Method
    public TeamInfo setCapacity(Integer capacity) {
        this.capacity = capacity;
        return this;
    }

    public TeamInfo setEnabledSeat(Boolean enabledSeat) {
        this.enabledSeat = enabledSeat;
        return this;
    }

    public TeamInfo setFeatureSet(FeatureConfig featureSet) {
        this.featureSet = featureSet;
        return this;
    }

    /**
     * Setter for the team id
     *
     * @param teamId The team id
     * @return this
     */
    public TeamInfo setTeamId(int teamId) {
        this.teamId = teamId;
        return this;
    }

    public TeamInfo setKind(String kind) {
        this.kind = kind;
        return this;
    }

    /**
     * Setter method of the team member id
     *
     * @param teamMemberId The team member id
     * @return this
     */
    public TeamInfo setTeamMemberId(int teamMemberId) {
        this.teamMemberId = teamMemberId;
        return this;
    }

    public TeamInfo setTeamName(String teamName) {
        this.teamName = teamName;
        return this;
    }

    /**
     * Setter method of the team subscription's nonCommercial
     *
     * @param nonCommercial ensure is nonCommercial or not.
     * @return this
     */
    public TeamInfo setNonCommercial(Boolean nonCommercial) {
        this.nonCommercial = nonCommercial;
        return this;
    }

    public TeamInfo setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
        return this;
    }

    public TeamInfo setPrivilege(int privilege) {
        this.privilege = privilege;
        return this;
    }
    //endregion
}
