/*
 * Keeps in memory the feature licenses, team memberships and plan detail that callers query to
 * decide what is allowed. Licenses are keyed by their code and teams by a string key, both in
 * concurrent maps that setters either replace wholesale or update one entry at a time, while the
 * plan detail sits in one FeatureDetailsHolder. Query methods only read this state: feature checks
 * go through getFeature and FeatureLicense validity, and team checks go through getTeam and
 * TeamInfo seat, role, privilege and feature tests. The getBusinessTeamStatus variants map the
 * business team's type, owner role and trial time left onto one of the STATUS_ constants, and each
 * variant accepts a different set of team types. Nothing is cached, so every answer reflects
 * whatever was last stored.
 */
package com.galsario.remote.bean.feature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.AccessRights;
import com.galsario.remote.utils.ObjectsExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All mutable state lives in two ConcurrentHashMap fields and one holder, so a single put or get
 * is atomic across threads, but a clear followed by refills is not one atomic step.
 */
public class FeatureManager {

    /**
     * The status variants give a result other than STATUS_NONE only to a team whose getKind equals
     * this value; the comparison is null-safe, so a team with no kind gets STATUS_NONE.
     */
    private final String sourceKey = "subscription";

    /**
     * Keys into the teams map. checkTeamPermission switches on these strings, which compiles
     * because they are constant fields; the other queries here only consult businessTeam and
     * supportTeam.
     */
    public static final String businessTeam = "business_team";
    public static final String classroomTeam = "classroom_team";
    public static final String supportTeam = "support_team";
    public static final String rmmTeam = "rmm_team";
    /**
     * The two values getPlanKind can return.
     */
    public static final String srsPremium = "srs_premium";
    public static final String sbaPro = "sba_pro";
    /**
     * Results of the getBusinessTeamStatus variants. STATUS_NONE is also the fallback for a
     * missing team, an inactive seat, an unlisted type or an unmatched role and trial combination.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_TRIAL = 2;
    public static final int STATUS_EXPIRED = 3;
    public static final int STATUS_GRACE = 4;

    /**
     * setFeatures keys each license by its getCode. ConcurrentHashMap rejects null keys and
     * values, so a null license or a null code throws NullPointerException here and in putFeature.
     */
    private final Map<String, FeatureLicense> features = new ConcurrentHashMap<>();
    /**
     * As with features, a null key or team value throws NullPointerException on put.
     */
    private final Map<String, TeamInfo> teams = new ConcurrentHashMap<>();
    /**
     * The field is final and only the detail inside it is replaced, so a holder obtained through
     * getProducts keeps seeing later setProductInfo calls.
     */
    private final FeatureDetailsHolder products = new FeatureDetailsHolder();


    /**
     * Adds or overwrites one license and leaves the others alone. Passing a null value throws
     * NullPointerException because the backing map is a ConcurrentHashMap.
     */
    public void putFeature(@NonNull String featureKey, @Nullable FeatureLicense value) {
        features.put(featureKey, value);
    }

    public void setFeatures(@Nullable List<FeatureLicense> features) {
        // Clearing first makes this a full replacement, so licenses missing from the new list
        // disappear. Clear and refill are separate steps, so a concurrent reader can briefly see
        // an empty or partial map.
        this.features.clear();
        // A null list leaves the map empty. When two licenses share a code, the later one in list
        // order wins.
        if (features != null) {
            for (FeatureLicense feature : features) {
                this.features.put(feature.getCode(), feature);
            }
        }
    }

    /**
     * Adds or overwrites one team entry; a null value throws NullPointerException.
     */
    public void putTeam(@NonNull String teamKey, @Nullable TeamInfo value) {
        teams.put(teamKey, value);
    }

    public void setTeams(@Nullable List<Map.Entry<String, TeamInfo>> teams) {
        // A full replacement with the same non-atomic clear-then-fill behaviour as setFeatures.
        this.teams.clear();
        if (teams != null) {
            for (Map.Entry<String, TeamInfo> team : teams) {
                // Each entry's key becomes the team key. Duplicate keys keep the last entry, and a
                // null value throws NullPointerException.
                this.teams.put(team.getKey(), team.getValue());
            }
        }
    }

