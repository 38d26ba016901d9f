/*
 * Turns a session type and shared app state into a SessionConfig for that type. The Builder
 * gathers feature, preference and policy objects, and build() picks one private subclass by type;
 * the subclass's constructor rejects missing required objects. Each subclass's provideInfo sets a
 * quality value, the display name and a QUIC flag. The type 0/6 session also derives lock-on-exit,
 * color depth and profile from capabilities, permissions and user preferences. The base class
 * supplies the shared checks: device support, QUIC mode and two-factor verification.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.remote.AppComponent;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.policy.PolicyControl;
import com.galsario.remote.utils.DeviceUtils;

import app.capability.CapabilityResolver;
import app.capability.VideoCodecCapability;
import app.capability.VideoEncodeCapability;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SessionBase implements ContextInfoProvider {
    private final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");
    protected final FeatureManager feature;
    protected final AppPreferences prefs;
    protected final UserPrefs userPrefs;
    protected final PolicyControl policy;
    protected final boolean offline;
    protected final boolean sos;
    protected final String displayName;
    protected final int strategy;

    /**
     * True only at API level 24 (N) or later, with Wi-Fi or Ethernet connected and option B7
     * enabled. The checks short-circuit left to right, so connectivity is never queried on older
     * releases.
     */
    protected boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && (DeviceUtils.isWifiConnected(context) || DeviceUtils.isEthernetConnected(context))
                && prefs.isOptionB7Enabled();
    }

    /**
     * Yields 2 when the quic feature is not valid, and otherwise 1 or 0 from the policy. Example:
     * a valid feature with policy quic false gives 0; a valid feature with no policy gives 1; a
     * feature lookup that throws gives 2.
     */
    protected int resolveQuicMode() {
        boolean enabled = false;
        try {
            // Any exception from the feature lookup leaves enabled false, so the mode falls to 2.
            enabled = feature.getFeature("quic").isValid();
        } catch (Exception e) {
            // ignore
        }
        int quic;
        if (enabled) {
            Boolean value = null;
            try {
                // A null policy, a null featureControl or an exception while reading leaves value
                // null.
                if (null != policy && null != policy.featureControl) {
                    value = policy.featureControl.quic;
                }
            } catch (Exception e) {
                // ignore
            }

            // 1 unless the policy sets it to false
            if (null == value) {
                quic = 1;
            } else {
                // Unboxing is reached only with a non-null value.
                quic = value ? 1 : 0;
            }
        } else {
            quic = 2;
        }

        return quic;
    }

    /**
     * Returns false when no AppComponent or login session is found. Otherwise it is true only if
     * the verify JSON reports Boolean.TRUE, so a null flag counts as not verified.
     */
    protected boolean isVerifiedBy2Fa(Context context) {
        AppComponent comp = AppComponent.AppComponentLocator.find(context);
        if (null == comp) {
            return false;
        }
        LoginView view = comp.getLoginSession();
        if (null == view) {
            return false;
        }
        BraravikVerifyJson.BraravikUserJson json = view.getVerifyJson();
        return Boolean.TRUE.equals(json.getVerifiedBy2Fa());
    }

    /**
     * Private, so only the nested subclasses below can create instances. It copies every builder
     * field first, then throws IllegalArgumentException for a null feature, prefs or userPrefs.
     * Policy may stay null, which resolveQuicMode reads as no override.
     */
    private SessionBase(Builder builder) {
        feature = builder.feature;
        prefs = builder.prefs;
        userPrefs = builder.userPrefs;
        policy = builder.policy;
        offline = builder.offline;
        sos = builder.sos;
        displayName = builder.displayName;
        strategy = builder.strategy;
        if (feature == null) {
            throw new IllegalArgumentException("UserFeature should not be null");
        }
        if (prefs == null) {
            throw new IllegalArgumentException("AppPrefs should not be null");
        }
        if (userPrefs == null) {
            throw new IllegalArgumentException("UserPrefs should not be null");
        }
    }

    public static class Builder {
        private FeatureManager feature;
        private AppPreferences prefs;
        private UserPrefs userPrefs;
        private boolean sos;
        private String displayName;
        private int strategy = 0;
        private boolean offline;
        private PolicyControl policy;
        /**
         * Set once in the constructor and read only by build() to choose the subclass.
         */
        private final int sessionType;

        public Builder(int sessionType) {
            this.sessionType = sessionType;
        }

        public Builder setFeature(FeatureManager feature) {
            this.feature = feature;
            return this;
        }

        public Builder setPrefs(AppPreferences prefs) {
            this.prefs = prefs;
            return this;
        }

        public Builder setUserPrefs(UserPrefs userPrefs) {
            this.userPrefs = userPrefs;
            return this;
        }

        public Builder setSos(boolean sos) {
            this.sos = sos;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setStrategy(int strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder setOffline(boolean offline) {
            this.offline = offline;
            return this;
        }

        public Builder setPolicy(PolicyControl policy) {
            this.policy = policy;
            return this;
        }

        /**
         * Each call makes a new session from the builder's current fields. Types 0 and 6 share
         * DefaultSession, and any type not listed, such as 1 or 5, throws
         * IllegalArgumentException.
         */
        public ContextInfoProvider build() {
            switch (sessionType) {
                case 0:
                case 6: {
                    return new DefaultSession(this);
                }
                case 2: {
                    return new SimpleSession(this);
                }
                case 3: {
                    return new TeamSession(this);
                }
                case 4: {
                    return new ConnectSession(this);
                }
                case 8: {
                    return new RandomIdSession(this);
                }
                case 10: {
                    return new SecondarySession(this);
                }
                default: {
                    throw new IllegalArgumentException("Unsupport sessionType:" + sessionType);
                }
            }
        }
    }

    // for session types 0 and 6
    private static class DefaultSession extends SessionBase {
        /**
         * Only this subclass fills lock-on-exit, color depth and profile; its quality stays 0.
         */
        @Override
        @NonNull
        public SessionConfig provideInfo(@NonNull Context context) {
            // Support mode follows the sos flag, and RMM mode is always off here.
            final CapabilityResolver capabilityResolver = new CapabilityResolver(feature)
                    .setSupportMode(sos)
                    .setRmmMode(false);

            final VideoEncodeCapability videoCapability = capabilityResolver.resolveVideoCapability();
            final VideoCodecCapability codecCapability = capabilityResolver.resolveVideoCodecCapability();

            // Bit 0 of the encode capability gates the profile, and bit 2 of the codec capability
            // marks RTP; a null capability counts as unset.
            final boolean isSupportVideo = videoCapability != null && videoCapability.isSet(0);
            final boolean isRtpEnabled = codecCapability != null && codecCapability.isSet(2);

            final boolean teamPermissionEnabled = feature.checkTeamPermission("business_team", 26,
                    false);

            final boolean recordingEnabled = userPrefs.isRecordingAllowed(sos);
            final boolean checkUpdatesEnabled = userPrefs.isCheckUpdatesEnabled();
            final boolean sessionEnabled = userPrefs.isEnabledR();

            // Derived from the user's sort type index, then forced to 0 below when video is
            // unsupported.
            int secondaryKind = VideoEncodeCapability.toSecondaryKind(userPrefs.getSortTypeIndex());

            // 0 when recording is not allowed, 3 when it is allowed with RTP and update checks
            // both on, else 1. Example: recording allowed, RTP on and update checks off gives 1.
            final int recordingCodecMode = recordingEnabled
                    ? isRtpEnabled && checkUpdatesEnabled
                    ? 3
                    : 1
                    : 0;

            if (!isSupportVideo) {
                secondaryKind = 0;
            }

            final boolean independentSupportedEnabled = teamPermissionEnabled && sessionEnabled;

            // In sos mode each permission comes from hasSupportPermission with one id, and
            // otherwise from the business_team check with another id. The two flags that follow
            // use the same pattern.
            final boolean teamKeyboardEnabled = sos
                    ? feature.hasSupportPermission(35)
                    : feature.checkTeamPermission("business_team", 34, false);

            final boolean teamWifiKeyboardEnabled = sos
                    ? feature.hasSupportPermission(41)
                    : feature.checkTeamPermission("business_team", 40, false);

            final boolean teamLockAfterEndSessionEnabled = sos
                    ? feature.hasSupportPermission(13)
                    : feature.checkTeamPermission("business_team", 9, false);

            final boolean _isSupported = isSupported(context);

            final int quic = resolveQuicMode();

            // Lock on exit needs both the device support check and the lock-after-session
            // permission, so with no Wi-Fi or Ethernet it is false.
            final boolean lockOnExit = _isSupported && teamLockAfterEndSessionEnabled;
            // recordingCodecMode is sent as the color depth and secondaryKind as the profile.
            final SessionConfig config = new SessionConfig.SessionConfigBuilder()
                    .setQuality(0)
                    .setSessionName(displayName)
                    .setLockOnExit(lockOnExit)
                    .setColorDepth(recordingCodecMode)
                    .setProfile(secondaryKind)
                    .setQuicFlag(quic)
                    .build();

            return config;
        }

        private DefaultSession(Builder builder) {
            super(builder);
        }
    }

    /**
     * Type 2: the config carries quality 2, the display name and the QUIC flag only.
     */
    private static class SimpleSession extends SessionBase {
        @Override
        @NonNull
        public SessionConfig provideInfo(@NonNull Context context) {
            final boolean _isSupported = isSupported(context);

            // The QUIC mode is resolved again on every provideInfo call, so policy changes apply
            // to the next config built.
            final int quic = resolveQuicMode();

            SessionConfig config = new SessionConfig.SessionConfigBuilder()
                    .setQuality(2)
                    .setSessionName(displayName)
                    .setQuicFlag(quic)
                    .build();

            return config;
        }

        private SimpleSession(Builder builder) {
            super(builder);
        }
    }

    /**
     * Type 3: the config carries quality 3, the display name and the QUIC flag.
     */
    private static class TeamSession extends SessionBase {
        @Override
        @NonNull
        public SessionConfig provideInfo(@NonNull Context context) {
            final boolean teamPermissionEnabled = feature.checkTeamPermission("business_team", 26,
                    false);

            final boolean sessionEnabled = userPrefs.isEnabledR();

            final boolean independentSupportedEnabled = teamPermissionEnabled && sessionEnabled;

            final boolean _isSupported = isSupported(context);

            final int quic = resolveQuicMode();

            boolean isVerifiedBy2Fa = isVerifiedBy2Fa(context);

            final SessionConfig config = new SessionConfig.SessionConfigBuilder()
                    .setQuality(3)
                    .setSessionName(displayName)
                    .setQuicFlag(quic)
                    .build();

            return config;
        }

        private TeamSession(Builder builder) {
            super(builder);
        }
    }

    /**
     * Type 4: the config carries quality 4, the display name and the QUIC flag.
     */
    private static class ConnectSession extends SessionBase {
        @Override
        @NonNull
        public SessionConfig provideInfo(@NonNull Context context) {
            final boolean _isSupported = isSupported(context);

            final int quic = resolveQuicMode();

            final boolean isVerifiedBy2Fa = isVerifiedBy2Fa(context);

            SessionConfig config = new SessionConfig.SessionConfigBuilder()
                    .setQuality(4)
                    .setSessionName(displayName)
                    .setQuicFlag(quic)
                    .build();
            return config;
        }

        private ConnectSession(Builder builder) {
            super(builder);
        }
    }

    /**
     * Type 8: quality 8, display name and QUIC flag.
     */
    private static class RandomIdSession extends SessionBase {
        @Override
        @NonNull
        public SessionConfig provideInfo(@NonNull Context context) {
            final boolean _isSupported = isSupported(context);

            final int quic = resolveQuicMode();

            SessionConfig config = new SessionConfig.SessionConfigBuilder()
                    .setQuality(8)
                    .setSessionName(displayName)
                    .setQuicFlag(quic)
                    .build();

            return config;
        }

        private RandomIdSession(Builder builder) {
            super(builder);
        }
    }

    /**
     * Type 10: quality 10, display name and QUIC flag.
     */
    private static class SecondarySession extends SessionBase {
        @Override
        @NonNull
        public SessionConfig provideInfo(@NonNull Context context) {
            final boolean _isSupported = isSupported(context);

            final int quic = resolveQuicMode();

            final boolean isVerifiedBy2Fa = isVerifiedBy2Fa(context);

            SessionConfig config = new SessionConfig.SessionConfigBuilder()
                    .setQuality(10)
                    .setSessionName(displayName)
                    .setQuicFlag(quic)
                    .build();

            return config;
        }

        private SecondarySession(Builder builder) {
            super(builder);
        }
    }
}
