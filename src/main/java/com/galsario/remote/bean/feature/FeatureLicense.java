package com.galsario.remote.bean.feature;

import static java.lang.annotation.RetentionPolicy.SOURCE;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.google.gson.annotations.SerializedName;
import com.galsario.remote.utils.ObjectsExt;

import java.lang.annotation.Retention;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * A remote feature.
 */
@SuppressWarnings("unused")
public class FeatureLicense {
    /**
     * The time in second that this feature is expected to be expired.
     */
    @SerializedName("time_left")
    private Long timeLeft;

    /**
     * The date that the subscription will be renewed.
     */
    @SerializedName("renew_at")
    private String renewAt;

    /**
     * The capacity of this feature.
     */
    @SerializedName("capacity")
    private Integer capacity;

    /**
     * Whether this feature is a candidate.
     */
    @SerializedName("candidate")
    private boolean candidate;

    /**
     * Source-retained StringDef markers only let lint check which kind constants are passed. They
     * have no effect at run time.
     */
    @Retention(SOURCE)
    @StringDef(value = {
            KIND_FREEMIUM,
            KIND_TP,
            KIND_ANYWHERE_ACCESS,
            KIND_SOS,
            KIND_QUIC,
            KIND_CLASSROOM,
            KIND_XPAD
    })
    @interface ExperimentalMarker {
    }

    @Retention(SOURCE)
    @StringDef(value = {
            KIND_FREEMIUM,
    })
    @interface InternalMarker {
    }

    /**
     * Feature kind - Free usage
     */
    @InternalMarker
    public static final String KIND_FREEMIUM = "galsario_freemium";

    /**
     * Feature kind - TP
     */
    @ExperimentalMarker
    public static final String KIND_TP = "tp";

    /**
     * Feature kind - Anywhere access
     */
    @ExperimentalMarker
    public static final String KIND_ANYWHERE_ACCESS = "anywhere_access";

    /**
     * Feature kind - SOS
     */
    @ExperimentalMarker
    public static final String KIND_SOS = "sos";

    /**
     * Feature kind - QUIC
     */
    @ExperimentalMarker
    public static final String KIND_QUIC = "quic";

    /**
     * Feature kind - Classroom
     */
    @ExperimentalMarker
    public static final String KIND_CLASSROOM = "classroom";

    /**
     * Feature kind - XPad
     */
    @ExperimentalMarker
    public static final String KIND_XPAD = "xpad";

    /**
     * The feature is given as a trial.
     */
    public static final int STATE_TRIAL = 1;

    /**
     * The feature was supposed to be a trial but now it is expired. {@link #STATE_TRIAL} --> {@link #STATE_EXPIRED_TRIAL}
     */
    public static final int STATE_EXPIRED_TRIAL = 3;

    /**
     * The feature is an active subscription.
     */
    public static final int STATE_ACTIVE_SUBSCRIPTION = 0;

    /**
     * The subscription of the feature is ever set before but now it is expired. {@link #STATE_ACTIVE_SUBSCRIPTION} --> {@link #STATE_EXPIRED_SUBSCRIPTION}
     */
    public static final int STATE_EXPIRED_SUBSCRIPTION = 2;

    /**
     * The time left is not set.
     */
    public static final int STATE_NONE = -1;

    /**
     * The feature is disabled.
     */
    public static final int STATE_DISABLED = -2;

    /**
     * The feature is revoked.
     */
    public static final int STATE_REVOKED = -3;

    /**
     * Wall-clock millis at which timeLeft was stamped. Only setTimeLeft sets it, and getExpiryDate
     * counts timeLeft from it.
     */
    private long startTime;

    public static final String SOURCE_TRIAL = "trial";
    public static final String SOURCE_AUTO_UPGRADED = "auto_upgraded";

    public static final String SOURCE_PURCHASE = "purchase";

    public static final String SOURCE_AUTO_RENEW = "auto-renew";

    public static final String SOURCE_GIVEN = "given";

    public static final String SOURCE_SUBSCRIPTION = "subscription";

    @Retention(SOURCE)
    @StringDef({
            KIND_TP,
            KIND_ANYWHERE_ACCESS,
            KIND_XPAD,
            KIND_CLASSROOM,
            KIND_SOS,
            KIND_FREEMIUM,
            KIND_QUIC,
    })
    public @interface JsonKey {
    }

    /**
     * The kind of feature, which could be {@link #KIND_ANYWHERE_ACCESS} or {@link #KIND_TP}.
     */
    @JsonKey
    @SerializedName("kind")
    private String kind;

    /**
     * Whether the feature can be purchased. Defaults to true.
     */
    @SerializedName("purchasable")
    private boolean purchasable = true;

    /**
     * Set once by the constructor; equals and hashCode both include it.
     */
    @SerializedName("code")
    private final String code;

