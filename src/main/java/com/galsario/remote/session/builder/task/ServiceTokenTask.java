/*
 * Obtains a service token for a target server and turns it into an ordered list of connection
 * candidates for the session builder. execute calls queryServiceToken, which chooses the token and
 * category, runs a ClientSessionsTask synchronously through a SyncTaskWaiter, and passes the
 * resulting state to handleQueryResult. handleQueryResult either maps that state to a builder
 * error or uses ServerCandidateBuilder to clone the source ServerBean once per address source and
 * then checks feature permissions. The candidates, token, watermark, session control and aggregate
 * permission stay on the task for the getters and for onPrepare, which copies the first candidate
 * into tracking info. run stops an in-flight query, and a category-3 query that fails with state
 * 30 re-runs execute once with the source UUID.
 */
package com.galsario.remote.session.builder.task;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.braravik.Platform;
import com.galsario.braravik.json.BraravikClientSessionsJson;
import com.galsario.braravik.json.BraravikCommandJson;
import com.galsario.braravik.json.BraravikNetworkInterfaceJson;
import com.galsario.braravik.json.BraravikRelayInfoJson;
import com.galsario.braravik.json.BraravikServerExtraInfoJson;
import com.galsario.braravik.json.BraravikServerJson;
import com.galsario.braravik.json.BraravikServiceTokenJson;
import com.galsario.braravik.json.BraravikSessionJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.ClientSessionsTask;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.SyncTaskWaiter;
import com.galsario.braravik.task.TaskResult;
import com.galsario.remote.SessionNotificationInfo;
import com.galsario.remote.RemotePreferences;
import com.galsario.remote.bean.ProxyInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.braravik.BraravikTaskListener;
import com.galsario.remote.service.ProxyServiceManager;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.builder.ConnectMode;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionTypeNames;
import com.galsario.remote.utils.HostAddressUtils;
import com.galsario.remote.utils.SessionCodes;
import com.galsario.remote.utils.StringUtils;

