/*
 * Converts parsed Braravik JSON beans into the app's feature models: licenses, per-team settings
 * and vault plan details. All methods are static and keep no state; toFeatures and toTeamEntries
 * build lists by calling toFeature and toTeam on each element. Missing input mostly yields null
 * rather than an empty result, while missing flags and counts inside a feature set fall back to
 * false or 0 through the two default helpers.
 */
package com.galsario.remote.feature;

import androidx.annotation.Nullable;

import app.capability.AudioCapability;
import app.capability.FpsCapability;
import app.capability.VideoCodecCapability;
import app.capability.VideoEncodeCapability;

import com.galsario.braravik.json.BraravikFeaturesJson;
import com.galsario.braravik.json.BraravikFeaturesJson.BraravikFeatureJson;
import com.galsario.braravik.json.BraravikFeaturesJson.BraravikFeatureSetJson;
import com.galsario.braravik.json.BraravikFeaturesJson.BraravikTeamJson;
import com.galsario.braravik.json.BraravikIntegrationJson;
import com.galsario.remote.bean.feature.FeatureConfig;
import com.galsario.remote.bean.feature.FeatureDetailsHolder;
import com.galsario.remote.bean.feature.FeatureLicense;
import com.galsario.remote.bean.feature.TeamInfo;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeatureConverter {

    /**
     * Unboxes with a fallback, so a missing JSON Boolean never reaches auto-unboxing, which would
     * throw NullPointerException.
     */
    private static boolean booleanOrDefault(Boolean value, boolean defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Same for Integer: null becomes the given default, so a missing seat count becomes 0.
     */
    private static int intOrDefault(Integer value, int defaultValue) {
        return value == null ? defaultValue : value;
    }


    /**
     * Copies seven fields one to one with no defaults, so whatever the JSON bean holds, null
     * included, reaches the license setters.
     */
    @Nullable
    public static FeatureLicense toFeature(@Nullable BraravikFeatureJson feature) {
        if (feature == null) {
            return null;
        }

        return new FeatureLicense(feature.getCode())
                .setKind(feature.getKind())
                .setCapacity(feature.getCapacity())
                .setPurchasable(feature.isPurchasable())
                .setCandidate(feature.isCandidate())
                .setRenewAt(feature.getRenewedAt())
                .setTimeLeft(feature.getTimeLeft())
                ;
    }

    /**
     * Returns null, not an empty list, for a null wrapper or a missing or empty feature list; null
     * elements are skipped. Example: [a, null, b] gives two licenses, while [null] gives an empty
     * list rather than null.
     */
    public static List<FeatureLicense> toFeatures(@Nullable BraravikFeaturesJson featuresJson) {
        if (featuresJson == null) {
            return null;
        }
        List<BraravikFeatureJson> livedeskFeatures = featuresJson.getFeatures();
        if (livedeskFeatures == null || livedeskFeatures.size() == 0) {
            return null;
        }

        List<FeatureLicense> features = new ArrayList<>();
        for (BraravikFeatureJson feature : livedeskFeatures) {
            if (feature == null) {
                continue;
            }
            features.add(toFeature(feature));
        }
        return features;
    }

    /**
     * Returns null only for a null team; a team without a feature set still yields TeamInfo, with
     * a null feature set.
     */
    @Nullable
    public static TeamInfo toTeam(@Nullable BraravikTeamJson team) {
        if (team == null) {
            return null;
        }

        FeatureConfig featureConfig = null;

        BraravikFeatureSetJson fulFeatureSet = team.getFeatureSet();
        if (fulFeatureSet != null) {
            // Every Boolean flag defaults to false and sosSessions to 0, so downstream code cannot
            // tell an absent flag from an explicit false. Codec, profile, frame rate and audio
            // values go unchanged into capability objects, each frame rate with a second argument
            // of 30.
            featureConfig = new FeatureConfig()
                    .setAccessSchedule(booleanOrDefault(fulFeatureSet.getAccessSchedule(), false))
                    .setAudio(booleanOrDefault(fulFeatureSet.isEnableAudio(), false))
                    .setChat(booleanOrDefault(fulFeatureSet.isEnableChat(), false))
                    .setCustomizedTokenAccess(booleanOrDefault(fulFeatureSet.isCustomizedTokenAccess(), false))
                    .setOffSessionFile(booleanOrDefault(fulFeatureSet.isEnableOffSessionFile(), false))
                    .setFileTransfer(booleanOrDefault(fulFeatureSet.isEnableFileTransfer(), false))
                    .setTrueMultiMonitor(booleanOrDefault(fulFeatureSet.isEnableTrueMultiMonitor(), false))
                    .setMultiSession(booleanOrDefault(fulFeatureSet.isEnableMultiSession(), false))
                    .setRemotePrint(booleanOrDefault(fulFeatureSet.isEnableRemotePrint(), false))
                    .setRemoteReboot(booleanOrDefault(fulFeatureSet.isEnableRemoteReboot(), false))
                    .setShareScreen(booleanOrDefault(fulFeatureSet.isEnableShareScreen(), false))
                    .setSosCustomization(booleanOrDefault(fulFeatureSet.isEnableSosCustomization(), false))
                    .setSosMobileDevice(booleanOrDefault(fulFeatureSet.isEnableSosMobileDevice(), false))
                    .setSosMultiSession(booleanOrDefault(fulFeatureSet.isEnableSosMultiSession(), false))
                    .setSosTrueMultiMonitor(booleanOrDefault(fulFeatureSet.isEnableSosTrueMultiMonitor(), false))
                    .setSosReboot(booleanOrDefault(fulFeatureSet.isSosReboot(), false))
                    .setSosSessions(intOrDefault(fulFeatureSet.getSosSessions(), 0))
                    .setSosShareScreen(booleanOrDefault(fulFeatureSet.isEnableSosShareScreen(), false))
                    .setSosViewonly(booleanOrDefault(fulFeatureSet.getSosViewOnly(), false))
                    .setViewonly(booleanOrDefault(fulFeatureSet.getViewOnly(), false))
                    .setTerminalSession(booleanOrDefault(fulFeatureSet.isEnableTerminalSession(), false))
                    .setPerformanceArch(booleanOrDefault(fulFeatureSet.isEnablePerformanceArch(), false))
                    .setPerformanceH265(booleanOrDefault(fulFeatureSet.isEnablePerformanceH265(), false))
                    .setPerformanceProfile(booleanOrDefault(fulFeatureSet.isEnablePerformanceProfile(), false))
                    .setPerformanceRelay(booleanOrDefault(fulFeatureSet.isEnablePerformanceRelay(), false))
                    .setPerformanceFps(booleanOrDefault(fulFeatureSet.isEnablePerformanceFps(), false))
                    .setPerformanceIndicator(booleanOrDefault(fulFeatureSet.isEnablePerformanceIndicator(), false))
                    .setPerformanceStun(booleanOrDefault(fulFeatureSet.hasPerformanceStun(), false))
                    .setSosPerformanceStun(booleanOrDefault(fulFeatureSet.hasSosPerformanceStun(), false))
                    .setRemoteMic(booleanOrDefault(fulFeatureSet.isEnableRemoteMic(), false))
                    .setWakeOnLan(booleanOrDefault(fulFeatureSet.isEnableWakeOnLan(), false))
                    .setSessionNote(booleanOrDefault(fulFeatureSet.isEnableSessionNote(), false))
                    .setSosSessionNote(booleanOrDefault(fulFeatureSet.isEnableSosSessionNote(), false))
                    .setSessionRecording(booleanOrDefault(fulFeatureSet.isEnableSessionRecording(), false))
                    .setSosSessionRecording(booleanOrDefault(fulFeatureSet.isEnableSosSessionRecording(), false))
                    .setAnnotation(booleanOrDefault(fulFeatureSet.isEnableAnnotation(), false))
                    .setSosAnnotation(booleanOrDefault(fulFeatureSet.isEnableSosAnnotation(), false))
                    .setWatermark(booleanOrDefault(fulFeatureSet.isEnableWatermark(), false))
                    .setSosWatermark(booleanOrDefault(fulFeatureSet.isEnableSOSWatermark(), false))
                    .setSosAr(booleanOrDefault(fulFeatureSet.isEnableSOSAR(), false))
                    .setCommandPrompt(booleanOrDefault(fulFeatureSet.isEnableCommandPrompt(), false))
                    .setVoiceCall(booleanOrDefault(fulFeatureSet.getVoiceCall(), false))
                    .setSosVoiceCall(booleanOrDefault(fulFeatureSet.getSosVoiceCall(), false))
                    .setSosServiceDesk(booleanOrDefault(fulFeatureSet.isEnableSosServiceDesk(), false))

                    .setPrimaryLimit(new VideoCodecCapability(fulFeatureSet.getVideoCodec()))
                    .setSecondaryLimit(new VideoCodecCapability(fulFeatureSet.getSosVideoCodec()))
                    .setPrimaryRule(new VideoEncodeCapability(fulFeatureSet.getVideoProfile()))
                    .setSecondaryRule(new VideoEncodeCapability(fulFeatureSet.getSosVideoProfile()))
                    .setPrimaryQuota(new FpsCapability(fulFeatureSet.getConnFps(), 30))
                    .setSecondaryQuota(new FpsCapability(fulFeatureSet.getSosConnFps(), 30))
                    .setPrimaryPolicy(new AudioCapability(fulFeatureSet.getAudioQuality()))
                    .setSecondaryPolicy(new AudioCapability(fulFeatureSet.getSosAudioQuality()))
                    .setDeviceRedirect(booleanOrDefault(fulFeatureSet.isEnableDeviceRedirect(), false));
        }

        // Team id, member id and seats default to 0; every other field is copied as is, null
        // included.
        return new TeamInfo()
                .setTeamId(intOrDefault(team.getTeamId(), 0))
                .setTeamMemberId(intOrDefault(team.getTeamMemberId(), 0))
                .setCapacity(team.getCapacity())
                .setEnabledSeat(team.isEnabledSeat())
                .setTeamName(team.getTeamName())
                .setNonCommercial(team.isNonCommercial())
                .setOwnerEmail(team.getOwnerEmail())
                .setRole(team.getRole())
                .setSeats(intOrDefault(team.getSeats(), 0))
                .setTimeLeft(team.getTimeLeft())
                .setTeamType(team.getTeamType())
                .setFeatureSet(featureConfig)
                .setKind(team.getKind())
                .setSbaProTrialTimeLeft(team.getSbaProTrialTimeLeft())
                .setSrsPremiumTrialTimeLeft(team.getSrsPremiumTrialTimeLeft())
                .setPrivilege(team.getPrivilege())
                ;
    }

    /**
     * Builds entries in a fixed order, business, classroom, support, rmm, keyed by those literal
     * names; absent teams are left out. Example: only support and rmm present gives two entries in
     * that order. Unlike toFeatures, a non-null input with no teams gives an empty list, not null.
     */
    public static List<Map.Entry<String, TeamInfo>> toTeamEntries(@Nullable BraravikFeaturesJson teamsJson) {
        if (teamsJson == null) {
            return null;
        }

        List<Map.Entry<String, TeamInfo>> teams = new ArrayList<>();
        {
            BraravikTeamJson team = teamsJson.getBusinessTeam();
            if (team != null) {
                TeamInfo teamInfo = toTeam(team);
                if (teamInfo != null) {
                    teams.add(new AbstractMap.SimpleEntry<>("business_team", teamInfo));
                }
            }
        }
        {
            BraravikTeamJson team = teamsJson.getClassroomTeam();
            if (team != null) {
                TeamInfo teamInfo = toTeam(team);
                if (teamInfo != null) {
                    teams.add(new AbstractMap.SimpleEntry<>("classroom_team", teamInfo));
                }
            }
        }
        {
            BraravikTeamJson team = teamsJson.getSupportTeam();
            if (team != null) {
                TeamInfo teamInfo = toTeam(team);
                if (teamInfo != null) {
                    teams.add(new AbstractMap.SimpleEntry<>("support_team", teamInfo));
                }
            }
        }
        {
            BraravikTeamJson team = teamsJson.getRmmTeam();
            if (team != null) {
                TeamInfo teamInfo = toTeam(team);
                if (teamInfo != null) {
                    teams.add(new AbstractMap.SimpleEntry<>("rmm_team", teamInfo));
                }
            }
        }

        return teams;
    }

    /**
     * Walks features, integration, then vault, returning null at the first missing level; the plan
     * detail takes status, since, then the login, add, edit, delete and list credential URLs, in
     * that constructor order.
     */
    @Nullable
    public static FeatureDetailsHolder.PlanDetail toVault(@Nullable BraravikFeaturesJson features) {
        if (features == null) {
            return null;
        }

        BraravikIntegrationJson integration = features.getIntegration();
        if (integration == null) {
            return null;
        }

        BraravikIntegrationJson.GalsarioVault vault = integration.getVault();
        if (vault == null) {
            return null;
        }

        FeatureDetailsHolder.PlanDetail planDetail = new FeatureDetailsHolder.PlanDetail(
                vault.getStatus(),
                vault.getSince(),
                vault.getWebUrls().getLogin(),
                vault.getWebUrls().getAddCredential(),
                vault.getWebUrls().getEditCredential(),
                vault.getWebUrls().getDeleteCredential(),
                vault.getWebUrls().getListCredential()
        );
        return planDetail;
    }

}