    /**
     * @param code The code of feature
     */
    public FeatureLicense(@NonNull String code) {
        this.code = code;
    }

    /**
     * @return The datetime representation of this feature going to expire. Will return null if #timeLeft is not set.
     */
    public Date getExpiryDate() {
        if (null != timeLeft) {
            // Expiry is the stamp plus timeLeft in millis. A stamp of 1,000,000 ms with 60 s left
            // gives 1,060,000 ms. A zero or negative timeLeft gives a date at or before the stamp.
            return new Date(startTime + TimeUnit.SECONDS.toMillis(timeLeft));
        } else {
            return null;
        }
    }

    /**
     * @return the kind of feature
     */
    public String getKind() {
        return kind;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the renew date of the subscription
     */
    public String getRenewAt() {
        return renewAt;
    }

    /**
     * Utilize #kind, #timeLeft to describe status of feature.
     *
     * @see #STATE_ACTIVE_SUBSCRIPTION
     * @see #STATE_EXPIRED_TRIAL
     * @see #STATE_EXPIRED_SUBSCRIPTION
     * @see #STATE_TRIAL
     */
    public int getStatus() {
        // No timeLeft gives STATE_NONE, and 0 or less counts as expired. Only a kind equal to
        // "subscription", ignoring case, gives the subscription states; every other kind gives the
        // trial states.
        if (null != timeLeft) {
            if (0 < timeLeft) {
                return isKind(SOURCE_SUBSCRIPTION) ? STATE_ACTIVE_SUBSCRIPTION : STATE_TRIAL;
            } else {
                return isKind(SOURCE_SUBSCRIPTION) ? STATE_EXPIRED_SUBSCRIPTION : STATE_EXPIRED_TRIAL;
            }
        }

        return STATE_NONE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeatureLicense license = (FeatureLicense) o;
        // startTime is part of equality. Two licenses with the same data stamped by setTimeLeft at
        // different moments are not equal.
        return purchasable == license.purchasable &&
               candidate == license.candidate &&
               startTime == license.startTime &&
               ObjectsExt.nullSafeEquals(code, license.code) &&
               ObjectsExt.nullSafeEquals(kind, license.kind) &&
               ObjectsExt.nullSafeEquals(timeLeft, license.timeLeft) &&
               ObjectsExt.nullSafeEquals(renewAt, license.renewAt) &&
               ObjectsExt.nullSafeEquals(capacity, license.capacity);
    }

    /**
     * @return the time left in seconds unit.
     * @see #getTimeLeftSeconds()
     */
    public Long getTimeLeft() {
        return timeLeft;
    }

    /**
     * @return the time left in seconds unit.
     */
    public long getTimeLeftSeconds() {
        // Null reads as 0, so callers cannot tell unset from used up here. getTimeLeft keeps that
        // difference.
        return null != timeLeft ? timeLeft : 0;
    }

    /**
     * @return The epoch time that How many seconds left was collected
     */
    public long getStartTime() {
        return startTime;
    }

    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(code, kind, timeLeft, renewAt, purchasable, capacity, candidate, startTime);
    }

    /**
     * @return true if this feature is for candidate.
     */
    public boolean isCandidate() {
        return candidate;
    }

    /**
     * @param kind against the target of kind
     * @return true when expectation is signaling
     */
    public boolean isKind(@Nullable String kind) {
        // Compares ignoring case. A null argument gives false.
        return this.kind.equalsIgnoreCase(kind);
    }

    /**
     * @return false if the subscription of the target feature code is not a candidate of purchase.
     */
    public boolean isPurchasable() {
        return purchasable;
    }

    /**
     * @return a flag to indicate the feature is valid is still effective or not.
     */
    public boolean isValid() {
        // An unset timeLeft counts as valid. A set one must be positive.
        return null != timeLeft ? 0 < timeLeft : true;
    }

    public FeatureLicense setCandidate(boolean candidate) {
        this.candidate = candidate;
        return this;
    }

    public FeatureLicense setCapacity(Integer capacity) {
        this.capacity = capacity;
        return this;
    }

    public FeatureLicense setKind(String kind) {
        this.kind = kind;
        return this;
    }

    public FeatureLicense setPurchasable(Boolean resultValue) {
        // Null keeps the current value, which starts as true.
        if (null != resultValue) {
            this.purchasable = resultValue;
        }

        return this;
    }

    public FeatureLicense setRenewAt(String renewAt) {
        this.renewAt = renewAt;
        return this;
    }

    /**
     * Setter for the time left
     *
     * @param timeLeft The time in second
     * @return this
     */
    public FeatureLicense setTimeLeft(Long timeLeft) {
        // Setting timeLeft also restamps startTime, so the expiry date moves with each call, even
        // when the value is the same.
        this.timeLeft = timeLeft;

        // Remember now
        startTime = System.currentTimeMillis();
        return this;
    }
}