    /**
     * Replaces only the plan detail. clearAll does not reset it.
     */
    public void setProductInfo(FeatureDetailsHolder.PlanDetail planDetail) {
        this.products.setDetails(planDetail);
    }

    /**
     * Empties licenses and teams only. The plan detail set through setProductInfo survives, so
     * hasProduct can still return true afterwards.
     */
    public void clearAll() {
        features.clear();
        teams.clear();
    }

    public boolean hasProduct() {
        // A missing detail, or a level of zero or below, counts as no product.
        return products.getDetails() != null && products.getDetails().level > 0;
    }

    @Nullable
    public FeatureLicense getFeature(@NonNull String featureKey) {
        return this.features.get(featureKey);
    }

    /**
     * Returns the map's live values view, not a copy. Later puts and clears show through it, and
     * iterating it while the map changes does not throw.
     */
    public Collection<FeatureLicense> getFeatures(){
         return  this.features.values();
    }

    @Nullable
    public TeamInfo getTeam(@NonNull String teamKey) {
        return this.teams.get(teamKey);
    }

    public boolean hasRemoteControl() {
        // Tests index 1 of the business team's privilege through AccessRights, and only when that
        // team's seat is active. A missing team or an inactive seat gives false whatever the
        // privilege holds.
        TeamInfo teamInfo = getTeam(businessTeam);
        if (teamInfo != null && teamInfo.isSeatActive()) {
            AccessRights access_rights = new AccessRights(teamInfo.getPrivilege());
            return access_rights.isSet(1);
        }
        return false;
    }

    public boolean canView() {
        // Same gate as hasRemoteControl, but tests privilege index 4.
        TeamInfo teamInfo = getTeam(businessTeam);
        if (teamInfo != null && teamInfo.isSeatActive()) {
            AccessRights access_rights = new AccessRights(teamInfo.getPrivilege());
            return access_rights.isSet(4);
        }
        return false;
    }

    public boolean hasFileAccess() {
        // Same gate as hasRemoteControl, but tests privilege index 0.
        TeamInfo teamInfo = getTeam(businessTeam);
        if (teamInfo != null && teamInfo.isSeatActive()) {
            AccessRights access_rights = new AccessRights(teamInfo.getPrivilege());
            return access_rights.isSet(0);
        }
        return false;
    }

    public boolean isFeatureEnabled(@NonNull String featureKey) {
        // No license stored under the key means false.
        FeatureLicense feature = getFeature(featureKey);
        if (feature != null) {
            if ("galsario_freemium".equals(featureKey)) {
                // freemium only counts when it is not a candidate license
                return !feature.isCandidate() && feature.isValid();
            }
            // Every other key depends only on the license's own validity, whether it is a
            // candidate or not.
            return feature.isValid();
        }
        return false;
    }

    /**
     * Returns the license's time left, or 0 when either the license or its time left is missing,
     * so an absent quota also reads as 0.
     */
    public long getFeatureQuota(@NonNull String featureKey) {
        FeatureLicense feature = getFeature(featureKey);
        return feature != null && feature.getTimeLeft() != null ? feature.getTimeLeft() : 0L;
    }

