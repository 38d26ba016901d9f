package com.galsario.remote.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.BitFlags;
import com.galsario.remote.session.builder.ConnectMode;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.SessionCodes;
import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * One connection target: the computer a session is built for, or one candidate address of it
 * (a LAN interface, a relay or a QUIC endpoint). Candidates are clones of one base bean, so
 * clone() copies every field. Setters return this so calls can be chained. equals and hashCode
 * cover the address part (uuid, ip, host, port, kind), which is what tells candidates apart.
 */
public class ServerBean implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    // identity
    private Long id;
    private String uuid;
    private String devUuid;
    private String rdsUuid;
    private String macUid;
    private String name;
    private String displayName;
    private String alias;
    private String groupName;
    private String categoryName;
    private String accountId;
    private String serverHost;
    private String spid;
    private String sharedSpid;
    private String connPoolTargetId;

    // kind of target
    private int category;
    private int candidateType;
    private int serverType;
    /** The legacy list's device type: 0, 1, 6 standard, 2-4 special, 5 relay or wake-on-LAN. */
    public int macServerType;
    private int srsType;
    private int devType;
    private int workType;
    private int peerType;
    private int transportType;
    private int connectionMode;
    private int osType;
    private String osVersion;
    private String platform;
    private String version;
    private String streamerVersion;
    private String srsState;
    private String kind;
    private int kindType;
    private int relayMode;
    private int netDevType;
    private boolean online;
    private boolean serverStatus;
    private boolean shared;
    private boolean localRelay;
    private boolean rmmAuth;
    private boolean handshaked;
    private boolean micSupported;
    private boolean voiceSupported;
    private boolean autoConnect;
    private boolean camera;
    private com.galsario.remote.player.SessionEventHandler.TouchMode touchMode = com.galsario.remote.player.SessionEventHandler.TouchMode.UNDEFINED_MODE;

    // address
    private String host;
    private String macIp;
    private String macAddr;
    private String fqdn;
    private String address;
    private String ip;
    private String remoteAddress;
    private String wssUrl;
    private int port;
    private int listenPort = -1;
    private Integer quicPort;
    private String quicHost;
    private Integer priority;
    private byte[] macAddress;
    private String macHWAddr;
    private ProxyInfo proxyInfo;

    // capabilities and permissions
    private BitFlags capability;
    private Integer featureMask;
    private Integer accessPermission;
    private String aggregatePermission;
    private Long extraCapability;
    private Integer forceAuth;
    private String enforceRelay;
    private Integer[] tagIds;
    private List<String> domainList;

    // keys and credentials
    private String token;
    private int tokenCategory;
    private String credential;
    private String key;
    private String relayKeySrc;
    private String sessionKey;
    private String sharedToken;
    private String sharedCredential;
    private String accessToken;
    private String authToken;
    private String osToken;
    private String hash;
    private byte[] keyData;
    private byte[] dataBlob;
    private byte[] probeKey;
    private byte[] sessionAuth;
    private byte[] commandAuthKey;
    private byte[] securityCode;
    private byte[] pscPassword;
    private byte[] personalCode;
    private byte[] authKey;
    private byte[] helloKey;
    private String auth;
    private String macPwd;
    private String resolution;

    // sign-in on the remote computer
    private String user;
    private String userName;
    private String password;
    private String domain;
    private String osAccount;
    private String osPassword;
    private String osDomain;
    private String adPassword;
    private String oscHost;

    // connection settings the session builder reads; the defaults stand until a step sets them
    private int channel = 65535;
    private int maxRetries;
    private int timeout;
    private int sessionMode;
    private int sessionType;
    private int options;
    private Integer clientId;
    private String lanInfo;
    private String primaryPath;
    private String constraints;
    private String notice;
    private boolean secureMode;
    /** The signed-in account is the computer's superuser (its service token says so). */
    private boolean superuser;
    private boolean mobile;
    private String sosCode;

    public ServerBean() {
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public ServerBean setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * The server id is the uuid under which the account lists the computer.
     */
    public String getServerId() {
        return uuid;
    }

    public String getServerUuid() {
        return devUuid;
    }

    /**
     * The computer's device uuid, as a service token names it: the computer's uuid too, which a
     * computer reached by a token alone (an SOS code) has no other source of.
     */
    public ServerBean setDevUuid(String devUuid) {
        this.devUuid = devUuid;
        this.uuid = devUuid;
        return this;
    }

    public ServerBean setRdsUuid(String rdsUuid) {
        this.rdsUuid = rdsUuid;
        return this;
    }

    public String getMacUid() {
        return macUid;
    }

    public ServerBean setMacUid(String macUid) {
        this.macUid = macUid;
        return this;
    }

    public ServerBean setMacId(String macId) {
        return setMacUid(macId);
    }

    /**
     * The streamer's own uid, as the handshake acknowledges it.
     */
    public String getStreamerUid() {
        return macUid;
    }

    public boolean matchStreamerUid(@NonNull ServerBean other) {
        return StringUtils.isEmpty(macUid) || StringUtils.isEmpty(other.macUid) || macUid.equals(other.macUid);
    }

    public boolean isSameUid(@NonNull ServerBean other) {
        return macUid != null && macUid.equals(other.macUid);
    }

    public boolean isSameUuid(@Nullable ServerBean other) {
        return other != null && uuid != null && uuid.equals(other.uuid);
    }

    /**
     * The same computer: the same uuid, or for a personal share the same session key.
     */
    public boolean isSameServer(@Nullable ServerBean other) {
        if (other == null) return false;
        if (isPersonalShare() || other.isPersonalShare()) {
            return ObjectsExt.nullSafeEquals(sessionKey, other.sessionKey);
        }
        return isSameUuid(other);
    }

    public String getName() {
        return name;
    }

    public ServerBean setName(String name) {
        this.name = name;
        return this;
    }

    public String getServerName() {
        return name;
    }

    public String getMacName() {
        return name;
    }

    public ServerBean setMacName(String name) {
        return setName(name);
    }

    public String getDeviceName() {
        return getDisplayName();
    }

    /**
     * The name shown for the computer: the one the handshake reported, else the listed name.
     */
    public String getDisplayName() {
        return StringUtils.isEmpty(displayName) ? name : displayName;
    }

    public ServerBean setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    /**
     * Shown instead of the name when the computer's OS is unknown: its address.
     */
    public String getAltName() {
        return StringUtils.isEmpty(host) ? macIp : host;
    }

    public boolean hasAlias() {
        return !StringUtils.isEmpty(alias);
    }

    public String getAlias() {
        return alias;
    }

    public ServerBean setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public String getGroupName() {
        return groupName;
    }

    public ServerBean setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public ServerBean setCategoryName(String categoryName) {
        this.categoryName = categoryName;
        return this;
    }

    public String getAccountId() {
        return accountId;
    }

    public ServerBean setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    public ServerBean setServerHost(String serverHost) {
        this.serverHost = serverHost;
        return this;
    }

    public String getSpid() {
        return spid;
    }

    public ServerBean setSpid(String spid) {
        this.spid = spid;
        return this;
    }

    public String getSharedSpid() {
        return sharedSpid;
    }

    public ServerBean setSharedSpid(String sharedSpid) {
        this.sharedSpid = sharedSpid;
        return this;
    }

    /**
     * Another account shared this computer with the given user.
     */
    public boolean isSharedOther(String userName) {
        return shared && !StringUtils.isEmpty(sharedSpid) && !sharedSpid.equalsIgnoreCase(userName);
    }

    public String getTargetId() {
        return connPoolTargetId;
    }

    public ServerBean setConnPoolTargetId(String connPoolTargetId) {
        this.connPoolTargetId = connPoolTargetId;
        return this;
    }

    /**
     * The token category of the target: 9 for RMM, 34 and 35 for groups, 42 for a remote desktop
     * server, and so on (see SessionCodes).
     */
    public int getCategory() {
        return category;
    }

    public ServerBean setCategory(int category) {
        this.category = category;
        return this;
    }

    public ServerBean setCategoryId(int category) {
        return setCategory(category);
    }

    public ServerBean setTokenCategory(int category) {
        return setCategory(category);
    }

    public int getConnectType() {
        return category;
    }

    public int getCode() {
        return category;
    }

    public boolean isGroup() {
        return category == 34 || category == 35;
    }

    public boolean isRmmAuth() {
        return rmmAuth;
    }

    public ServerBean setRmmAuth(boolean rmmAuth) {
        this.rmmAuth = rmmAuth;
        return this;
    }

    public boolean isSuperuser() {
        return superuser;
    }

    public ServerBean setSuperuser(boolean superuser) {
        this.superuser = superuser;
        return this;
    }

    public int getCandidateType() {
        return candidateType;
    }

    public ServerBean setCandidateType(int candidateType) {
        this.candidateType = candidateType;
        return this;
    }

    public int getConnectionType() {
        return candidateType;
    }

    public int getServerType() {
        return serverType;
    }

    public ServerBean setServerType(int serverType) {
        this.serverType = serverType;
        return this;
    }

    public int getMacServerType() {
        return macServerType;
    }

    public int getSrsType() {
        return srsType;
    }

    public ServerBean setSrsType(int srsType) {
        this.srsType = srsType;
        return this;
    }

    public int getDevType() {
        return devType;
    }

    public ServerBean setDevType(int devType) {
        this.devType = devType;
        return this;
    }

    public int getDeviceType() {
        return devType;
    }

    public int getMacWorkType() {
        return workType;
    }

    public ServerBean setMacWorkType(int workType) {
        this.workType = workType;
        return this;
    }

    public ServerBean setWorkType(int workType) {
        return setMacWorkType(workType);
    }

    public int getType() {
        return peerType;
    }

    public int getPeerType() {
        return peerType;
    }

    public ServerBean setPeerType(int peerType) {
        this.peerType = peerType;
        return this;
    }

    public int getTransportType() {
        return transportType;
    }

    public ServerBean setTransportType(int transportType) {
        this.transportType = transportType;
        return this;
    }

    public int getConnectionMode() {
        return connectionMode;
    }

    public ServerBean setConnectionMode(int connectionMode) {
        this.connectionMode = connectionMode;
        return this;
    }

    public int getOsType() {
        return osType;
    }

    public ServerBean setOsType(int osType) {
        this.osType = osType;
        return this;
    }

    public int getPlatformCode() {
        return osType;
    }

    /**
     * An OS type of 0 means the streamer did not report it.
     */
    public boolean isUnknownOs() {
        return osType == 0;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public ServerBean setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public String getPlatform() {
        return platform;
    }

    public ServerBean setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public ServerBean setVersion(String version) {
        this.version = version;
        return this;
    }

    public ServerBean setMacServerVersion(String version) {
        return setVersion(version);
    }

    public String getStreamerVersion() {
        return StringUtils.isEmpty(streamerVersion) ? version : streamerVersion;
    }

    public ServerBean setStreamerVersion(String streamerVersion) {
        this.streamerVersion = streamerVersion;
        return this;
    }

    public ServerBean setSrsState(String srsState) {
        this.srsState = srsState;
        return this;
    }

    /**
     * The ConnectMode name of this candidate (RELAY, LOCALRELAY, LAN ...).
     */
    public String getConnectModeName() {
        return kind;
    }

    public String getKind() {
        return kind;
    }

    public ServerBean setKind(String kind) {
        this.kind = kind;
        return this;
    }

    public ServerBean setMacKind(String kind) {
        return setKind(kind);
    }

    public ServerBean setMacKindType(int kindType) {
        this.kindType = kindType;
        return this;
    }

    public boolean isRelay() {
        return ConnectMode.RELAY.name().equals(kind) || ConnectMode.LOCALRELAY.name().equals(kind);
    }

    public boolean isRelayConnection() {
        return isRelay();
    }

    public boolean isProxy() {
        return proxyInfo != null;
    }

    public boolean isWakeOnLan() {
        return !online && macAddress != null;
    }

    public int getRelayMode() {
        return relayMode;
    }

    public ServerBean setRelayMode(int relayMode) {
        this.relayMode = relayMode;
        return this;
    }

    public int getMacNetDevType() {
        return netDevType;
    }

    public ServerBean setMacNetDevType(int netDevType) {
        this.netDevType = netDevType;
        return this;
    }

    public boolean isOnline() {
        return online;
    }

    public ServerBean setOnline(boolean online) {
        this.online = online;
        return this;
    }

    public boolean getMacOnline() {
        return online;
    }

    public ServerBean setMacOnline(boolean online) {
        return setOnline(online);
    }

    public boolean getMacServerStatus() {
        return serverStatus;
    }

    public ServerBean setMacServerStatus(boolean serverStatus) {
        this.serverStatus = serverStatus;
        return this;
    }

    public boolean isShared() {
        return shared;
    }

    public ServerBean setIsShared(boolean shared) {
        this.shared = shared;
        return this;
    }

    public boolean isSharedServer() {
        return shared;
    }

    public ServerBean setLocalRelay(boolean localRelay) {
        this.localRelay = localRelay;
        return this;
    }

    public boolean isHandshaked() {
        return handshaked;
    }

    public ServerBean setHandshaked(boolean handshaked) {
        this.handshaked = handshaked;
        return this;
    }

    /** Whether the streamer takes the client's microphone. */
    public boolean isMicSupported() {
        return micSupported;
    }

    /** Whether the streamer takes a voice call, as it reported when the session connected. */
    public boolean isVoiceSupported() {
        return voiceSupported;
    }

    public ServerBean setVoiceSupported(boolean voiceSupported) {
        this.voiceSupported = voiceSupported;
        return this;
    }

    /** Whether this connection was started by auto connect rather than by the user. */
    public boolean isAutoConnect() {
        return autoConnect;
    }

    public boolean getMacCamera() {
        return camera;
    }

    public ServerBean setMacCamera(boolean camera) {
        this.camera = camera;
        return this;
    }

    /** The touch mode saved for this computer; UNDEFINED_MODE when none was saved. */
    public com.galsario.remote.player.SessionEventHandler.TouchMode getMacSessionTouchMode() {
        return touchMode;
    }

    public ServerBean setMacSessionTouchMode(com.galsario.remote.player.SessionEventHandler.TouchMode touchMode) {
        this.touchMode = touchMode;
        return this;
    }

    public String getHost() {
        return host;
    }

    public ServerBean setHost(String host) {
        this.host = host;
        return this;
    }

    public boolean matchHost(@NonNull ServerBean other) {
        return ObjectsExt.nullSafeEquals(host, other.host);
    }

    public String getMacIp() {
        return macIp;
    }

    public ServerBean setMacIp(String macIp) {
        this.macIp = macIp;
        return this;
    }

    public String getMacIP() {
        return macIp;
    }

    public ServerBean setMacIP(String macIp) {
        return setMacIp(macIp);
    }

    public boolean matchMacIp(@NonNull ServerBean other) {
        return ObjectsExt.nullSafeEquals(macIp, other.macIp);
    }

    public boolean isSameIp(@NonNull ServerBean other) {
        return macIp != null && macIp.equals(other.macIp);
    }

    public String getLocalIp() {
        return macIp;
    }

    public String getRelayAddress() {
        return isRelay() ? macIp : null;
    }

    public String getRelayHost() {
        return isRelay() ? fqdn : null;
    }

    public ServerBean setMacAddr(String macAddr) {
        this.macAddr = macAddr;
        return this;
    }

    /**
     * Resolves the address set by setMacAddr (an IP or a host name) into the IP; a name that does
     * not resolve leaves the IP as it was.
     */
    public ServerBean updateMacIP() {
        if (!StringUtils.isEmpty(macAddr)) {
            try {
                macIp = InetAddress.getByName(macAddr).getHostAddress();
            } catch (Exception e) {
                // unresolved: keep the previous IP
            }
        }
        return this;
    }

    public String getFqdn() {
        return fqdn;
    }

    public ServerBean setFqdn(String fqdn) {
        this.fqdn = fqdn;
        return this;
    }

    /**
     * Clears the candidate part, so that each candidate cloned from this bean sets its own.
     */
    public ServerBean resetAddress() {
        host = null;
        macIp = null;
        macAddr = null;
        fqdn = null;
        address = null;
        ip = null;
        port = 0;
        quicPort = null;
        quicHost = null;
        kind = null;
        key = null;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public ServerBean setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getRdpAddr() {
        return StringUtils.isEmpty(address) ? null : address;
    }

    public String getIp() {
        return ip;
    }

    public ServerBean setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public ServerBean setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
        return this;
    }

    public String getWssUrl() {
        return wssUrl;
    }

    public ServerBean setWssUrl(String wssUrl) {
        this.wssUrl = wssUrl;
        return this;
    }

    public String getWebSocketUri() {
        return wssUrl;
    }

    public int getPort() {
        return port;
    }

    public ServerBean setPort(int port) {
        this.port = port;
        return this;
    }

    public ServerBean setPort(Integer port) {
        return setPort(port == null ? 0 : port.intValue());
    }

    public int getMacPort() {
        return port;
    }

    public ServerBean setMacPort(int port) {
        return setPort(port);
    }

    public boolean matchPort(@NonNull ServerBean other) {
        return port == other.port;
    }

    public boolean isSamePort(@NonNull ServerBean other) {
        return port == other.port;
    }

    public int getListenPort() {
        return listenPort;
    }

    public ServerBean setListenPort(int listenPort) {
        this.listenPort = listenPort;
        return this;
    }

    public ServerBean setQuicPort(Integer quicPort) {
        this.quicPort = quicPort;
        return this;
    }

    /** The QUIC relay's address, set with its port when the relay offers QUIC. */
    public ServerBean setQuicHost(String quicHost) {
        this.quicHost = quicHost;
        return this;
    }

    public Integer getPriority() {
        return priority;
    }

    public ServerBean setPriority(Integer priority) {
        this.priority = priority;
        return this;
    }

    public byte[] getMacAddress() {
        return macAddress;
    }

    public ServerBean setMacAddress(byte[] macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    public String getMacHWAddr() {
        return macHWAddr;
    }

    public ServerBean setMacHWAddr(String macHWAddr) {
        this.macHWAddr = macHWAddr;
        return this;
    }

    public boolean isSameHWAddr(@NonNull ServerBean other) {
        return macHWAddr != null && macHWAddr.equalsIgnoreCase(other.macHWAddr);
    }

    public ServerBean setProxyInfo(ProxyInfo proxyInfo) {
        this.proxyInfo = proxyInfo;
        return this;
    }

    public BitFlags getFeatures() {
        return capability;
    }

    public ServerBean setFeatures(BitFlags features) {
        this.capability = features;
        return this;
    }

    public ServerBean setCapability(BitFlags capability) {
        return setFeatures(capability);
    }

    public ServerBean setMacServerCap(BitFlags capability) {
        return setFeatures(capability);
    }

    /**
     * Capability flags are 1-based (BitFlags).
     */
    public boolean hasCapability(int flag) {
        return capability != null && capability.getBit(flag);
    }

    public boolean supportsFeature(int flag) {
        return hasCapability(flag);
    }

    public boolean isMultipleRelaySupported() {
        return extraCapability != null && (extraCapability & 1L) != 0;
    }

    public Integer getFeatureMask() {
        return featureMask;
    }

    public ServerBean setFeatureMask(Integer featureMask) {
        this.featureMask = featureMask;
        return this;
    }

    /**
     * The access permission bits (AccessFlags); 0 when the service gave none.
     */
    public int getAccessFlags() {
        return accessPermission == null ? 0 : accessPermission;
    }

    public ServerBean setAccessPermission(Integer accessPermission) {
        this.accessPermission = accessPermission;
        return this;
    }

    public ServerBean setAggregatePermission(String aggregatePermission) {
        this.aggregatePermission = aggregatePermission;
        return this;
    }

    /**
     * The aggregate permission of the service token, a hex bit string (BitSetUtils).
     */
    public String getBits() {
        return aggregatePermission;
    }

    public ServerBean setExtraCapability(Long extraCapability) {
        this.extraCapability = extraCapability;
        return this;
    }

    public ServerBean setExtraCapability(long extraCapability) {
        return setExtraCapability(Long.valueOf(extraCapability));
    }

    public int getMacForceAuth() {
        return forceAuth == null ? 0 : forceAuth;
    }

    public ServerBean setForceAuth(Integer forceAuth) {
        this.forceAuth = forceAuth;
        return this;
    }

    public ServerBean setMacForceAuth(int forceAuth) {
        return setForceAuth(forceAuth);
    }

    public boolean isAuthRequired() {
        return getMacForceAuth() != 0;
    }

    public ServerBean setEnforceRelay(String enforceRelay) {
        this.enforceRelay = enforceRelay;
        return this;
    }

    public ServerBean setMacTagIds(Integer[] tagIds) {
        this.tagIds = tagIds;
        return this;
    }

    public List<String> getOsDomainList() {
        return domainList;
    }

    public ServerBean setDomain(List<String> domainList) {
        this.domainList = domainList;
        return this;
    }

    public String getToken() {
        return token;
    }

    public ServerBean setToken(String token) {
        this.token = token;
        return this;
    }

    public String getShareToken() {
        return token;
    }

    public int getShareCategory() {
        return category;
    }

    public String getCredential() {
        return credential;
    }

    public ServerBean setCredential(String credential) {
        this.credential = credential;
        return this;
    }

    public String getCredentialKey() {
        return usesAlternateKey() ? getAlternateKey() : credential;
    }

    public String getServerKey() {
        return usesAlternateKey() ? getAlternateKey() : uuid;
    }

    /**
     * The relay key of this candidate.
     */
    public String getKey() {
        return key;
    }

    public ServerBean setKey(String key) {
        this.key = key;
        return this;
    }

    public ServerBean setMacRelayKey(String key) {
        return setKey(key);
    }

    public ServerBean setRelayKeySrc(String relayKeySrc) {
        this.relayKeySrc = relayKeySrc;
        return this;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public ServerBean setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
        return this;
    }

    /**
     * A computer that its owner shared personally is known by its session key, not its uuid.
     */
    public boolean isPersonalShare() {
        return !StringUtils.isEmpty(sessionKey);
    }

    public boolean isPersonal() {
        return isPersonalShare();
    }

    public boolean usesAlternateKey() {
        return isPersonalShare();
    }

    public String getAlternateKey() {
        return sessionKey;
    }

    public String getSharedToken() {
        return sharedToken;
    }

    public ServerBean setSharedToken(String sharedToken) {
        this.sharedToken = sharedToken;
        return this;
    }

    public String getSharedCredential() {
        return sharedCredential;
    }

    public ServerBean setSharedCredential(String sharedCredential) {
        this.sharedCredential = sharedCredential;
        return this;
    }

    public ServerBean setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public ServerBean setAuthToken(String authToken) {
        this.authToken = authToken;
        return this;
    }

    public ServerBean setOsToken(String osToken) {
        this.osToken = osToken;
        return this;
    }

    public String getHash() {
        return hash;
    }

    public ServerBean setHash(String hash) {
        this.hash = hash;
        return this;
    }

    public ServerBean setKeyData(byte[] keyData) {
        this.keyData = keyData;
        return this;
    }

    /** The session's extra key data, beside keyData, from the stored credentials. */
    public ServerBean setDataBlob(byte[] dataBlob) {
        this.dataBlob = dataBlob;
        return this;
    }

    public ServerBean setProbeKey(byte[] probeKey) {
        this.probeKey = probeKey;
        return this;
    }

    public byte[] getSalt() {
        return probeKey;
    }

    public ServerBean setSessionAuth(byte[] sessionAuth) {
        this.sessionAuth = sessionAuth;
        return this;
    }

    public ServerBean setCommandAuthKey(byte[] commandAuthKey) {
        this.commandAuthKey = commandAuthKey;
        return this;
    }

    public byte[] getSecurityCode() {
        return securityCode;
    }

    public ServerBean setSecurityCode(byte[] securityCode) {
        this.securityCode = securityCode;
        return this;
    }

    public byte[] getFingerprint() {
        return pscPassword;
    }

    public ServerBean setPscPassword(byte[] pscPassword) {
        this.pscPassword = pscPassword;
        return this;
    }

    public byte[] getMacPersonalCode() {
        return personalCode;
    }

    public ServerBean setMacPersonalCode(byte[] personalCode) {
        this.personalCode = personalCode;
        return this;
    }

    public ServerBean setMacAuthKey(byte[] authKey) {
        this.authKey = authKey;
        return this;
    }

    public ServerBean setMacHelloKey(byte[] helloKey) {
        this.helloKey = helloKey;
        return this;
    }

    public ServerBean setMacAuth(String auth) {
        this.auth = auth;
        return this;
    }

    public String getMacPwd() {
        return macPwd;
    }

    public ServerBean setMacPwd(String macPwd) {
        this.macPwd = macPwd;
        return this;
    }

    public boolean isPWDRequired() {
        return "1".equals(auth);
    }

    public String getMacResolution() {
        return resolution;
    }

    public ServerBean setMacResolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    public String getUser() {
        return user;
    }

    public ServerBean setUser(String user) {
        this.user = user;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public ServerBean setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    /**
     * A local account is written as ".\name".
     */
    public boolean isLocalAccount() {
        return userName != null && userName.startsWith(".\\");
    }

    public String getPassword() {
        return password;
    }

    public ServerBean setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getDomain() {
        return domain;
    }

    public ServerBean setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public String getOsAccount() {
        return osAccount;
    }

    public ServerBean setOsAccount(String osAccount) {
        this.osAccount = osAccount;
        return this;
    }

    public String getOsAcct() {
        return osAccount;
    }

    public ServerBean setOsAcct(String osAccount) {
        return setOsAccount(osAccount);
    }

    public String getMacOsAcct() {
        return osAccount;
    }

    public ServerBean setMacOsAcct(String osAccount) {
        return setOsAccount(osAccount);
    }

    public String getOsUser() {
        return osAccount;
    }

    public String getOsPassword() {
        return osPassword;
    }

    public ServerBean setOsPassword(String osPassword) {
        this.osPassword = osPassword;
        return this;
    }

    public String getOsPwd() {
        return osPassword;
    }

    public ServerBean setOsPwd(String osPassword) {
        return setOsPassword(osPassword);
    }

    public String getMacOsPwd() {
        return osPassword;
    }

    public ServerBean setMacOsPwd(String osPassword) {
        return setOsPassword(osPassword);
    }

    public String getOsDomain() {
        return osDomain;
    }

    public ServerBean setOsDomain(String osDomain) {
        this.osDomain = osDomain;
        return this;
    }

    public String getMacOsDomain() {
        return osDomain;
    }

    public ServerBean setMacOsDomain(String osDomain) {
        return setOsDomain(osDomain);
    }

    public String getAdPassword() {
        return adPassword;
    }

    public ServerBean setAdPassword(String adPassword) {
        this.adPassword = adPassword;
        return this;
    }

    /** The OS login's answer: the user name and password the session connects with. */
    public ServerBean setOscUser(String oscUser) {
        return setUserName(oscUser);
    }

    public ServerBean setOscPassword(String oscPassword) {
        return setPassword(oscPassword);
    }

    public ServerBean setOscHost(String oscHost) {
        this.oscHost = oscHost;
        return this;
    }

    public String getDevCategory() {
        return categoryName;
    }

    public int getAddressType() {
        return channel;
    }

    public int getChannel() {
        return channel;
    }

    /**
     * 2 for a candidate on the computer's local network.
     */
    public int getHostType() {
        return candidateType;
    }

    public String getLocalAddress() {
        return StringUtils.isEmpty(fqdn) ? macIp : fqdn;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getDeviceKey() {
        return relayKeySrc;
    }

    public int getSessionMode() {
        return sessionMode;
    }

    public int getSessionType() {
        return sessionType;
    }

    /**
     * Whether the computer takes the client's native resolution: its resolution kept as
     * "client_native", the fact STSessionConnectThread reads.
     */
    public boolean getResolutionFlag() {
        return ResolutionConfig.Resolution.RESOLUTION_CLIENT_NATIVE.key.equals(resolution);
    }

    public boolean isOptionEnabled(int option) {
        return (options & (1 << option)) != 0;
    }

    public boolean isCompact() {
        return isOptionEnabled(1);
    }

    public boolean isLocked() {
        return isOptionEnabled(2);
    }

    public boolean isToolbarDetached() {
        return isOptionEnabled(3);
    }

    public Integer getClientId() {
        return clientId;
    }

    public String getLanInfo() {
        return lanInfo;
    }

    public ServerBean setLanInfo(String lanInfo) {
        this.lanInfo = lanInfo;
        return this;
    }

    public String getPrimaryPath() {
        return primaryPath;
    }

    /**
     * The computer's constraint bits, a hex bit string (BitSetUtils).
     */
    public String getConstraints() {
        return constraints;
    }

    public String getNotice() {
        return notice;
    }

    public String getText() {
        return notice;
    }

    /**
     * A notice from the service is shown in a dialog; without one a toast is enough.
     */
    public boolean showsErrorDialog() {
        return !StringUtils.isEmpty(notice);
    }

    public boolean isSecureMode() {
        return secureMode;
    }

    public boolean isSecureServer() {
        return secureMode;
    }

    /**
     * A support session: the target was reached by an SOS code or from the service desk, under
     * one of their categories (8, 10, 20 to 30), as ServerInfo.isSos reads them.
     */
    public boolean isSupportSession() {
        return SessionCodes.isCodeInGroup8Or10Or20To30(category);
    }

    public boolean isSos() {
        return isSupportSession();
    }

    public boolean isEnterprise() {
        return isRmmAuth() || isGroup();
    }

    /**
     * Sessions to this target are kept in the recent list, except personal shares and SOS.
     */
    public boolean isRecentEnabled() {
        return !isPersonalShare() && !isSupportSession();
    }

    /**
     * The aggregate permission of the service token grants each session type by bit; a token
     * without one grants all of them.
     */
    private boolean hasPermission(int bit) {
        if (StringUtils.isEmpty(aggregatePermission)) return true;
        return com.galsario.remote.utils.BitSetUtils.parseHexToBitSet(aggregatePermission).get(bit);
    }

    public static final int PERMISSION_REMOTE = 0;
    public static final int PERMISSION_FILE_TRANSFER = 1;
    public static final int PERMISSION_CHAT = 2;
    public static final int PERMISSION_USB = 3;

    public boolean hasChatPermission() {
        return hasPermission(PERMISSION_CHAT);
    }

    public boolean hasFileTransferPermission() {
        return hasPermission(PERMISSION_FILE_TRANSFER);
    }

    public boolean hasUsbPermission() {
        return hasPermission(PERMISSION_USB);
    }

    public boolean isRemoteSessionSupported() {
        return hasPermission(PERMISSION_REMOTE);
    }

    public boolean isControlSupported() {
        return hasPermission(PERMISSION_REMOTE);
    }

    public boolean isFullSessionEnabled() {
        return hasPermission(PERMISSION_REMOTE);
    }

    public boolean isV3Auth() {
        return getMacForceAuth() != 0;
    }

    public boolean isOscRequired() {
        return (getMacForceAuth() & 2) != 0;
    }


    public String toLessString() {
        return "ServerBean{uuid=" + uuid + ", name=" + name + ", category=" + category + "}";
    }

    public String toLogString() {
        return "ServerBean{uuid=" + uuid + ", name=" + name + ", kind=" + kind + ", ip=" + macIp
                + ", host=" + host + ", port=" + port + "}";
    }

    public String toDebugString() {
        return toLogString() + "{candidate=" + candidateType + ", fqdn=" + fqdn + ", relayMode=" + relayMode
                + ", online=" + online + "}";
    }

    @NonNull
    @Override
    public String toString() {
        return toLessString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerBean)) return false;
        ServerBean that = (ServerBean) o;
        return port == that.port && Objects.equals(uuid, that.uuid) && Objects.equals(macIp, that.macIp)
                && Objects.equals(host, that.host) && Objects.equals(fqdn, that.fqdn) && Objects.equals(kind, that.kind);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{uuid, macIp, host, fqdn, port, kind});
    }

    public boolean isMobile() {
        return mobile;
    }

    public String getSosCode() {
        return sosCode;
    }
}
