/*
 * Builds analytics tracking entries from a SessionInfoBuilder and turns raw session values into
 * report codes. Each create method fills a fresh entry through chained setters and passes numeric
 * context fields through small mapping helpers for platform, mode, connection type, error and
 * result codes. It then finishes with applyCommonFields, which stamps the session id and a team id
 * and type chosen by getTeamInfo from the shared FeatureViewModel. The session-based creators
 * reject a null context with NullPointerException. createDeviceEntry tolerates a null context, and
 * createMessageEntry and createBaseEntry take none. Every member is static, and the only stored
 * state is the logger.
 */
package com.galsario.remote.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.bean.feature.TeamInfo;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.service.message.Message2;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder.BuilderError;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.tracking.ConnectionEntry;
import com.galsario.remote.tracking.CopyPasteEntry;
import com.galsario.remote.tracking.FeatureEntry;
import com.galsario.remote.tracking.MessageEntry;
import com.galsario.remote.tracking.OptionEntry;
import com.galsario.remote.tracking.PerformanceEntry;
import com.galsario.remote.tracking.QualityEntry;
import com.galsario.remote.tracking.QuicEntry;
import com.galsario.remote.tracking.RedirectionUsbEntry;
import com.galsario.remote.tracking.SessionEntry;
import com.galsario.remote.tracking.SessionHeartbeatEntry;
import com.galsario.remote.tracking.SessionTrackingEntry;
import com.galsario.remote.tracking.SrsUpdateEntry;
import com.galsario.remote.utils.SystemInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingEntryFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Tracking");

    /**
     * Negative error codes in two groups. ERROR_300 through ERROR_304 are the values toErrorCode
     * returns.
     */
    public static final int ERROR_300 = -300;
    public static final int ERROR_301 = -301;
    public static final int ERROR_302 = -302;
    public static final int ERROR_303 = -303;
    public static final int ERROR_304 = -304;
    public static final int ERROR_305 = -305;

    public static final int ERROR_400 = -400;
    public static final int ERROR_401 = -401;
    public static final int ERROR_402 = -402;
    public static final int ERROR_403 = -403;

    /**
     * Source-retention marker annotations with no members. They are discarded at compile time and
     * exist only to mark declarations in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackingStateMarker {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackingTypeMarker {

    }

    /**
     * Maps the ABI string from SystemInfo to an architecture code by exact match: x86 gives 1,
     * x86_64 gives 2, arm gives 3 and arm64 gives 4. A null ABI or any other string, such as
     * armeabi-v7a, falls through to 0.
     */
    public static Integer getCpuArchCode() {
        String abi = SystemInfo.getAbi();
        if (abi != null) {
            switch (abi) {
                case "x86":
                    return 1;
                case "x86_64":
                    return 2;
                case "arm":
                    return 3;
                case "arm64":
                    return 4;
            }
        }
        return 0;
    }

    /**
     * Translates 1 to 0 and 2 to 1. Null, and every other value such as 3, yields null.
     */
    @Deprecated
    public static Integer mapLegacyCode(@Nullable Integer legacy) {
        if (legacy == null) {
            return null;
        }
        Integer result = null;
        switch (legacy) {
            case 1:
                result = 0;
                break;
            case 2:
                result = 1;
                break;
        }
        return result;
    }

    /**
     * Maps a raw network type to a platform code, defaulting to 0 for unlisted values. 0, 1, 6 and
     * 12 give 1; 2 and 13 give 2; 5, 10 and 11 give 3; 3 gives 4; 4 gives 6. For example, 12
     * returns 1 and 7 returns 0, while null passes through as null.
     */
    public static Integer mapNetworkType(@Nullable Integer networkType) {
        if (networkType == null) {
            return null;
        }
        Integer result = 0;
        switch (networkType) {
            case 0:
            case 1:
            case 6:
            case 12:
                result = 1;
                break;
            case 2:
            case 13:
                result = 2;
                break;
            case 3:
                result = 4;
                break;
            case 4:
                result = 6;
                break;
            case 5:
            case 10:
            case 11:
                result = 3;
                break;
        }
        return result;
    }

    /**
     * Null becomes an empty string, so the string fields set through this helper always receive a
     * non-null value.
     */
    public static String toStringOrEmpty(Object object) {
        return object == null ? "" : object.toString();
    }

    /**
     * Unlike the other mappers, 0 means no error and returns null. Values 1 to 4 map to ERROR_301
     * through ERROR_304. Any other value, such as 9 or -1, falls to ERROR_300.
     */
    public static Integer toErrorCode(@Nullable Integer mode) {
        if (mode == null) {
            return null;
        }
        Integer result;
        switch (mode) {
            case 0:
                result = null;
                break;
            case 1:
                result = ERROR_301;
                break;
            case 2:
                result = ERROR_302;
                break;
            case 3:
                result = ERROR_303;
                break;
            case 4:
                result = ERROR_304;
                break;
            default:
                result = ERROR_300;
        }
        return result;
    }

    /**
     * 2 becomes 1 and 3 becomes 2. Any other non-null value, including 0 and 1, becomes 0.
     */
    public static Integer mapModeCode(@Nullable Integer mode) {
        if (mode == null) {
            return null;
        }
        Integer result = 0;
        switch (mode) {
            case 2:
                result = 1;
                break;
            case 3:
                result = 2;
                break;
        }
        return result;
    }

    /**
     * The TLS flag is checked first, then the proxy flag, and both win over the preference: with
     * both set the result is 104. Only when neither is set does a null preference yield null.
     * Otherwise 2, 3, 4 and 5 map to 102, 103, 105 and 107, and anything else, for example 1, maps
     * to 101.
     */
    public static Integer mapConnectionType(@Nullable Integer buildPreference, boolean useTLS, boolean useProxy) {
        if (useTLS) {
            return 104;
        }
        if (useProxy) {
            return 106;
        }

        if (buildPreference == null) {
            return null;
        }
        Integer result = 101;
        switch (buildPreference) {
            case 2:
                result = 102;
                break;
            case 3:
                result = 103;
                break;
            case 4:
                result = 105;
                break;
            case 5:
                result = 107;
                break;
        }

        return result;
    }

    /**
     * Adds 100 only when the flag is exactly Boolean.TRUE and the code is non-null. A null or
     * false flag returns the code unchanged. Example: a team type of 2 with TRUE becomes 102, and
     * with null stays 2.
     */
    @Nullable
    private static Integer applyOffset(@Nullable Integer normalCode, Boolean offsetCode) {
        if (normalCode != null && Boolean.TRUE.equals(offsetCode)) {
            return normalCode + 100;
        }
        return normalCode;
    }

    /**
     * Picks one team from the feature set and returns its id paired with its type. The tri-state
     * flag chooses the search order, and only the true branch adds 100 to the type through
     * applyOffset. Returns null when the feature set is missing or when no team qualifies.
     */
    public static Pair<Integer, Integer> getTeamInfo(Boolean useTeamForSession) {
        final FeatureManager featureSet = FeatureViewModel.getInstance().getFeatureSet();
        if (featureSet == null) {
            return null;
        }

        final TeamInfo teamInfo;
        if (useTeamForSession == null) {
            // With no flag, business, support and rmm teams are tried in this order, and the first
            // one with an active seat wins.
            String[] ids = new String[]{"business_team", "support_team", "rmm_team"};
            TeamInfo respTeamInfo = null;
            for (String id : ids) {
                TeamInfo teamInfoByID = featureSet.getTeam(id);
                if (teamInfoByID != null && teamInfoByID.isSeatActive()) {
                    respTeamInfo = teamInfoByID;
                    break;
                }
            }
            teamInfo = respTeamInfo;
        } else if (useTeamForSession) {
            // With the flag set, the support team is taken if its seat is active.
            TeamInfo teamInfoByID = featureSet.getTeam("support_team");
            if (teamInfoByID != null && teamInfoByID.isSeatActive()) {
                teamInfo = teamInfoByID;
            } else {
                // The fallback to the business team checks hasAvailableSeats rather than
                // isSeatActive, so a business team with available seats can be chosen even without
                // an active seat of its own.
                TeamInfo businessTeam = featureSet.getTeam("business_team");
                if (businessTeam != null && businessTeam.hasAvailableSeats()) {
                    teamInfo = businessTeam;
                } else {
                    teamInfo = null;
                }

            }
        } else {
            // With the flag false, the support team is never considered. Business is tried before
            // rmm.
            String[] ids = new String[]{"business_team", "rmm_team"};
            TeamInfo respTeamInfo = null;
            for (String id : ids) {
                TeamInfo teamInfoByID = featureSet.getTeam(id);
                if (teamInfoByID != null && teamInfoByID.isSeatActive()) {
                    respTeamInfo = teamInfoByID;
                    break;
                }
            }
            teamInfo = respTeamInfo;
        }

        if (teamInfo == null) {
            return null;
        }

        return new Pair<>(teamInfo.getTeamId(), applyOffset(teamInfo.getTeamType(), useTeamForSession));
    }

    /**
     * Platform codes for a message, chosen by getPlatformCode from the message kind.
     */
    private static final int MESSAGE_SUPPORT_CODE = 1;
    private static final int MESSAGE_BUSINESS_CODE = 2;
    private static final int MESSAGE_RMM_CODE = 3;
    private static final int MESSAGE_SERVICE_CODE = 4;

    /**
     * Kind 4 gives 1, 5 gives 2, 6 gives 3 and 7 gives 4; any other kind leaves 0. getKind is
     * called on the message directly, so a null message is not handled here.
     */
    public static int getPlatformCode(Message2 message2) {
        int code = 0;
        switch (message2.getKind()) {
            case 5:
                code = MESSAGE_BUSINESS_CODE;
                break;
            case 6:
                code = MESSAGE_RMM_CODE;
                break;
            case 7:
                code = MESSAGE_SERVICE_CODE;
                break;
            case 4:
                code = MESSAGE_SUPPORT_CODE;
                break;
        }

        return code;
    }

    /**
     * Success always reports 200, whatever error is passed. On failure, a null BuilderError gives
     * null. Otherwise the error's own trackingCode is returned, and a warning is logged when that
     * code is null.
     */
    public static Integer getTrackingCode(boolean successful, @Nullable BuilderError builderError) {
        if (successful) return 200;
        if (builderError == null) return null;

        Integer result = builderError.trackingCode;
        if (result == null) {
            LOGGER.warn("tracking exception: can't get tracking code from {}", builderError);
        }
        return result;
    }

    /**
     * A null state gives null. Otherwise the termination reason is converted through
     * SessionEof.toStatusCode.
     */
    public static Integer getResultCode(@Nullable SessionEof state) {
        return state == null ? null : SessionEof.toStatusCode(state.reason);
    }

    /**
     * Fills the fields every entry shares, and does nothing for a null entry. With a context it
     * sets the session id and passes context.hasFailure() as the team-selection flag. Without one
     * it passes null, which searches all three teams. The team id and type are written, and
     * teamRequired set to true, only when getTeamInfo finds a team.
     */
    private static void applyCommonFields(SessionTrackingEntry entry, @Nullable SessionInfoBuilder context) {
        if (entry != null) {
            if (context != null) {
                entry.setSessionId(context.sessionId);
                Pair<Integer, Integer> teamInfo = getTeamInfo(context.hasFailure());
                if (teamInfo != null) {
                    entry.setTeamId(teamInfo.first).setTeamType(teamInfo.second).setTeamRequired(true);
                }
            } else {
                Pair<Integer, Integer> teamInfo = getTeamInfo(null);
                if (teamInfo != null) {
                    entry.setTeamId(teamInfo.first).setTeamType(teamInfo.second).setTeamRequired(true);
                }
            }
        }
    }

    /**
     * Types 1, 3 and 4 become 5, 6 and 7 when the context is null or its maxPing is null. With a
     * maxPing present, or for any other type, the type is returned unchanged. For example, type 3
     * with no context gives 6, and type 3 with a maxPing stays 3.
     */
    public static int adjustSessionType(int type, @Nullable SessionInfoBuilder context) {
        boolean conn = context != null && context.maxPing != null;
        switch (type) {
            case 1: {
                if (!conn) {
                    return 5;
                }
            }
            break;
            case 3: {
                if (!conn) {
                    return 6;
                }
            }
            break;
            case 4: {
                if (!conn) {
                    return 7;
                }
            }
        }
        return type;
    }

    /**
     * A null message still yields an entry, carrying the retrieval time and the team fields. Team
     * selection uses no session context, so no session id is set.
     */
    public static MessageEntry createMessageEntry(@Nullable Message2 message) {
        MessageEntry entry = new MessageEntry();
        if (message != null) {
            entry.setMessageId(message.getId())
                    .setMessageType(message.getCategory())
                    .setMessageKind(getPlatformCode(message))
                    .setPlatform(message.getPlacements().getValue());
        }
        // Epoch milliseconds divided by 1000 and narrowed to int give whole seconds.
        entry.setRetrievedTime((int) (System.currentTimeMillis() / 1000L));
        applyCommonFields(entry, null);
        return entry;
    }

    /**
     * Rejects a null context before any work. The raw context fields go through the mappers before
     * being stored: channel through mapNetworkType, sampleCount through mapModeCode and chunkSize
     * through normalizeCode. maxRetries with the secure and proxy flags go through
     * mapConnectionType, and the tlsEnabled flag with transportMode goes through getTrackingCode.
     */
    @NonNull
    public static ConnectionEntry createConnectionEntry(@Nullable SessionInfoBuilder context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("IllegalArgument in createConnEntry, context should not be null");
        }
        ConnectionEntry entry = new ConnectionEntry();

        Integer connectionType = context.build().getConnectionType();
        Integer networkType = mapNetworkType(context.channel);
        Integer codeMode = mapModeCode(context.sampleCount);
        Integer errorCode = normalizeCode(context.chunkSize);
        Integer buildPreference = mapConnectionType(context.maxRetries, context.secure, context.proxyEnabled);
        Integer connectionResult = getTrackingCode(context.tlsEnabled, context.transportMode);

        // Each of the three measurement groups reports its sum as a duration and its min and max
        // as strings; a null min or max becomes an empty string. The retry count is resetCount
        // minus one, never below 0: a resetCount of 3 reports 2, and 0 or 1 report 0.
        entry.setConnectionType(connectionType)
                .setStreamerPlatform(networkType)
                .setLocalNetworkFamily(codeMode)
                .setConnectionPhase(errorCode)
                .setStreamerType(buildPreference)
                .setConnectionResult(connectionResult)
                .setDuration1(context.sumBytes)
                .setTimeStart1(toStringOrEmpty(context.minBytes))
                .setTimeEnd1(toStringOrEmpty(context.maxBytes))
                .setDuration2(context.sumRtt)
                .setTimeStart2(toStringOrEmpty(context.minRtt))
                .setTimeEnd2(toStringOrEmpty(context.maxRtt))
                .setDuration3(context.sumPing)
                .setTimeStart3(toStringOrEmpty(context.minPing))
                .setTimeEnd3(toStringOrEmpty(context.maxPing))
                .setRelayFqdn(context.localAddress)
                .setRelayMesh(context.remoteAddress)
                .setStreamerIp(context.name)
                .setRetryCount(context.resetCount > 0 ? context.resetCount - 1 : 0)
                .setStreamerOs(context.path)
                .setStreamerUid(context.token)
                .setStreamerVersion(context.host)
                .setApiResultCode(context.sessionTag);
        applyCommonFields(entry, context);
        return entry;
    }

    /**
     * Maps a code onto a smaller set. 0 and 1 give 0, 2 gives 1, 5 and 7 give 2, and 3 and 6 give
     * 3. 4, any other value, and null all give null.
     */
    public static Integer normalizeCode(@Nullable Integer networkType) {
        if (networkType == null) {
            return null;
        }
        Integer result;
        switch (networkType) {
            case 0:
            case 1:
                result = 0;
                break;
            case 2:
                result = 1;
                break;
            case 3:
            case 6:
                result = 3;
                break;
            case 5:
            case 7:
                result = 2;
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * Produces an entry carrying only the shared team fields, chosen as when there is no session
     * context.
     */
    public static OptionEntry createBaseEntry() throws NullPointerException {
        final OptionEntry optionEntry = new OptionEntry();
        applyCommonFields(optionEntry, null);

        return optionEntry;
    }

    /**
     * Rejects a null context, then copies the streamer version, platform, uid and OS version
     * before the shared fields.
     */
    public static CopyPasteEntry createCopyPasteEntry(@Nullable SessionInfoBuilder context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("IllegalArgument in createCopyPasteEntry, context should not be null");
        }
        CopyPasteEntry entry = new CopyPasteEntry();
        Integer platCode = mapNetworkType(context.channel);
        entry.setStreamerVersion(context.host)
                .setStreamerPlatform(platCode)
                .setStreamerUid(context.token)
                .setStreamerOsVersion(context.path);
        applyCommonFields(entry, context);
        return entry;
    }

    /**
     * Rejects a null context. It shares its mappers with the connection entry and adds the
     * termination reason from context.origin through getResultCode, which stays null when origin
     * is null.
     */
    @NonNull
    public static SessionEntry createSessionEntry(@Nullable SessionInfoBuilder context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("IllegalArgument in createSessionEntry, context should not be null");
        }
        SessionEntry entry = new SessionEntry();
        Integer connectionType = context.build().getConnectionType();
        Integer networkType = mapNetworkType(context.channel);
        Integer codeMode = mapModeCode(context.sampleCount);
        Integer connectionBuildPreference = mapConnectionType(context.maxRetries, context.secure, context.proxyEnabled);
        Integer stateCode = getResultCode(context.origin);

        entry.setConnectionType(connectionType)
                .setStreamerPlatform(networkType)
                .setStreamerType(connectionBuildPreference)
                .setTerminateReason(stateCode)
                .setLocalNetworkFamily(codeMode)
                .setCrossFirewallCap(context.height)
                .setBenchmarkBandwidth(context.fps)
                .setBenchmarkRtt(context.errorCode)
                .setBenchmarkFps(context.cpuLoad)
                .setBenchmarkPing(context.retryCount)
                .setSessionDuration(context.bitrate)
                .setRetryCount(context.loopCount)
                .setRelayFqdn(context.localAddress)
                .setRelayMesh(context.remoteAddress)
                .setStreamerIp(context.name)
                .setStreamerOsVersion(context.path)
                .setStreamerUid(context.token)
                .setStreamerVersion(context.host);
        applyCommonFields(entry, context);
        return entry;
    }

    /**
     * Rejects a null context. The capture error rate comes from toErrorCode on targetBitrate, so 0
     * reports null and an unlisted value reports ERROR_300. Width and height are passed together
     * as the resolution.
     */
    public static PerformanceEntry createPerformanceEntry(@Nullable SessionInfoBuilder context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("IllegalArgument in createPerformanceEntry, context should not be null");
        }
        PerformanceEntry entry = new PerformanceEntry();
        Integer platCode = mapNetworkType(context.channel);
        Integer errorCode = toErrorCode(context.targetBitrate);
        Integer connCode = mapConnectionType(context.maxRetries, context.secure, context.proxyEnabled);
        Integer connectionType = context.build().getConnectionType();

        entry.setStreamerPlatform(platCode)
                .setStreamerType(connCode)
                .setStreamerIp(context.name)
                .setRelayFqdn(context.localAddress)
                .setRelayMesh(context.remoteAddress)
                .setSessionConnectionType(connectionType)
                .setCaptureErrorRate(errorCode)
                .setStreamerVersion(context.host)
                .setStreamerUid(context.token)
                .setStreamerOsVersion(context.path)
                .setBenchmarkBandwidth(context.fps)
                .setBenchmarkFps(context.cpuLoad)
                .setBenchmarkPing(context.retryCount)
                .setBenchmarkRtt(context.errorCode)
                .setDuration(context.bitrate)
                .setTmmEnabled(context.videoEnabled)
                .setFullScreen(context.clipboardEnabled)
                .setProxySupport(context.audioEnabled)
                .setResolution(context.width, context.height);

        applyCommonFields(entry, context);
        return entry;
    }

    /**
     * A null context is accepted here; the streamer fields are then simply left unset. The client
     * architecture code and the fixed redirect version 2.0 are written in every case. Team fields
     * are chosen without the context, so no session id is set.
     */
    public static RedirectionUsbEntry createDeviceEntry(@Nullable SessionInfoBuilder context) throws NullPointerException {
        final RedirectionUsbEntry entry = new RedirectionUsbEntry();
        if (context != null) {
            Integer platCode = mapNetworkType(context.channel);
            entry.setStreamerPlatform(platCode)
                    .setStreamerOsVersion(context.path)
                    .setStreamerUid(context.token)
                    .setStreamerVersion(context.host);
        }
        entry.setClientArch(getCpuArchCode()).setRedirectVersion(2.0f);
        applyCommonFields(entry, null);
        return entry;
    }

    /**
     * Rejects a null context, then copies platform, uid, version and OS version before the shared
     * fields.
     */
    public static FeatureEntry createSimpleEntry(@Nullable SessionInfoBuilder context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("IllegalArgument in createPerformanceEntry, context should not be null");
        }
        FeatureEntry entry = new FeatureEntry();
        Integer platCode = mapNetworkType(context.channel);

        entry.setStreamerPlatform(platCode)
                .setStreamerUid(context.token)
                .setStreamerVersion(context.host)
                .setStreamerOsVersion(context.path);

        applyCommonFields(entry, context);
        return entry;
    }

    /**
     * Rejects a null context. The QUIC version is fixed at 3.0, and the status and disconnect
     * codes are both read from context.origin.
     */
    public static QuicEntry createQuicEntry(@Nullable SessionInfoBuilder context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("IllegalArgument in createQuicEntry, context should not be null");
        }
        QuicEntry entry = new QuicEntry();
        // The connection type defaults to 300. It is replaced by the built connection type only
        // when connType is a QUIC type and the built value is non-null.
        Integer quicConnType = 300;
        if (Session.ConnectionType.isQuic(context.connType)) {
            Integer connect = context.build().getConnectionType();
            if (connect != null) {
                quicConnType = connect;
            }
        }
        Integer platCode = mapNetworkType(context.channel);
        Integer errorCode = getResultCode(context.origin);
        // Both this and errorCode stay null when origin is null.
        Long stateCode = context.origin != null ? context.origin.disconnectCode : null;
        entry.setStreamerPlatform(platCode)
                .setStreamerUid(context.token)
                .setStreamerVersion(context.host)
                .setStreamerIp(context.name)

                .setQuicVersion(3.0f)
                .setQuicConnectionType(quicConnType)
                .setTimeCost1(context.scale)
                .setRelayTimeCost(context.ttl)
                .setTimeCost2(context.codec)
                .setTimeCost3(context.port)
                .setTimeCost4(context.priority)
                .setTimeCost5(context.sampleRate)
                .setQuicRelayRegTime(context.bufferSize)
                .setQuicRelayBindTime(context.mtu)
                .setResource(context.localAddress)
                .setQuicIp(context.profileName)
                .setQuicErrorCode(context.fpsTarget)
                .setDataCount(stateCode);
        // a termination status of 400 overrides the reported QUIC error code
        if (errorCode != null && 400 == errorCode) {
            entry.setQuicErrorCode(-999);
        }
        applyCommonFields(entry, context);
        return entry;
    }

    /**
     * Rejects a null context. Writes the connection type, platform, relay addresses and streamer
     * identity, then the shared fields.
     */
    @NonNull
    public static SessionHeartbeatEntry createSessionHeartbeatEntry(@Nullable SessionInfoBuilder context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("IllegalArgument in createSessionHbEntry, context should not be null");
        }
        SessionHeartbeatEntry entry = new SessionHeartbeatEntry();
        Integer connectionType = context.build().getConnectionType();
        Integer networkType = mapNetworkType(context.channel);
        Integer codeMode = mapModeCode(context.sampleCount);
        Integer connectionBuildPreference = mapConnectionType(context.maxRetries, context.secure, context.proxyEnabled);
        Integer stateCode = getResultCode(context.origin);

        entry.setConnectionType(connectionType)
                .setStreamerPlatform(networkType)
                .setRelayFqdn(context.localAddress)
                .setRelayMesh(context.remoteAddress)
                .setStreamerIp(context.name)
                .setStreamerUid(context.token)
                .setStreamerVersion(context.host);
        applyCommonFields(entry, context);
        return entry;
    }

    /**
     * Rejects a null context. The ping field is filled from context.retryCount.
     */
    @NonNull
    public static QualityEntry createSessionQualityEntry(@Nullable SessionInfoBuilder context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("IllegalArgument in createSessionQualityEntry, context should not be null");
        }
        QualityEntry entry = new QualityEntry();
        Integer networkType = mapNetworkType(context.channel);
        Integer connectionType = context.build().getConnectionType();

        entry.setStreamerPlatform(networkType)
                .setPing(context.retryCount)
                .setStreamerIp(context.name)
                .setRelayFqdn(context.localAddress)
                .setRelayMesh(context.remoteAddress)
                .setConnectionType(connectionType)
                .setStreamerUid(context.token)
                .setStreamerVersion(context.host);
        applyCommonFields(entry, context);
        return entry;
    }

    /**
     * Rejects a null context. The streamer type goes through mapConnectionType, so the TLS and
     * proxy flags take precedence over maxRetries. Access type and transmit bytes are fixed at 1,
     * and a null start or end time becomes an empty string.
     */
    public static SrsUpdateEntry createUpdateSrsEntry(@Nullable SessionInfoBuilder context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("IllegalArgument in createUpdateSRSEntry, context should not be null");
        }
        Integer connCode = mapConnectionType(context.maxRetries, context.secure, context.proxyEnabled);
        SrsUpdateEntry entry = new SrsUpdateEntry()
                .setStreamerVersion(context.host)
                .setStreamerType(mapConnectionType(context.maxRetries, context.secure, context.proxyEnabled))
                .setStreamerName(context.user)
                .setAccessType(1)
                .setTransmitBytes(1)
                .setSessionUuid(context.token)
                .setStartTime(toStringOrEmpty(context.startTime))
                .setEndTime(toStringOrEmpty(context.endTime))
                .setErrorCode(context.timeoutMs);
        applyCommonFields(entry, context);
        return entry;
    }
}