import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceTokenTask extends ConnectionTask {
    /**
     * Strategy for choosing a source UUID from a client sessions response; handleQueryResult uses
     * LatestSessionPicker when a query reports state 33.
     */
    public interface SessionPicker {
        /**
         * Picks a source UUID from the given client sessions.
         *
         * @return null if unable to pick one
         */
        @Nullable
        String pickSrcUuid(@Nullable List<BraravikClientSessionsJson> clientSessions);
    }

    /**
     * Finds the session with the latest start time across all groups and returns the source UUID
     * of the group that owns it.
     */
    public static class LatestSessionPicker implements SessionPicker {
        /**
         * Orders start-time strings as dates in the pattern shown. A string that fails to parse is
         * rethrown as IllegalArgumentException, which propagates out of pickLatestEntry and
         * pickSrcUuid.
         */
        private final Comparator<String> startTimeComparator = new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // A new format is built on each call, so compare never shares SimpleDateFormat
                // parse state, which that class does not synchronize, across calls or threads.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // Parsed values compare as Date instants, so an earlier left-hand string gives
                    // a negative result.
                    return format.parse(lhs).compareTo(format.parse(rhs));
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        };

        @Override
        @Nullable
        public String pickSrcUuid(@Nullable List<BraravikClientSessionsJson> clientSessions) {
            // A null or empty list gives a null entry. A non-null entry has a null key only when
            // every list element is null, which is why the key is checked as well.
            Map.Entry<BraravikClientSessionsJson, BraravikSessionJson> entry = pickLatestEntry(clientSessions);
            if (entry != null && entry.getKey() != null) {
                // When no group has any session, this is the source UUID of the first non-null
                // group, not of a group with a session.
                return entry.getKey().getSrcUuid();
            } else {
                return null;
            }
        }

        @VisibleForTesting
        public Map.Entry<BraravikClientSessionsJson, BraravikSessionJson> pickLatestEntry(@Nullable List<BraravikClientSessionsJson> clientSessions) {
            if (clientSessions == null || clientSessions.isEmpty()) {
                return null;
            }

            // The group starts as the first list element, which may be null or have no sessions.
            // It changes whenever a session is taken as the one held.
            BraravikClientSessionsJson latestGroup = null;
            BraravikSessionJson latestSession = null;
            for (BraravikClientSessionsJson clientGroup : clientSessions) {
                // Until a non-null element is seen, the fallback group keeps being replaced, so
                // leading null elements are passed over.
                if (latestGroup == null) {
                    latestGroup = clientGroup;
                }

                // Null groups and groups without sessions are skipped for the session search, but
                // one of them may already have been taken as the fallback group above.
                List<BraravikSessionJson> sessions = clientGroup != null ? clientGroup.getSessions() : null;
                if (sessions == null || sessions.isEmpty()) {
                    continue;
                }

                for (BraravikSessionJson session : sessions) {
                    // The first session seen is taken without a comparison; every later one must
                    // beat the held session through the comparator.
                    if (latestSession != null) {
                        // A session replaces the one held only when its start time compares
                        // strictly later than the held one. On equal times the first one seen is
                        // kept.
                        if (startTimeComparator.compare(latestSession.getStartTime(), session.getStartTime()) >= 0) {
                            continue;
                        }
                    }
                    latestGroup = clientGroup;
                    latestSession = session;
                }

            }

            // An entry is returned even when no session was found: its value is then null and its
            // key is the fallback group. Example: groups A with no sessions and B with sessions at
            // times t1 < t2 give (B, the t2 session); A alone gives (A, null).
            return new AbstractMap.SimpleEntry<>(latestGroup, latestSession);
        }

    }

    /**
     * Derives connection candidates from a service token. A base bean carries identity, permission
     * and token fields, and each address source adds a clone of it. withToken and withCommandRelay
     * must be called before buildCandidates for their values to be used.
     */
    public static class ServerCandidateBuilder {
        /**
         * Clones srcBean, clears its address, and copies server identity, permissions and OS from
         * the token. Returns null when cloning fails, and buildCandidates passes that null on.
         * serviceToken.getServer() must be non-null; buildCandidates checks this before calling.
         */
        private static ServerBean buildBaseBean(@NonNull ServerBean srcBean, @NonNull BraravikServiceTokenJson serviceToken) {
            ServerBean toBean;
            try {
                toBean = (ServerBean) srcBean.clone();
            } catch (CloneNotSupportedException e) {
                LOG.error("clone server bean error!", e);
                return null;
            }
            toBean.resetAddress();
            // Candidate type 0 marks the base bean. Clones from interface, LAN, relay and QUIC
            // entries set 1, 1, 2 and 3; the public-address clone keeps 0.
            toBean.setCandidateType(0);

            BraravikServerJson serverJson = serviceToken.getServer();

            toBean.setSrsType(serverJson.getSrsType());
            toBean.setName(serverJson.getName());
            toBean.setDevUuid(serverJson.getDevUUID());

            toBean.setCapability(serverJson.getCapability());
            toBean.setAccessPermission(serverJson.getAccessPermission());
            toBean.setSuperuser(serverJson.isSuperuser());
            toBean.setAggregatePermission(serviceToken.getAggregatePermission());
            toBean.setVersion(serverJson.getVersion());

            // A non-empty RDS UUID sets category 42 here. buildCandidates then overwrites the
            // category with resolveCategory's result, so from this step only the UUID remains on
            // the bean.
            if (!StringUtils.isEmpty(serverJson.getRdsUuid())) {
                toBean.setRdsUuid(serverJson.getRdsUuid());
                toBean.setCategory(42);
            }
            BraravikServerExtraInfoJson extraInfoJson = serverJson.getExtraInfo();
            if (extraInfoJson != null) {
                // When SessionCodes.isCode9 accepts the token category and the extra info carries
                // a separate force-auth value for that case, that value replaces the generic one
                // and the bean is flagged through setRmmAuth. Otherwise the generic value is
                // applied if present.
                boolean isRmm = SessionCodes.isCode9(serviceToken.getCategory());
                Integer forceAuth = extraInfoJson.getForceAuth();
                if (isRmm && extraInfoJson.getForceAuthRmm() != null) {
                    forceAuth = extraInfoJson.getForceAuthRmm();
                    toBean.setRmmAuth(true);
                }
                if (forceAuth != null) {
                    toBean.setForceAuth(forceAuth);
                }

                if (extraInfoJson.getCapability() != null) {
                    toBean.setExtraCapability(extraInfoJson.getCapability());
                }
                toBean.setOsType(extraInfoJson.getOs());
                if (extraInfoJson.getDomain() != null) {
                    toBean.setDomain(extraInfoJson.getDomain());
                }

                toBean.setSrsState(extraInfoJson.getSrsState());

            } else {
                // Without extra info, any non-null server capability gives extra capability 1, and
                // the OS is mapped from the legacy OS id through Platform.fromLegacyId.
                if (serverJson.getCapability() != null) {
                    toBean.setExtraCapability(1L);
                }
                Platform platform = Platform.fromLegacyId(serverJson.getOs());
                toBean.setOsType(platform.platformId);
            }
            // The mac server type field and the server type both mirror whichever OS type either
            // branch chose.
            toBean.macServerType = toBean.getOsType();
            // the session's screens read the computer's OS as its server type
            toBean.setServerType(toBean.getOsType());

            return toBean;
        }

        /**
         * Only requested categories 0, 4, 33, 34 and 35 are remapped; all others pass through
         * unchanged. With token category 4 the result is 3 only when both share token and spid are
         * non-empty, and 4 otherwise. With token category 3 the result is 3, and any other token
         * category keeps the requested value. Example: requested 33, token category 4 and an empty
         * spid give 4.
         */
        @VisibleForTesting
        public static int resolveCategory(int category, @NonNull BraravikServiceTokenJson serviceToken) {
            int serviceCategory = serviceToken.getCategory();
            switch (category) {
                case 0:
                case 4:
                case 33:
                case 34:
                case 35:
                    if (4 == serviceCategory) {
                        if (StringUtils.isEmpty(serviceToken.getServer().getShareToken())
                                || StringUtils.isEmpty(serviceToken.getServer().getSpid())) {
                            category = 4;
                        } else {
                            category = 3;
                        }
                    } else if (3 == serviceCategory) {
                        category = 3;
                    }
                    break;
            }
            return category;
        }

        /**
         * Writes credential, token and spid according to the resolved category; category 4 leaves
         * the cloned values untouched. Example: category 32 with an empty spid uses the token from
         * withToken as the spid, and sets the endpoint token only when the token's own category is
         * not 4.
         */
        private static void applyTokenFields(@NonNull ServerBean bean, int category, @NonNull BraravikServiceTokenJson serviceToken, String token) {
            if (4 == category) {
                return;
            }

            // The credential is copied before the switch, so every category except 4 receives it
            // when it is non-empty.
            if (serviceToken.getInfo() != null) {
                String encType = serviceToken.getInfo().getCredential();
                if (!StringUtils.isEmpty(encType)) {
                    bean.setCredential(encType);
                }
            }
            String spid = serviceToken.getServer().getSpid();
            String shareToken = serviceToken.getServer().getShareToken();
            int serverCategory = serviceToken.getCategory();
            String endpointToken = serviceToken.getToken();
            // The info host name is used as the spid only in the default branch.
            String name = serviceToken.getInfo() != null ? serviceToken.getInfo().getHostName() : null;
            switch (category) {
                case 3:
                    if (!StringUtils.isEmpty(shareToken)) {
                        bean.setToken(shareToken);
                    }
                    if (!StringUtils.isEmpty(spid)) {
                        bean.setSpid(spid);
                    }
                    break;
                case 32:
                    if (4 != serverCategory) {
                        bean.setToken(endpointToken);
                    }
                    if (!StringUtils.isEmpty(spid)) {
                        bean.setSpid(spid);
                    } else {
                        bean.setSpid(token);
                    }
                    break;
                case 8:
                case 9:
                case 10:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 37:
                case 38:
                case 40:
                case 43:
                    if (4 != serverCategory) {
                        bean.setToken(endpointToken);
                    }
                    break;
                // Unlisted categories, including values that resolveCategory passed through, take
                // the share token and use the host name as the spid when each is present.
                default:
                    if (!StringUtils.isEmpty(shareToken)) {
                        bean.setToken(shareToken);
                    }
                    if (!StringUtils.isEmpty(name)) {
                        bean.setSpid(name);
                    }
                    break;
            }
        }

        /**
         * Set through withCommandRelay. When true and the token has no enforced relay, the relay
         * candidate's host and port come from commandRelayUrl; a null URL there throws inside the
         * outer try, which logs the error and returns the candidates built up to that point.
         */
        private boolean commandRelay;
        private URL commandRelayUrl;
        /**
         * Set by withToken. Category 32 uses it as the spid when the token carries none.
         */
        private String token;

        public ServerCandidateBuilder() {
        }

        /**
         * @return null when the service token or its server is missing, or when the base bean cannot be cloned
         */
        @Nullable
        @VisibleForTesting
        public List<ServerBean> buildCandidates(@Nullable BraravikServiceTokenJson serviceToken,
                                                @NonNull ServerBean srcBean,
                                                int category) {
            // Returns null rather than an empty list for a missing token, a missing server or a
            // failed base clone. handleQueryResult treats null and empty the same way.
            if (serviceToken == null || serviceToken.getServer() == null) {
                return null;
            }
            BraravikServerJson serverJson = serviceToken.getServer();
            ServerBean baseBean = buildBaseBean(srcBean, serviceToken);
            if (baseBean == null) {
                return null;
            }
            // The resolved category replaces the requested one on the base bean and drives
            // applyTokenFields, so every clone below shares it.
            category = resolveCategory(category, serviceToken);
            baseBean.setCategory(category);

            applyTokenFields(baseBean, category, serviceToken, token);

            // Candidates are keyed by ServerBean.hashCode in insertion order. A clone whose hash
            // equals an earlier one replaces that value in its original slot, so duplicates
            // collapse. The first entry is the one that handleQueryResult and onPrepare read.
            Map<Integer, ServerBean> map = new LinkedHashMap<>();
            try {
                // IP entries
                List<BraravikNetworkInterfaceJson> niList = serverJson.getNetworkInterfaces();
                if (niList != null && niList.size() > 0) {
                    for (BraravikNetworkInterfaceJson ni : niList) {
                        String macIP;
                        try {
                            macIP = ni.getIpAddr();
                            // Drops an IPv6 zone suffix: an address ending in %wlan0 keeps only
                            // the part before the percent sign.
                            if (macIP != null && macIP.contains("%")) {                                     // To deal with ipv6 zone id
                                macIP = macIP.split("%")[0];
                            }
                        } catch (IllegalArgumentException e) {
                            macIP = null;
                            LOG.warn("setMacIP:{} exception:\n", ni.getIpAddr(), e);
                        }
                        if (StringUtils.isEmpty(macIP)) {
                            continue;
                        }

                        // A CloneNotSupportedException here reaches the outer catch, which logs it
                        // and stops adding candidates while keeping those already in the map.
                        ServerBean clone = (ServerBean) baseBean.clone();
                        clone.setMacIp(macIP);
                        clone.setPort(ni.getPort());
                        clone.setKey(ni.getKey());
                        clone.setKind(ni.getKind());
                        clone.setCandidateType(1);
                        map.put(clone.hashCode(), clone);
                    }
                }
                // Relay interfaces
                BraravikRelayInfoJson.BraravikRelayJson relayJson = serverJson.getRelayInterface();
                BraravikServiceTokenJson.RelayControl relayControl = serviceToken.getRelayControl();
                // A relay candidate is made only when the relay interface has an FQDN or an IP,
                // even when its final host comes from the enforced relay or the command relay URL.
                if (relayJson != null && (!StringUtils.isEmpty(relayJson.getFqdn()) || !StringUtils.isEmpty(relayJson.getIpAddr()))) {
                    ServerBean clone = (ServerBean) baseBean.clone();

                    String relayIpAddr;
                    String fqdn;
                    int port;
                    // Host sources in order of precedence: the enforced relay URI from relay
                    // control, then the command relay URL, then the relay interface itself.
                    // Example: an enforced URI without a port gets port 443, and a command URL
                    // without a port gets its scheme's default port.
                    if (relayControl != null && !StringUtils.isEmpty(relayControl.enforceSRCRelay)) {
                        URI uri = new URI(relayControl.enforceSRCRelay);
                        relayIpAddr = uri.getHost();
                        fqdn = uri.getHost();
                        port = -1 == uri.getPort() ? 443 : uri.getPort();
                        clone.setEnforceRelay(relayControl.enforceSRCRelay);
                    } else if (commandRelay) {
                        URL relayUrl = commandRelayUrl;
                        LOG.trace("commandRelay URL:{}", relayUrl);
                        relayIpAddr = relayUrl.getHost();
                        fqdn = relayUrl.getHost();
                        port = -1 == relayUrl.getPort() ? relayUrl.getDefaultPort() : relayUrl.getPort();
                    } else {
                        relayIpAddr = relayJson.getIpAddr();
                        fqdn = relayJson.getFqdn();
                        port = relayJson.getPort();
                    }

                    // A failure to set the IP is logged, and the relay candidate is still added
                    // with its FQDN and port.
                    try {
                        clone.setMacIp(relayIpAddr);
                    } catch (Exception e) {
                        LOG.warn("set Relay MacIP:{} exception:\n", relayJson.getIpAddr(), e);
                    }
                    clone.setFqdn(fqdn);
                    clone.setPort(port);
                    // The key always comes from the relay interface, whichever source supplied the
                    // host.
                    clone.setKey(relayJson.getRelayKeySrc());
                    clone.setKind(ConnectMode.RELAY.name());
                    clone.setCandidateType(2);
                    map.put(clone.hashCode(), clone);
                }
                BraravikServerJson.BraravikQuicInterface quicJson = serverJson.getQuicInterface();
                // resetAddress is called on the QUIC clone, which then takes only the QUIC FQDN
                // (if non-empty) and the port. Its kind is RELAY, like the relay candidate, and
                // candidate type 3 tells the two apart.
                if (quicJson != null) {
                    ServerBean clone = (ServerBean) baseBean.clone();
                    clone.resetAddress();

                    if (!StringUtils.isEmpty(quicJson.getFqdn())) {
                        clone.setFqdn(quicJson.getFqdn());
                    }

                    clone.setPort(quicJson.getPort());
                    clone.setKind(ConnectMode.RELAY.name());
                    clone.setCandidateType(3);
                    map.put(clone.hashCode(), clone);
                }
                // Public addr, port
                if (!StringUtils.isEmpty(serverJson.getPubIp()) && serverJson.getPubPort() > 0) {
                    ServerBean clone = (ServerBean) baseBean.clone();
                    try {
                        clone.setMacIp(serverJson.getPubIp());
                    } catch (IllegalArgumentException e) {
                        LOG.warn("set Public MacIP:{} exception:\n", serverJson.getPubIp(), e);
                    }
                    clone.setPort(serverJson.getPubPort());
                    map.put(clone.hashCode(), clone);
                }

                // LAN addr, port
                if (srcBean != null && srcBean.getCandidateType() == 1 && (!StringUtils.isEmpty(srcBean.getFqdn()) || !StringUtils.isEmpty(srcBean.getMacIp()))) {
                    ServerBean clone = (ServerBean) baseBean.clone();
                    try {
                        clone.setMacIp(srcBean.getMacIp());
                    } catch (IllegalArgumentException ignored) {
                    }
                    clone.setFqdn(srcBean.getFqdn());
                    clone.setPort(srcBean.getPort());
                    clone.setMacAddress(srcBean.getMacAddress());
                    clone.setKind(srcBean.getKind());
                    clone.setLanInfo(srcBean.getLanInfo());
                    clone.setCandidateType(1);
                    map.put(clone.hashCode(), clone);
                }

                // When no address source produced a candidate, the base bean itself becomes the
                // only candidate.
                if (map.isEmpty()) {
                    map.put(baseBean.hashCode(), baseBean);
                }
            } catch (Exception e) {
                LOG.error("create candidate error", e);
            }


            // Values are copied in insertion order. An exception above yields whatever was added
            // before it, which can be an empty list.
            return new ArrayList<>(map.values());
        }

        /**
         * Returns this for chaining. Only category 32 in applyTokenFields reads the token.
         */
        public ServerCandidateBuilder withToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * Returns this for chaining. The URL is read only when the flag is true and the token sets
         * no enforced relay.
         */
        public ServerCandidateBuilder withCommandRelay(boolean commandRelay, URL commandRelayUrl) {
            this.commandRelay = commandRelay;
            this.commandRelayUrl = commandRelayUrl;
            return this;
        }
    }


    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    private boolean forceMode;

    /**
     * The requested query category, set by setCategory and 4 by default. A retry overrides it only
     * in a local copy inside queryServiceToken.
     */
    private int category;
    /**
     * Tracks the one-time UUID retry: NONE, then NEED after a category-3 query fails with state
     * 30, then DONE once the retry query has been set up. Only a cancel returns it to NONE.
     */
    private enum RetryStatus {
        RETRY_NONE,
        RETRY_UUID_NEED,
        RETRY_UUID_DONE
    }

    private RetryStatus retryStatus;

    /**
     * Set when a query response carries a gateway relay command. It is reset before each new query
     * and passed to the builder as the command relay flag.
     */
    private boolean gatewayRelay;

    /**
     * The token from the latest state-2 query. onPrepare reads its public IP, and getServiceToken
     * returns it.
     */
    private BraravikServiceTokenJson serviceToken;
    /**
     * These three fields are copied from the query's token after every query that was not
     * cancelled, whatever its state, so they can also hold values from a failed query.
     */
    private BraravikServiceTokenJson.WaterMark serviceWaterMark;

    private BraravikServiceTokenJson.SessionControl serviceSessionControl;
    private String aggregatePermission;

    /**
     * Starts with category 4, no retry pending and no gateway relay.
     */
    public ServiceTokenTask(TaskListener listener) {
        super(listener);

        this.category = 4;
        this.retryStatus = RetryStatus.RETRY_NONE;
        this.gatewayRelay = false;
    }

    /**
     * Maps the query's state code to an outcome. State 2 builds candidates, checks permissions,
     * and returns true only when both succeed. Every other state reports a builder error (state 1
     * only logs) and returns false. category is the value actually sent, which after a retry
     * differs from the field.
     */
    private boolean handleQueryResult(ConnectContext context, ServerBean srcServer, RequestTask task, int category, int state) {
        // Runs first, so the candidate build for state 2 sees a gateway relay flag raised by this
        // response.
        updateGatewayRelay(task.getLastResponse());

        boolean result = false;
        // Every reported error carries this summary, which is empty when the task has no state.
        String summary = task.getState() == null ? ""
                : task.getState().summarize();
        switch (state) {
            case 2: {
                SessionConnectOption.SessionConnectOptionBuilder connectOptionBuilder = context.getConnectOption().toBuilderWithoutCopy();

                // The cast relies on queryServiceToken always passing its ClientSessionsTask.
                serviceToken = ((ClientSessionsTask)task).getToken();
                if (serviceToken == null || serviceToken.getServer() == null) {
                    context.reportError(SessionBuilder.BuilderError.ERROR_BRARAVIK_UNKNOWN, summary);
                    return false;
                }
                context.getSessionInfo().setPath(serviceToken.getServer().getOsVersion());

                connectOptionBuilder.setGatewayRelay(gatewayRelay);
                // Notification
                SessionNotificationInfo info = SessionNotificationInfo.fromNotification(
                        serviceToken.getSessionNotification());
                // Notification flags go into the connect option; the trial flag and the source
                // public IP go to the client info only when client info exists.
                if (info != null) {
                    connectOptionBuilder.setSessionNotification(info.toFlagString());
                    if (context.getClientInfo() != null) {
                        context.getClientInfo()
                                .setTrial(info.isTrialTeam())
                                .setPubIp(info.getSrcPubIp());
                    }
                }
                String name = "";
                if (serviceToken.getInfo() != null) {
                    name = serviceToken.getInfo().getName();
                }
                LOG.trace("service token category:{}, name:{}", serviceToken.getCategory(), name);

                // The command relay URL and the auth token come from the current server settings.
                // The returned list, or null, replaces candidates even when the checks below fail.
                List<ServerBean> candidates = new ServerCandidateBuilder()
                        .withCommandRelay(gatewayRelay, context.getServerSettings().get().getServerUrl())
                        .withToken(context.getServerSettings().get().getAuthToken())
                        .buildCandidates(serviceToken, srcServer, category);
                this.candidates = candidates;

                if (candidates != null && candidates.size() > 0) {
                    RemotePreferences localPref = context.getSessionStatus();
                    for (ServerBean candidate : candidates) {
                        LOG.trace("candidate:{}", candidate.toDebugString());

                        // Each candidate with a WebSocket URI gets proxy info: the proxy is
                        // started from preference 31, and if a proxy builder is available, a
                        // secure config carrying the URI in a header is attached.
                        if (candidate.getWebSocketUri() != null) {
                            ProxyServiceManager.startProxy((ProxyInfo) localPref.get(31));
                            ProxyInfo.ProxyInfoBuilder proxyInfoBuilder = ProxyServiceManager.getProxyInfo();
                            if (proxyInfoBuilder != null) {
                                candidate.setProxyInfo(proxyInfoBuilder
                                        .withSecure(true)
                                        .addHeader("X-SP-WebSocketURI", candidate.getWebSocketUri()).build());
                            }
                        }
                    }
                    // The first candidate is the target for every check below. When any network
                    // interface yielded an address, this is the first interface candidate.
                    ServerBean dstSrv = candidates.get(0);

                    LOG.debug("query category:{}", srcServer.getCategory());
                    LOG.debug("target category:{}", dstSrv.getCategory());
                    LOG.debug("service category:{}", serviceToken.getCategory());

                    SessionConfig authBean = context.getAuthBean();
                    connectOptionBuilder.setRmmAuth(dstSrv.isRmmAuth());
                    // QUIC is turned off only when the target lacks capability 95; otherwise the
                    // option keeps its current value.
                    if (!dstSrv.hasCapability(95)) {
                        connectOptionBuilder.setHasQuic(false);
                    }

                    {
                        authBean.setVideoEnabled(true);
                        authBean.setQuicSupported(serviceToken.hasMeshRelay());
                        // USB redirect is enabled only when preference 35 is TRUE, the session is
                        // not multi-monitor, the feature set has all-team permission 53 and the
                        // target has USB permission. Any other combination disables it.
                        if (Boolean.TRUE.equals(localPref.get(35))) {
                            if (authBean.multiMonitor) {
                                connectOptionBuilder.setUsbRedirect(false);
                            } else {
                                FeatureManager featureSet = FeatureViewModel.getInstance().getFeatureSet();
                                boolean hasUsbPermission = dstSrv.hasUsbPermission();

                                connectOptionBuilder.setUsbRedirect(featureSet.hasAllTeamPermission(53) && hasUsbPermission);
                            }
                        } else {
                            connectOptionBuilder.setUsbRedirect(false);
                        }
                    }
                    // A permission failure reports an error even though candidates have already
                    // been stored.
                    SessionBuilder.BuilderError permissionError = checkFeaturePermission(context, dstSrv, authBean);
                    if (permissionError != null) {
                        context.reportError(permissionError, summary);
                        return false;
                    } else {
                        result = true;
                        // break leaves the switch with result true; every other path returns
                        // directly.
                        break;
                    }
                } else {
                    context.reportError(SessionBuilder.BuilderError.ERROR_BRARAVIK_UNKNOWN, summary);
                    return false;
                }
            }
            case 1:
                LOG.info("query token task canceled.");
                return false;
            case 33:
                if (task instanceof ClientSessionsTask) {
                    ClientSessionsTask clientSessionsTask = (ClientSessionsTask) task;
                    List<BraravikClientSessionsJson> jsonList = clientSessionsTask.getClientSessions();
                    if (jsonList != null) {
                        // For a busy concurrent session, the latest session's source UUID,
                        // possibly null, is stored as the context tag before the error is
                        // reported.
                        context.setTag(new LatestSessionPicker().pickSrcUuid(jsonList));
                    }
                }
                context.reportError(SessionBuilder.BuilderError.ERROR_BRARAVIK_CONCURRENT_SESSION_BUSY, summary);
                return false;
            case 3:
                context.reportError(SessionBuilder.BuilderError.ERROR_BRARAVIK_NOT_ALLOWED, summary);
                return false;
            case 7:
                context.reportError(SessionBuilder.BuilderError.ERROR_BRARAVIK_TIMEOUT, summary);
                return false;
            case 14:
                context.reportError(SessionBuilder.BuilderError.ERROR_BRARAVIK_NEED_REFRESH, summary);
                return false;
            case 31:
                context.reportError(SessionBuilder.BuilderError.ERROR_BRARAVIK_FORBIDDEN_TOKEN, summary);
                return false;
            case 6:
                context.reportError(SessionBuilder.BuilderError.ERROR_PROXY_NEED_AUTH, summary);
                return false;
            case 30:
                // State 30 on a category-3 query sets up one UUID retry: only the first such
                // failure moves the status from NONE to NEED. The error is reported either way,
                // and queryServiceToken then sees NEED and runs execute again.
                if (category == 3) {
                    if (retryStatus == RetryStatus.RETRY_NONE) {
                        setRetryStatus(RetryStatus.RETRY_UUID_NEED);
                    }
                    context.reportError(SessionBuilder.BuilderError.ERROR_BRARAVIK_FORBIDDEN_TOKEN, summary);
                    return false;
                }
                context.reportError(SessionBuilder.BuilderError.ERROR_BRARAVIK_INVALID_TOKEN, summary);
                return false;
            case 32:
                // The source server's support-session flag decides which no-access error is
                // reported.
                final boolean hasSupport = srcServer.isSupportSession();
                context.reportError(hasSupport
                                ? SessionBuilder.BuilderError.ERROR_FEAT_NO_ACCESS_PERMISSION_SUPPORT_SESSION
                                : SessionBuilder.BuilderError.ERROR_FEAT_NO_ACCESS_PERMISSION_AR,
                        summary);
                return false;
            default:
                context.reportError(SessionBuilder.BuilderError.ERROR_BRARAVIK_UNKNOWN, summary);
                return false;
        }
        return result;
    }

    private void setRetryStatus(RetryStatus status) {
        LOG.info("set ConnStateShareToken retry --> <{}>", status);
        retryStatus = status;
    }

    @SuppressLint("SwitchIntDef")
    @VisibleForTesting
    public static SessionBuilder.BuilderError checkFeaturePermission(ConnectContext context, ServerBean srcServer, SessionConfig sessionConfig) {
        switch (sessionConfig.quality) {
            case 0:
                // Secure mode
                if (srcServer.isSecureMode()) {
                    FeatureManager featureSet = FeatureViewModel.getInstance().getFeatureSet();
                    if (!featureSet.hasSupportPermission(38)) {
                        return SessionBuilder.BuilderError.ERROR_FEAT_NO_ACCESS_PERMISSION_AR;
                    }
                }
                break;
            case 2:
                if (!srcServer.hasChatPermission()) {
                    return SessionBuilder.BuilderError.ERROR_FEAT_NO_ACCESS_PERMISSION_CHAT;
                }
                break;
            case 3:
                if (!srcServer.hasFileTransferPermission()) {
                    return SessionBuilder.BuilderError.ERROR_FEAT_NO_ACCESS_PERMISSION_FILETRANSFER;
                }
                break;
        }
        return null;
    }

    /**
     * gatewayRelay is sticky: once a response signals it, later responses without the command
     * cannot clear it. Only queryServiceToken resets it, before each new query.
     */
    private void updateGatewayRelay(BraravikResponse response) {
        BraravikCommandJson commandJson = null;
        if (response != null) {
            commandJson = response.getCommands();
        }
        gatewayRelay = gatewayRelay || (commandJson != null && commandJson.isGatewayRelay());
    }

    /**
     * Runs one query synchronously after doStart. On a pending UUID retry it calls execute again,
     * so the outer run ends without doStop and the nested run stops the task. The UUID is sent for
     * category 4 and on a retry; otherwise the server token is sent.
     */
    private void queryServiceToken(@NonNull ConnectContext context, @NonNull ServerBean srcServer) {
        final Logger LOG = ServiceTokenTask.LOG;
        LOG.trace("+");

        doStart(context);

        boolean complete = false;
        String type = SessionTypeNames.toTypeName(context.getAuthBean().quality);

        // The retry switches the category of this query only, not the task's setting
        int category = this.category;
        final String token;
        switch (retryStatus) {
            case RETRY_NONE:
                // Example: with the default category 4 the server UUID is sent; with category 3
                // the server token is sent.
                token = (4 == category) ? srcServer.getUuid() : srcServer.getToken();
                break;
            case RETRY_UUID_NEED:
                token = srcServer.getUuid();
                // Marked DONE before the query runs, so a second state-30 failure leaves the
                // status at DONE and triggers no further retry.
                setRetryStatus(RetryStatus.RETRY_UUID_DONE);
                category = 4;
                break;
            // Only RETRY_UUID_DONE reaches this branch. The token stays null, so no query runs and
            // the task stops as failed.
            default:
                token = null;
                LOG.warn("ConnStateShareToken Invalid RETRY_STATUS:{}", retryStatus);
                context.reportError(SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_EXCEPTION, null);
                break;
        }

        if (token != null) {
            ClientSessionsTask.Builder clientSessionsTaskBuilder = new ClientSessionsTask.Builder(context.getServerSettings().get(), token)
                    .setCategory(category)
                    .setSessionId(type);
            // Categories 34 and 35 also send the source UUID as the client name; category 42 sends
            // the client id when one is set.
            if (category == 34 || category == 35) {
                clientSessionsTaskBuilder.setClientName(srcServer.getUuid());
            }
            if (category == 42 && srcServer.getClientId() != null) {
                clientSessionsTaskBuilder.setClientId(String.valueOf(srcServer.getClientId()));
            }
            ClientSessionsTask queryTask = clientSessionsTaskBuilder.getTask();

            gatewayRelay = false;
            boolean canceled = false;
            // The waiter is created and started under the task's lock, which run also holds while
            // stopping queryTask. A thread that is already interrupted skips the query and is
            // treated as cancelled.
            synchronized (this) {
                if (Thread.currentThread().isInterrupted()) {
                    LOG.error("ConnStateShareToken had already interrupted");
                    canceled = true;
                } else {
                    this.queryTask = new SyncTaskWaiter(queryTask);
                    this.queryTask.setListener(new BraravikTaskListener());
                    this.queryTask.start();
                }
            }

            int result = 0;
            if (this.queryTask != null) {
                try {
                    // await blocks until the query ends. An interrupt restores the thread's
                    // interrupt flag and marks the run as cancelled.
                    result = this.queryTask.await();
                } catch (InterruptedException e) {
                    LOG.error("ConnStateShareToken doQueryServiceToken InterruptedException:\n", e);
                    Thread.currentThread().interrupt();
                    canceled = true;
                    result = 0;
                }
            }
            if (!canceled) {
                // Without this., queryTask is the local ClientSessionsTask, not the SyncTaskWaiter
                // field of the same name.
                complete = handleQueryResult(context, srcServer, queryTask, category, result);

                BraravikServiceTokenJson serviceToken = queryTask.getToken();
                if (serviceToken != null) {
                    serviceSessionControl = serviceToken.getSessionControl();
                    serviceWaterMark = serviceToken.getWaterMark();
                    aggregatePermission = serviceToken.getAggregatePermission();
                }
            } else {
                // On a cancel, run stops any started waiter, the retry status returns to NONE, and
                // a cancel error is reported, which onConnectError does not track.
                run();
                setRetryStatus(RetryStatus.RETRY_NONE);
                context.reportError(SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_CANCEL, null);
            }
        }
        // A NEED status here means handleQueryResult has just asked for the UUID retry: the task
        // is marked idle and re-executed on this thread. Otherwise the task stops with the
        // outcome.
        if (complete) {
            doStop(context, true);
        } else {
            switch (retryStatus) {
                case RETRY_UUID_NEED:
                    setIdle(true);
                    this.execute(context);
                    break;
                default:
                    doStop(context, false);
                    break;
            }
        }
        LOG.trace("-");
    }

    /**
     * queryTask is the waiter of the latest started query and is shared with run and
     * onConnectError. candidates is the latest build result and can be null.
     */
    private SyncTaskWaiter queryTask;
    private List<ServerBean> candidates;

    public BraravikServiceTokenJson getServiceToken() {
        return serviceToken;
    }

    public BraravikServiceTokenJson.WaterMark getWaterMark() {
        return serviceWaterMark;
    }

    public ServiceTokenTask setCategory(int category) {
        LOG.info("ConnStateShareToken category:({})", category);

        this.category = category;
        return this;
    }

    public ServiceTokenTask setForceMode(boolean mode) {
        forceMode = mode;
        return this;
    }

    /**
     * Stops the in-flight query unless the task is idle. queryServiceToken also calls it after a
     * cancel.
     */
    @Override
    public void run() {
        LOG.trace("+, isIdle:{}", isIdle());

        if (!isIdle()) {
            synchronized (this) {
                if (queryTask != null) {
                    queryTask.stop();
                }
            }
        }

        LOG.trace("-");
    }

    @Override
    protected void onConnectError(@NonNull SessionInfoBuilder info, @NonNull SessionBuilder.BuilderError error) {
        LOG.trace("");
        // A null, cancel or none error is not tracked.
        if (error == null
                || SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_CANCEL == error
                || SessionBuilder.BuilderError.ERROR_NONE == error) {
            LOG.trace("ConnStateShareToken skip tracking, no match error type:{}", error);
            return;
        }

        info.setTls(false, error);
        // The error code of the query's last state becomes the session tag. Any failure here,
        // including a query that never started, is ignored, so tracking still runs.
        try {
            TaskResult result = queryTask.getTask().getState();
            info.setSessionTag(result == null ? null : String.valueOf(result.getErrorCode()));
        } catch (Exception ignored) {
        }
        try {
            // A NullPointerException from building or reporting the entry is logged and not
            // propagated.
            TrackingHelper.report(TrackingEntryFactory.createConnectionEntry(info));
        } catch (NullPointerException ex) {
            LOG.warn("ConnStateShareToken doErrorTracking tracking exception: can't get tracking code from {}", error);
        }
    }

    @Override
    public void execute(ConnectContext context) {
        LOG.trace("");

        // Always queries for the context's current server.
        queryServiceToken(context, context.getServer());
    }

    @Override
    public String getTaskName() {
        return "ConnStateShareToken";
    }

    @Override
    protected void onPrepare(@NonNull SessionInfoBuilder info, @NonNull ServerBean server) {
        LOG.trace("");

        // The connect timing is recorded whether or not any candidates exist.
        info.addBytes(getConnectDuration(), getStartTime(), getStopTime());

        // Target details come from the first candidate, the same one handleQueryResult checked.
        if (candidates != null && candidates.size() > 0) {
            ServerBean candidate = candidates.get(0);
            info.setChannel(candidate.getChannel());
            info.setToken(candidate.getUuid());
            info.setHost(candidate.getHost());
            info.setMaxRetries(candidate.getMaxRetries());
            info.setSecure(candidate.isSecureMode());
            info.setProxyEnabled(candidate.isSupportSession());
            info.setForceRelay(candidate.getWebSocketUri() != null);

            String privateIpAddr = null;
            String privateMacIpAddr = null;
            // Scans relay candidates (type 2): an FQDN goes to one slot, and otherwise the IP goes
            // to the other. buildCandidates adds at most one type-2 candidate.
            for (ServerBean eachCandidate : candidates) {
                if (eachCandidate.getCandidateType() == 2) {
                    if (!StringUtils.isEmpty(eachCandidate.getFqdn())) {
                        privateIpAddr = eachCandidate.getFqdn();
                    } else if (!StringUtils.isEmpty(eachCandidate.getMacIp())) {
                        privateMacIpAddr = eachCandidate.getMacIp();
                    }
                }
            }
            String publicIpAddr = null;
            if (serviceToken != null && serviceToken.getServer() != null && !StringUtils.isEmpty(serviceToken.getServer().getPubIp())) {
                publicIpAddr = serviceToken.getServer().getPubIp();
            }
            // The FQDN is preferred and is normalized through HostAddressUtils; the raw IP is used
            // only when there is no FQDN.
            if (!StringUtils.isEmpty(privateIpAddr)) {
                info.setLocalAddress(HostAddressUtils.normalize(privateIpAddr));
            } else if (!StringUtils.isEmpty(privateMacIpAddr)) {
                info.setLocalAddress(privateMacIpAddr);
            }
            // The token server's public IP, or null, is passed to setName, and chunk size 1 is set
            // whenever candidates exist.
            info.setName(publicIpAddr).setChunkSize(1);
        }
    }

    public List<ServerBean> getCandidates() {
        return candidates;
    }

    public BraravikServiceTokenJson.SessionControl getSessionControl() {
        return serviceSessionControl;
    }

    @Nullable
    public String getAggregatePermission() {
        return aggregatePermission;
    }
}
