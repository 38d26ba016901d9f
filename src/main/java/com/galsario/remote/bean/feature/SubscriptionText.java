package com.galsario.remote.bean.feature;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.pad.v2.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SubscriptionText {


    //region All State Object

    /**
     * State of SosSession of business team
     */
    private enum BusinessSubState {
        /**
         * The ordinals index the rows of PRIORITY_TABLE and ALLOWED_TABLE, so these constants must
         * not be reordered.
         */
        STB_SUB_SOS_SESSION_EMPTY, // Index 0
        STB_SUB_NONE, // Index 1
        STB_SUB_SOS_SESSION_VALID, // Index 2
    }

    /**
     * The state of Sos team
     */
    private enum SosSubState {
        /**
         * The ordinals index the columns of both tables, so this order must be kept.
         */
        SOS_SUB_NONE, // Index 0
        SOS_SUB_FREE, // Index 1
        SOS_SUB_LITE, // Index 2
    }

    /**
     * Subscription levels.
     */
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_BASIC = 1;
    public static final int LEVEL_FULL = 2;

    /**
     * Priority level by business team state (row) and SOS team state (column), big number indicates high priority
     */
    private static final int[][] PRIORITY_TABLE = {
            //STB_SUB_SOS_SESSION_EMPTY[0]
            {LEVEL_NONE, LEVEL_BASIC, LEVEL_BASIC},
            //STB_SUB_NONE[1]
            {LEVEL_NONE, LEVEL_BASIC, LEVEL_BASIC},
            //STB_SUB_SOS_SESSION_VALID[2]
            {LEVEL_FULL, LEVEL_BASIC, LEVEL_BASIC},
    };

    /**
     * Whether the SOS feature is allowed, by business team state (row) and SOS team state (column).
     */
    private static final boolean[][] ALLOWED_TABLE = {
            //SOS_SUB_NONE ,SOS_SUB_FREE ,SOS_SUB_LITE
            //STB_SUB_SOS_SESSION_EMPTY
            {true, true, false},
            //STB_SUB_NONE
            {true, true, false},
            //STB_SUB_SOS_SESSION_VALID
            {false, false, false},
    };
    //endregion

    /**
     * Number of days below which a trial is about to end
     */
    private static final int DAYS_LIMIT = 30;

    private static String formatRemainingDays(final Resources res, @Nullable FeatureLicense feature) {
        if (res == null || feature == null) {
            return null;
        }
        int days = toDayCount(feature.getTimeLeftSeconds());
        // Any time left below a day still counts as one day, so null comes back only for unset or
        // used-up time.
        if (days <= 0) {
            return null;
        }
        return String.format(res.getString(R.string.subscription_days_left), days);
    }

    private static int toDayCount(long timeSec) {
        if (timeSec <= 0) {
            return 0;
        }

        // Whole days plus one, so any part of a day counts. 1 s and 86,399 s give 1; 86,400 s
        // gives 2.
        return (int) (timeSec / (24 * 60 * 60L)) + 1;
    }

    @SuppressLint("SwitchIntDef")
    public static String getSubscriptionText(final Resources res, @Nullable FeatureLicense feature) {
        if (res == null || feature == null) {
            return null;
        }

        // Stays empty when there is no expiry date, so the text then ends with a bare space.
        String key = "";
        int state = feature.getStatus();
        // Locale.US keeps digits and separators the same whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
        if (null != feature.getExpiryDate()) {
            key = sdf.format(feature.getExpiryDate());
        }

        switch (state) {
            case FeatureLicense.STATE_ACTIVE_SUBSCRIPTION:
                return res.getString(R.string.subscription_valid_until) + " " + key;

            case FeatureLicense.STATE_TRIAL:
                // Shows the remaining day count if a trial is about to end
                if (isTrialExpiringSoon(feature)) {
                    return formatRemainingDays(res, feature);
                }
                return res.getString(R.string.subscription_valid_until) + " " + key;
            case FeatureLicense.STATE_EXPIRED_TRIAL:
            case FeatureLicense.STATE_EXPIRED_SUBSCRIPTION:
                return res.getString(R.string.subscription_expired_on) + " " + key;
        }

        // Other states, including STATE_NONE, give no text.
        return null;
    }

    /**
     * Condition to shows the remaining day count as the subscription label if a trial is about to
     * end. Here defines {@link #DAYS_LIMIT} is 30 days as the limit
     *
     * @param feature The feature
     * @return true if the subscription is about to end
     */
    private static boolean isTrialExpiringSoon(@Nullable FeatureLicense feature) {
        if (feature == null) {
            return false;
        }
        // 30 days is 2,592,000 seconds. A trial with less than that left shows the day count
        // instead of the date.
        return feature.getStatus() == FeatureLicense.STATE_TRIAL
               && feature.getTimeLeftSeconds() < DAYS_LIMIT * TimeUnit.DAYS.toSeconds(1);
    }

    /**
     * Get whether the SOS feature is allowed or not by the business team and the SOS team status
     *
     * @param featureManager the feature manager
     * @return true if the SOS feature is allowed be displayed
     */
    public static boolean isAllowed(@NonNull FeatureManager featureManager) {
        BusinessSubState businessSubState = resolveBusinessSubState(featureManager);
        SosSubState sosSubState = resolveSosSubState(featureManager);

        // Rows are the business state and columns the SOS state, both picked by ordinal.
        return ALLOWED_TABLE[businessSubState.ordinal()][sosSubState.ordinal()];
    }

    /**
     * Get priority of different SOS subscription plans.
     *
     * @param featureManager the feature manager
     * @return the priority level
     */
    public static int getPriority(@NonNull FeatureManager featureManager) {
        BusinessSubState businessSubState = resolveBusinessSubState(featureManager);
        SosSubState sosSubState = resolveSosSubState(featureManager);

        return PRIORITY_TABLE[businessSubState.ordinal()][sosSubState.ordinal()];
    }

    /**
     * Get the sos team subscription state
     *
     * @param featureManager the feature manager
     * @return sosSubState
     */
    @NonNull
    private static SosSubState resolveSosSubState(@NonNull FeatureManager featureManager) {
        SosSubState sosSubState = SosSubState.SOS_SUB_NONE;
        // getTeam is expected to return a team whenever isTeamEntitled is true.
        if (featureManager.isTeamEntitled("support_team")) {
            TeamInfo sosTeamInfo = featureManager.getTeam("support_team");
            if (sosTeamInfo.isNonCommercial()) {
                sosSubState = SosSubState.SOS_SUB_FREE;
            } else {
                sosSubState = SosSubState.SOS_SUB_LITE;
            }
        }

        return sosSubState;
    }

    /**
     * Get the business team subscription state
     *
     * @param featureManager the feature manager
     * @return businessSubState
     */
    @NonNull
    private static BusinessSubState resolveBusinessSubState(@NonNull FeatureManager featureManager) {
        BusinessSubState businessSubState = BusinessSubState.STB_SUB_SOS_SESSION_EMPTY;
        // Not entitled has its own row. An entitled team with no feature set, or with no SOS
        // sessions, stays in the empty row.
        if (!featureManager.isTeamEntitled("business_team")) {
            return BusinessSubState.STB_SUB_NONE;
        }
        TeamInfo stbTeamInfo = featureManager.getTeam("business_team");
        FeatureConfig fs = stbTeamInfo.getFeatureSet();
        if (fs != null && fs.getSosSessions() > 0) {
            businessSubState = BusinessSubState.STB_SUB_SOS_SESSION_VALID;
        }

        return businessSubState;
    }

    /**
     * Returns status text of a subscription/trial
     */
    public static String getStatusText(final Resources res, @Nullable FeatureLicense feature) {
        if (res == null || feature == null) {
            return null;
        }

        switch (feature.getStatus()) {
            case FeatureLicense.STATE_NONE:
                return res.getString(R.string.status_none);
            case FeatureLicense.STATE_ACTIVE_SUBSCRIPTION:
                return res.getString(R.string.status_active);
            case FeatureLicense.STATE_EXPIRED_SUBSCRIPTION:
                return res.getString(R.string.status_expired);
            case FeatureLicense.STATE_TRIAL:
                return res.getString(R.string.status_active);
            case FeatureLicense.STATE_EXPIRED_TRIAL:
                return res.getString(R.string.status_expired);
            case FeatureLicense.STATE_DISABLED:
                return res.getString(R.string.status_disabled);
            case FeatureLicense.STATE_REVOKED:
                return res.getString(R.string.status_revoked);
        }
        // Any state not listed above falls back to the disabled text.
        return res.getString(R.string.status_disabled);
    }

}