    public boolean isXpadEnabled() {
        // A valid license under the literal key xpad grants access on its own. Otherwise an active
        // business or support seat does, so an expired xpad license plus an active support seat
        // still returns true.
        FeatureLicense quick_support = getFeature("xpad");
        if (quick_support != null && quick_support.isValid()) {
            return true;
        } else {
            for (String key : new String[]{businessTeam, supportTeam}) {
                if (isTeamEntitled(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The advanced stream quality comes with any paid access.
     */
    public boolean isAdvancedQuality() {
        // Because this only delegates, any key or team added to hasAnyAccess also turns on
        // advanced quality.
        return hasAnyAccess();
    }

    public boolean hasAnyAccess() {
        // Both license keys go through isFeatureEnabled, so the freemium license counts here only
        // under that method's candidate rule.
        for (String key : new String[]{"anywhere_access", "galsario_freemium"}) {
            if (isFeatureEnabled(key)) {
                return true;
            }
        }
        // The fallback is an active seat in the business or support team. Classroom and rmm teams
        // are not considered, and an empty map gives false.
        for (String key : new String[]{businessTeam, supportTeam}) {
            if (isTeamEntitled(key)) {
                return true;
            }
        }
        return false;
    }

    public boolean isTeamActive() {
        TeamInfo teamInfo = getTeam(businessTeam);
        // The business team counts when it has available seats, but the support team counts only
        // with an active seat. The two teams are checked with different TeamInfo tests.
        if (teamInfo != null && teamInfo.hasAvailableSeats()) {
            return true;
        }
        teamInfo = getTeam(supportTeam);
        return teamInfo != null && teamInfo.isSeatActive();
    }

    /**
     * Managed (team) tags come with an active business or support team.
     */
    public boolean isManageTagEnabled() {
        // Gives exactly isTeamActive's result, so changing either team test there also changes
        // this.
        return isTeamActive();
    }

    /**
     * Only the business team's owner or an admin may edit managed tags.
     */
    public boolean isManageTagAllowed() {
        TeamInfo teamInfo = getTeam(businessTeam);
        // Only the business team's roles are consulted, and no seat state is checked.
        return teamInfo != null && (teamInfo.hasRole(TeamInfo.TeamRole.OWNER) || teamInfo.hasRole(TeamInfo.TeamRole.ADMIN));
    }

    public String getPlanKind() {
        // A team type of 2, 3 or 4 selects srsPremium. Any other type, a null type or a missing
        // business team gives sbaPro; for example, type 6 gives sbaPro.
        TeamInfo teamInfo = getTeam(businessTeam);
        Integer teamType = teamInfo != null ? teamInfo.getTeamType() : null;
        if (teamType != null && (teamType == 2 || teamType == 3 || teamType == 4)) {
            return srsPremium;
        }
        return sbaPro;
    }

    /**
     * Types 0 and 1 read getSbaProTrialTimeLeft, types 2 to 4 read getSrsPremiumTrialTimeLeft, and
     * any other type gives STATUS_NONE.
     */
    public int getBusinessTeamStatusLegacy() {
        int planType = STATUS_NONE;
        TeamInfo businessTeam = this.getTeam(FeatureManager.businessTeam);
        if (businessTeam == null) {
            return STATUS_NONE;
        }
        Integer teamType = businessTeam.getTeamType();
        // A team with no active seat, no type, or a kind other than sourceKey is treated as having
        // no plan.
        if (!businessTeam.isSeatActive() || teamType == null || !ObjectsExt.nullSafeEquals(sourceKey, businessTeam.getKind())) {
            return STATUS_NONE;
        }
        Long timeLeft;
        switch (teamType) {
            case 0:
            case 1:
                timeLeft = businessTeam.getSbaProTrialTimeLeft();
                // For an owner, a null time left gives STATUS_ACTIVE, a positive one STATUS_TRIAL
                // and a negative one STATUS_EXPIRED. A non-owner gets STATUS_GRACE only with a
                // null time left. An owner with time left 0 matches no branch and keeps the
                // initial STATUS_NONE.
                if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_ACTIVE;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft > 0) {
                    planType = STATUS_TRIAL;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft < 0) {
                    planType = STATUS_EXPIRED;
                } else if (!businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_GRACE;
                }
                break;
            case 2:
            case 3:
            case 4:
                timeLeft = businessTeam.getSrsPremiumTrialTimeLeft();
                if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_ACTIVE;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft > 0) {
                    planType = STATUS_TRIAL;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft < 0) {
                    planType = STATUS_EXPIRED;
                } else if (!businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_GRACE;
                }
                break;
            default:
                planType = STATUS_NONE;
                break;
        }

        return planType;
    }

    /**
     * Recognises only types 0, 1, 6 and 7, all read through getSbaProTrialTimeLeft. Types 2 to 4,
     * which getPlanKind maps to srsPremium, give STATUS_NONE here.
     */
    public int getBusinessTeamStatus() {
        int planType;
        Long timeLeft;
        TeamInfo businessTeam = this.getTeam(FeatureManager.businessTeam);
        if (businessTeam == null) {
            return STATUS_NONE;
        }
        Integer teamType = businessTeam.getTeamType();
        if (!businessTeam.isSeatActive() || teamType == null || !ObjectsExt.nullSafeEquals(sourceKey, businessTeam.getKind())) {
            return STATUS_NONE;
        }
        switch (teamType) {
            case 0:
            case 1:
            case 6:
            case 7:
                timeLeft = businessTeam.getSbaProTrialTimeLeft();
                if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_ACTIVE;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft > 0) {
                    planType = STATUS_TRIAL;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft < 0) {
                    planType = STATUS_EXPIRED;
                } else if (!businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_GRACE;
                } else {
                    planType = STATUS_NONE;
                }
                break;
            default:
                planType = STATUS_NONE;
                break;
        }

        return planType;
    }

    /**
     * Limits types to 0, 1 and 6 in the guard rather than in a switch, and calls
     * getSbaProTrialTimeLeft afresh in each condition. For example, an owner with type 6 and time
     * left -3 gets STATUS_EXPIRED.
     */
    public int getBusinessTeamStatusCompact() {
        int planType;
        TeamInfo businessTeam = this.getTeam(FeatureManager.businessTeam);
        if (businessTeam == null) {
            return STATUS_NONE;
        }
        Integer teamType = businessTeam.getTeamType();
        if (!businessTeam.isSeatActive() || teamType == null || !(teamType == 0 || teamType == 1 || teamType == 6) || !ObjectsExt.nullSafeEquals(sourceKey, businessTeam.getKind())) {
            return STATUS_NONE;
        }
        if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && businessTeam.getSbaProTrialTimeLeft() == null) {
            planType = STATUS_ACTIVE;
        } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && businessTeam.getSbaProTrialTimeLeft() != null && businessTeam.getSbaProTrialTimeLeft() > 0) {
            planType = STATUS_TRIAL;
        } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && businessTeam.getSbaProTrialTimeLeft() != null && businessTeam.getSbaProTrialTimeLeft() < 0) {
            planType = STATUS_EXPIRED;
        } else if (!businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && businessTeam.getSbaProTrialTimeLeft() == null) {
            planType = STATUS_GRACE;
        } else {
            planType = STATUS_NONE;
        }
        return planType;
    }

    /**
     * Types 0, 1 and 6 use getSbaProTrialTimeLeft and types 2 and 3 use
     * getSrsPremiumTrialTimeLeft, so types 4 and 7 give STATUS_NONE. Its branches are identical to
     * getBusinessTeamStatusPro.
     */
    public int getBusinessTeamStatusAlt() {
        int planType;
        Long timeLeft;
        TeamInfo businessTeam = this.getTeam(FeatureManager.businessTeam);
        if (businessTeam == null) {
            return STATUS_NONE;
        }
        Integer teamType = businessTeam.getTeamType();
        if (!businessTeam.isSeatActive() || teamType == null || !ObjectsExt.nullSafeEquals(sourceKey, businessTeam.getKind())) {
            return STATUS_NONE;
        }
        switch (teamType) {
            case 0:
            case 1:
            case 6:
                timeLeft = businessTeam.getSbaProTrialTimeLeft();
                if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_ACTIVE;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft > 0) {
                    planType = STATUS_TRIAL;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft < 0) {
                    planType = STATUS_EXPIRED;
                } else if (!businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_GRACE;
                } else {
                    planType = STATUS_NONE;
                }
                break;
            case 2:
            case 3:
                timeLeft = businessTeam.getSrsPremiumTrialTimeLeft();
                if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_ACTIVE;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft > 0) {
                    planType = STATUS_TRIAL;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft < 0) {
                    planType = STATUS_EXPIRED;
                } else if (!businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_GRACE;
                } else {
                    planType = STATUS_NONE;
                }
                break;
            default:
                planType = STATUS_NONE;
                break;
        }

        return planType;
    }

    /**
     * Same type sets and branch order as getBusinessTeamStatusAlt. The two are separate copies, so
     * a change to one is not reflected in the other.
     */
    public int getBusinessTeamStatusPro() {
        int planType;
        Long timeLeft;
        TeamInfo businessTeam = this.getTeam(FeatureManager.businessTeam);
        if (businessTeam == null) {
            return STATUS_NONE;
        }
        Integer teamType = businessTeam.getTeamType();
        if (!businessTeam.isSeatActive() || teamType == null || !ObjectsExt.nullSafeEquals(sourceKey, businessTeam.getKind())) {
            return STATUS_NONE;
        }
        switch (teamType) {
            case 0:
            case 1:
            case 6:
                timeLeft = businessTeam.getSbaProTrialTimeLeft();
                if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_ACTIVE;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft > 0) {
                    planType = STATUS_TRIAL;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft < 0) {
                    planType = STATUS_EXPIRED;
                } else if (!businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_GRACE;
                } else {
                    planType = STATUS_NONE;
                }
                break;
            case 2:
            case 3:
                timeLeft = businessTeam.getSrsPremiumTrialTimeLeft();
                if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_ACTIVE;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft > 0) {
                    planType = STATUS_TRIAL;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft < 0) {
                    planType = STATUS_EXPIRED;
                } else if (!businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_GRACE;
                } else {
                    planType = STATUS_NONE;
                }
                break;
            default:
                planType = STATUS_NONE;
                break;
        }

        return planType;
    }

    /**
     * Uses the same type sets as getBusinessTeamStatusLegacy (0 and 1, then 2 to 4). Each chain
     * ends in an explicit else, which gives the same outcome because the legacy method starts from
     * STATUS_NONE.
     */
    public int getBusinessTeamStatusStandard() {
        int planType;
        Long timeLeft;
        TeamInfo businessTeam = this.getTeam(FeatureManager.businessTeam);
        if (businessTeam == null) {
            return STATUS_NONE;
        }
        Integer teamType = businessTeam.getTeamType();
        if (!businessTeam.isSeatActive() || teamType == null || !ObjectsExt.nullSafeEquals(sourceKey, businessTeam.getKind())) {
            return STATUS_NONE;
        }
        switch (teamType) {
            case 0:
            case 1:
                timeLeft = businessTeam.getSbaProTrialTimeLeft();
                if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_ACTIVE;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft > 0) {
                    planType = STATUS_TRIAL;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft < 0) {
                    planType = STATUS_EXPIRED;
                } else if (!businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_GRACE;
                } else {
                    planType = STATUS_NONE;
                }
                break;
            case 2:
            case 3:
            case 4:
                timeLeft = businessTeam.getSrsPremiumTrialTimeLeft();
                if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_ACTIVE;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft > 0) {
                    planType = STATUS_TRIAL;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft < 0) {
                    planType = STATUS_EXPIRED;
                } else if (!businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_GRACE;
                } else {
                    planType = STATUS_NONE;
                }
                break;
            default:
                planType = STATUS_NONE;
                break;
        }

        return planType;
    }

    /**
     * Accepts the widest set: 0, 1, 6 and 7 through getSbaProTrialTimeLeft, and 2 to 4 through
     * getSrsPremiumTrialTimeLeft. For example, a non-owner with type 3 and a null SRS trial time
     * gets STATUS_GRACE.
     */
    public int getBusinessTeamStatusBasic() {
        int planType;
        Long timeLeft;
        TeamInfo businessTeam = this.getTeam(FeatureManager.businessTeam);
        if (businessTeam == null) {
            return STATUS_NONE;
        }
        Integer teamType = businessTeam.getTeamType();
        if (!businessTeam.isSeatActive() || teamType == null || !ObjectsExt.nullSafeEquals(sourceKey, businessTeam.getKind())) {
            return STATUS_NONE;
        }
        switch (teamType) {
            case 0:
            case 1:
            case 6:
            case 7:
                timeLeft = businessTeam.getSbaProTrialTimeLeft();
                if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_ACTIVE;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft > 0) {
                    planType = STATUS_TRIAL;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft < 0) {
                    planType = STATUS_EXPIRED;
                } else if (!businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_GRACE;
                } else {
                    planType = STATUS_NONE;
                }
                break;
            case 2:
            case 3:
            case 4:
                timeLeft = businessTeam.getSrsPremiumTrialTimeLeft();
                if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_ACTIVE;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft > 0) {
                    planType = STATUS_TRIAL;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft < 0) {
                    planType = STATUS_EXPIRED;
                } else if (!businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_GRACE;
                } else {
                    planType = STATUS_NONE;
                }
                break;
            default:
                planType = STATUS_NONE;
                break;
        }

        return planType;
    }

    /**
     * Same type set and results as getBusinessTeamStatus: only types 0, 1, 6 and 7, each read
     * through getSbaProTrialTimeLeft.
     */
    public int getBusinessTeamStatusOneTime() {
        int planType;
        Long timeLeft;
        TeamInfo businessTeam = this.getTeam(FeatureManager.businessTeam);
        if (businessTeam == null) {
            return STATUS_NONE;
        }
        Integer teamType = businessTeam.getTeamType();
        if (!businessTeam.isSeatActive() || teamType == null || !ObjectsExt.nullSafeEquals(sourceKey, businessTeam.getKind())) {
            return STATUS_NONE;
        }
        switch (teamType) {
            case 0:
            case 1:
            case 6:
            case 7:
                timeLeft = businessTeam.getSbaProTrialTimeLeft();
                if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_ACTIVE;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft > 0) {
                    planType = STATUS_TRIAL;
                } else if (businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft != null && timeLeft < 0) {
                    planType = STATUS_EXPIRED;
                } else if (!businessTeam.hasRole(TeamInfo.TeamRole.OWNER) && timeLeft == null) {
                    planType = STATUS_GRACE;
                } else {
                    planType = STATUS_NONE;
                }
                break;
            default:
                planType = STATUS_NONE;
                break;
        }

        return planType;
    }

    /**
     * Returns the live holder rather than a copy of its detail.
     */
    public FeatureDetailsHolder getProducts() {
        return this.products;
    }

    /**
     * A null key returns false before the lookup, which matters because ConcurrentHashMap.get
     * throws on a null key.
     */
    public boolean isTeamEntitled(@Nullable String teamKey) {
        if (teamKey == null) {
            return false;
        }
        TeamInfo team = getTeam(teamKey);
        return team != null && team.isSeatActive();
    }

    /**
     * An active support seat decides the answer on its own, even when that team lacks the feature.
     * The business team is consulted only when the support team is missing or its seat is
     * inactive, and then it also needs available seats. For example, an active support seat
     * without the feature returns false even if the business team has it.
     */
    public boolean hasSupportPermission(int feature) {
        TeamInfo entry = getTeam(supportTeam);
        if (entry != null && entry.isSeatActive()) {
            return entry.hasFeature(feature);
        }
        entry = getTeam(businessTeam);
        return entry != null && entry.hasAvailableSeats() && entry.hasFeature(feature);
    }

    /**
     * Returns true as soon as any non-null team has the feature; after the first match, later
     * entries skip the hasFeature call. No seat state is checked, and an empty map gives false.
     */
    public boolean hasAllTeamPermission(int feature) {
        boolean seat_available = false;
        for (TeamInfo entry : teams.values()) {
            if (entry == null) {
                continue;
            }
            if (!seat_available && !entry.hasFeature(feature)) {
                continue;
            }
            seat_available = true;
        }
        return seat_available;
    }

    /**
     * An unknown key returns false. For the business team, passing seatAvailability as true also
     * requires available seats. Every other key, listed or not, depends on hasFeature alone.
     */
    public boolean checkTeamPermission(@NonNull String key, int feature, boolean seatAvailability) {
        TeamInfo entry = getTeam(key);
        if (entry == null) {
            return false;
        }
        switch (key) {
            case businessTeam:
                return (!seatAvailability || entry.hasAvailableSeats()) && entry.hasFeature(feature);
            case supportTeam:
            case classroomTeam:
            case rmmTeam:
            default:
                return entry.hasFeature(feature);
        }
    }

    /**
     * Retained only in source, so it has no runtime effect. It declares no elements and nothing in
     * this class is annotated with it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TeamKind {

    }

    /**
     * Like TeamKind, a source-only marker with no elements, and nothing here is annotated with it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlanKind {

    }
}
