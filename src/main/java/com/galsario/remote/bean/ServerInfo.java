/*
 * Holds one remote computer's record: who it is (name, host, peer id, MAC), how it is reached (ip,
 * address, port, address list, token, category), its reported type and feature bits, and its
 * session state. Setters mostly return the same instance so calls can chain. The derived checks,
 * such as getState, getDisplayType, the feature tests and getFullAddress, read only the fields
 * those setters fill, so their answers change as soon as a field is set. Two feature sources work
 * together: the features bit set, tested by hasFeature and hasFeatureIn, and the integer
 * featureMask, tested by supportsFeature. Several capability checks need a bit in both. equals and
 * hashCode run over the same 33 fields.
 */
package com.galsario.remote.bean;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.BitFlags;
import com.galsario.remote.IntFlagChecker;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.SessionCodes;
import com.galsario.remote.utils.StatusCodes;
import com.galsario.remote.utils.StringUtils;

import net.ip.IpAddresses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerInfo implements Serializable, Cloneable {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");
    /**
     * Used only as the starting value of port, so a record whose setPort is never called reports
     * this number as its port.
     */
    private static final int PROTOCOL_VERSION = 6783;
    private static final long SERIAL_VERSION_UID = 1L;
    /**
     * The same comma that setAddressList splits on.
     */
    public static final String SEPARATOR = ",";

    public static final List<String> DEFAULT_TOKENS = new ArrayList<>(Arrays.asList("."));

    private String name;
    private String hostName;
    private String peerId;
    private byte[] macAddress;
    private int listenPort = -1;
    private String address;
    private int port = PROTOCOL_VERSION;
    private String ip;
    private boolean online = false;
    /**
     * Starts at 65535 until setServerType is called; getDisplayType returns it unchanged unless
     * connectionMode selects a fixed display type.
     */
    public int serverType = 65535;
    public String version;
    /**
     * Bit set read by hasFeature and hasFeatureIn; while it is null both answer false for every
     * bit.
     */
    private BitFlags features;
    /**
     * Integer flags read by supportsFeature; null makes supportsFeature answer false but
     * hasBaseFeature answer true.
     */
    private Integer featureMask;
    private boolean trusted;
    private String domain;
    private boolean enabled;
    private String userName;
    private Integer channelId;
    private Integer[] supportedIds;
    /**
     * Read as a mode code: 3 counts toward isManagedConnection, 4 makes isProxyMode true, 5
     * isAgentMode and 7 isCloudMode; getDisplayType maps those last three to 11, 14 and 15.
     */
    private int connectionMode;
    private String extra;
    public boolean serverOnline;
    private String[] addressList;
    private String sessionKey;
    /**
     * Raw list that stays null until the first addLabel.
     */
    private List labels;
    private int accessLevel;
    private String categoryName;
    private int categoryId;
    private int transportType;
    private int connectionType;
    private String groupName;
    /**
     * getState compares this with zero to split an online server that has a session key into state
     * 1 (count above zero) and state 2 (zero or below).
     */
    private int activeCount;
    private Integer priority;
    private String uuid;
    private String token;
    private int tokenCategory;
    /** The device type the service reports (11 is a mobile streamer without a logon user). */
    public int deviceType;
    private boolean resolutionFlag;

    /**
     * Maps a transport type code to the label toDebugString prints: 1 gives DIRECT, 2 gives RELAY,
     * and every other value, including 0 for a field never set, gives UNKNOWN.
     */
    @SuppressLint("SwitchIntDef")
    public static String transportTypeName(int type) {
        switch (type) {
            case 1:
                return "DIRECT";
            case 2:
                return "RELAY";
            default:
                return "UNKNOWN";
        }
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    /**
     * Keeps the caller's array itself, so later writes to that array change this record, its
     * equality and its hash.
     */
    public ServerInfo setMacAddress(byte[] macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    /**
     * Folds session key, server status and activeCount into one code. No session key gives -1
     * whatever else is set; a key with serverOnline false gives 0; online with activeCount above
     * zero gives 1, and online with zero or a negative count gives 2. For example, a key,
     * serverOnline true and activeCount 3 yield 1; the same with activeCount 0 yields 2.
     */
    public int getState() {
        if (hasSessionKey()) {
            if (isServerOnline()) {
                if (activeCount > 0) {
                    return 1;
                } else {
                    return 2;
                }
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

    /**
     * An empty value clears ip without being checked. Any other text must pass
     * IpAddresses.isIpAddress, or the method throws and ip keeps its previous value.
     */
    public ServerInfo setIp(String ip) throws IllegalArgumentException {
        if (StringUtils.isEmpty(ip)) {
            this.ip = null;
            return this;
        }
        if (!IpAddresses.isIpAddress(ip)) {
            throw new IllegalArgumentException("Illegal format IP format");
        }

        this.ip = ip;
        return this;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public List getLabels() {
        return labels;
    }

    /**
     * Empty input returns early and keeps any earlier list rather than clearing it. String.split
     * drops trailing empty parts, so "a,b," yields two entries, while ",a" keeps an empty first
     * entry.
     */
    public void setAddressList(String addressList) {
        if (StringUtils.isEmpty(addressList)) return;
        this.addressList = addressList.split(",");
    }

    public Integer getPriority() {
        return priority;
    }

    public ServerInfo setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Integer[] getSupportedIds() {
        return supportedIds;
    }

    public boolean isServerOnline() {
        return serverOnline;
    }

    public ServerInfo setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public int getConnectionMode() {
        return connectionMode;
    }

    /**
     * Parse failures are logged and swallowed, so macAddress keeps its previous value and the
     * chain goes on; getMacAddress afterwards is the only way to see whether the string was taken.
     */
    public ServerInfo setMacHwAddress(String macHwAddress) {
        try {
            this.macAddress = NetworkUtils.parseMacAddress(macHwAddress);
        } catch (Exception e) {
            logger.warn("setMacHWAddr exception:\n", e);
        }
        return this;
    }

    public String getVersion() {
        return version;
    }

    public ServerInfo setName(String name) {
        this.name = name;
        return this;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public ServerInfo setListenPort(int listenPort) {
        this.listenPort = listenPort;
        return this;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ServerInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public ServerInfo setOnline(boolean online) {
        this.online = online;
        return this;
    }

    public String getGroupName() {
        return groupName;
    }

    public ServerInfo setPort(int port) {
        this.port = port;
        return this;
    }

    public int getTransportType() {
        return transportType;
    }

    public ServerInfo setPeerId(String peerId) {
        this.peerId = peerId;
        return this;
    }

    public ServerInfo setActiveCount(int activeCount) {
        this.activeCount = activeCount;
        return this;
    }

    public boolean isState12Or13() {
        return StatusCodes.isState12Or13(serverType);
    }

    public ServerInfo setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        return this;
    }

    public boolean isSecureServer() {
        return StatusCodes.isState2Or13(serverType);
    }

    public ServerInfo setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
        return this;
    }

    /**
     * True for connectionMode 3, or when categoryId falls in either the isManagedCategory or the
     * isSpecialCategory group, so the category alone can make a connection managed whatever the
     * mode.
     */
    public boolean isManagedConnection() {
        return 3 == connectionMode || isManagedCategory() || isSpecialCategory();
    }

    public ServerInfo setPriority(Integer priority) {
        this.priority = priority;
        return this;
    }

    public boolean isTrusted() {
        return trusted;
    }

    public void setSupportedIds(Integer[] supportedIds) {
        this.supportedIds = supportedIds;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized ServerInfo setServerOnline(boolean serverOnline) {
        this.serverOnline = serverOnline;
        return this;
    }

    public boolean isNewServer() {
        return StatusCodes.isState0To2Or6Or12Or13(serverType);
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isProxyMode() {
        return connectionMode == 4;
    }

    public ServerInfo setConnectionMode(int connectionMode) {
        this.connectionMode = connectionMode;
        return this;
    }

    /**
     * Creates the list on first use, so getLabels returns null until then; duplicates are kept in
     * insertion order.
     */
    public void addLabel(String label) {
        if (labels == null) {
            labels = new ArrayList<>();
        }
        labels.add(label);
    }

    public boolean hasSessionKey() {
        return !StringUtils.isEmpty(sessionKey);
    }

    /**
     * A host that is reached by its address (a manually added one), as ServerBean.getRdpAddr
     * reads it.
     */
    public boolean isRdp() {
        return !StringUtils.isEmpty(address);
    }

    /**
     * The server's native-resolution flag, the fact that SessionConnectFragment reads from
     * ServerBean.getResolutionFlag.
     */
    public boolean isClientNative() {
        return resolutionFlag;
    }

    /**
     * The computer records hold no server-native-only fact.
     */
    public boolean isServerNativeOnly() {
        return false;
    }

    public ServerInfo setResolutionFlag(boolean resolutionFlag) {
        this.resolutionFlag = resolutionFlag;
        return this;
    }

    public ServerInfo setVersion(String version) {
        this.version = version;
        return this;
    }

    public Integer getFeatureMask() {
        return featureMask;
    }

    public boolean isManagedCategory() {
        return SessionCodes.isCodeInGroup8Or10Or20To30(categoryId);
    }

    public String getAddress() {
        return address;
    }

    public boolean isCloudMode() {
        return connectionMode == 7;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares macAddress, supportedIds,
     * addressList, labels and features with the original; once labels exists, addLabel on either
     * shows in both.
     */
    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {

        return super.clone();
    }

    public ServerInfo setCategory(String categoryName, int categoryId) {
        this.categoryName = categoryName;
        this.categoryId = categoryId;
        return this;
    }

    public BitFlags getFeatures() {
        return features;
    }

    public boolean isSpecialCategory() {
        return SessionCodes.isCode37Or38Or40Or43(categoryId);
    }

    /**
     * Accepts any ServerInfo, subclasses included. uuid, token, tokenCategory, deviceType and
     * resolutionFlag are not compared, so two records that differ only in those are equal.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }

        if (!(o instanceof ServerInfo)) {
            return false;
        }

        final ServerInfo that = (ServerInfo) o;
        return ObjectsExt.nullSafeEquals(this.name, that.name)
                && ObjectsExt.nullSafeEquals(this.hostName, that.hostName)
                && ObjectsExt.nullSafeEquals(this.peerId, that.peerId)
                && ObjectsExt.nullSafeEquals(this.address, that.address)
                && ObjectsExt.nullSafeEquals(this.ip, that.ip)
                && ObjectsExt.deepEquals(this.macAddress, that.macAddress)
                && ObjectsExt.nullSafeEquals(this.listenPort, that.listenPort)
                && ObjectsExt.nullSafeEquals(this.port, that.port)
                && ObjectsExt.nullSafeEquals(this.online, that.online)
                && ObjectsExt.nullSafeEquals(this.categoryName, that.categoryName)
                && ObjectsExt.nullSafeEquals(this.categoryId, that.categoryId)
                && ObjectsExt.nullSafeEquals(this.transportType, that.transportType)
                && ObjectsExt.nullSafeEquals(this.connectionType, that.connectionType)
                && ObjectsExt.nullSafeEquals(this.groupName, that.groupName)
                && ObjectsExt.nullSafeEquals(this.serverType, that.serverType)
                && ObjectsExt.nullSafeEquals(this.version, that.version)
                && ObjectsExt.nullSafeEquals(this.features, that.features)
                && ObjectsExt.nullSafeEquals(this.featureMask, that.featureMask)
                && ObjectsExt.nullSafeEquals(this.trusted, that.trusted)
                && ObjectsExt.nullSafeEquals(this.domain, that.domain)
                && this.enabled == that.enabled
                && ObjectsExt.nullSafeEquals(this.userName, that.userName)
                && ObjectsExt.nullSafeEquals(this.channelId, that.channelId)
                && ObjectsExt.nullSafeEquals(this.supportedIds, that.supportedIds)
                && this.connectionMode == that.connectionMode
                && ObjectsExt.nullSafeEquals(this.extra, that.extra)
                && this.serverOnline == that.serverOnline
                && ObjectsExt.nullSafeEquals(this.addressList, that.addressList)
                && ObjectsExt.nullSafeEquals(this.sessionKey, that.sessionKey)
                && this.accessLevel == that.accessLevel
                && this.activeCount == that.activeCount
                && ObjectsExt.nullSafeEquals(this.priority, that.priority)
                && ObjectsExt.nullSafeEquals(this.labels, that.labels);
    }

    /**
     * An empty categoryName returns false before categoryId is looked at, so a known code with no
     * name does not count; toDebugString prints this result as shared.
     */
    public boolean isManagedServer() {
        if (StringUtils.isEmpty(getCategoryName()))
            return false;
        else
            return SessionCodes.isAnyKnownCode(categoryId);
    }

    public int getServerType() {
        return serverType;
    }

    /**
     * Tests one flag of featureMask through IntFlagChecker; a null mask answers false for every
     * flag.
     */
    public boolean supportsFeature(int feature) {
        if (featureMask == null) return false;
        return new IntFlagChecker(featureMask).isSet(feature);
    }

    public ServerInfo setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public ServerInfo setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * A token the computer is reached by instead of its uuid (an app link, an SOS code), with the
     * token's category (SessionCodes).
     */
    public ServerInfo setToken(String token, int category) {
        this.token = token;
        this.tokenCategory = category;
        return this;
    }

    public String getToken() {
        return token;
    }

    public int getTokenCategory() {
        return tokenCategory;
    }

    public boolean hasToken() {
        return !StringUtils.isEmpty(token);
    }

    /**
     * An SOS session is reached by its code, as the category name, under the category (the
     * connect mode) the code belongs to; SosFragment sets the same through setCategory.
     */
    public ServerInfo setSosTarget(String code, int connectMode) {
        return setCategory(code, connectMode);
    }

    /**
     * The same test as isManagedCategory, so any categoryId in that group counts both as SOS and
     * as managed.
     */
    public boolean isSos() {
        return SessionCodes.isCodeInGroup8Or10Or20To30(categoryId);
    }

    /**
     * Alias of getTransportType; setType likewise forwards to setTransportType.
     */
    public int getType() {
        return transportType;
    }

    public ServerInfo setType(int type) {
        return setTransportType(type);
    }

    public String getName() {
        return name;
    }

    /**
     * The mode overrides the reported type in this order: proxy (4) gives 11, cloud (7) gives 15,
     * agent (5) gives 14. Any other mode returns serverType. For example, connectionMode 7 with
     * serverType 5 yields 15.
     */
    public int getDisplayType() {
        if (isProxyMode()) {
            return 11;
        } else if (isCloudMode()) {
            return 15;
        } else if (isAgentMode()) {
            return 14;
        } else {
            return serverType;
        }
    }

    public boolean hasFeature(int feature) {
        if (features == null) return false;
        return features.getBit(feature);
    }

    public ServerInfo setFeatureMask(Integer featureMask) {
        this.featureMask = featureMask;
        return this;
    }

    /**
     * Hashes the same fields equals compares; changing any of them can change the hex id that
     * toDebugString prints.
     */
    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(name, hostName, peerId, address,
                ip, macAddress, listenPort, port, online, categoryName, categoryId,
                transportType, connectionType, groupName, serverType, version, features,
                featureMask, trusted, domain, enabled, userName, channelId,
                supportedIds, connectionMode, extra, serverOnline, addressList, sessionKey,
                accessLevel, activeCount, priority, labels);
    }

    /**
     * Reads connectionType, the field setPeerType writes.
     */
    public int getPeerType() {
        return connectionType;
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * With a mask, the bit must be set in both features and the mask; a null mask falls back to
     * features alone, and null features answer false in every case.
     */
    public boolean hasFeatureIn(int feature, BitFlags featuresMask) {
        if (features == null) return false;
        if (featuresMask != null)
            return features.getBit(feature) && featuresMask.getBit(feature);
        else
            return features.getBit(feature);
    }

    public ServerInfo setTransportType(int transportType) {
        this.transportType = transportType;
        return this;
    }

    public byte[] getMacAddress() {
        return macAddress;
    }

    /**
     * Either serverType 5 or features bit 12 is enough; featureMask plays no part here.
     */
    public boolean isCompatibleServer() {
        return 5 == serverType || hasFeature(12);
    }

    /**
     * Starts with the hash code in hex, so equal records produce the same prefix in logs; the
     * transport is printed by name through transportTypeName.
     */
    public String toDebugString() {
        return new StringBuffer()
                .append("<").append(Integer.toHexString(hashCode()))
                .append(" name:[" + name + "]")
                .append(" hostName:[" + hostName + "]")
                .append(" version:[" + version + "]")
                .append(" addr:" + address)
                .append(" IP:" + ip)
                .append(" Port:" + port)
                .append(" serverType:" + serverType)
                .append(" type:" + transportTypeName(getTransportType()))
                .append(" online:" + Boolean.toString(online))
                .append(" serverStatus:" + isServerOnline())
                .append(" shared:" + Boolean.toString(isManagedServer()))
                .append(" category:" + categoryId)
                .append(">")
                .toString();
    }

    public String getIp() {
        return ip;
    }

    /**
     * Needs features bit 24 and featureMask flag 2; a null features or a null featureMask gives
     * false.
     */
    public boolean supportsRelayFeature() {
        return hasFeature(24) && supportsFeature(2);
    }

    public String[] getAddressList() {
        return addressList;
    }

    /**
     * Needs features bit 23, featureMask flag 1, and a categoryId outside the isSpecialCategory
     * group.
     */
    public boolean isLocalCategory() {
        return hasFeature(23) && supportsFeature(1) && !isSpecialCategory();
    }

    /**
     * Needs features bit 28 and featureMask flag 3.
     */
    public boolean canManage() {
        return hasFeature(28) && supportsFeature(3);
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Bit 151 goes through hasFeatureIn, so a non-null featuresMask must carry it too; featureMask
     * flag 3 is also required, as in canManage.
     */
    public boolean canAccessFeature(BitFlags featuresMask) {
        return hasFeatureIn(151, featuresMask) && supportsFeature(3);
    }

    /**
     * Returns "" for null; getFullAddress reads the field directly rather than through this.
     */
    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public String getFullAddress(boolean withDomain) {
        if (!isEnabled()) return "";
        final boolean isDomainEmpty = StringUtils.isEmpty(domain);
        final boolean isUserNameEmpty = StringUtils.isEmpty(userName);
        if (isDomainEmpty && isUserNameEmpty)
            return "";
        else if (!isDomainEmpty && !isUserNameEmpty && withDomain)
            return new StringBuilder(domain).append("\\").append(userName).toString();
        else if (isUserNameEmpty) {
            if (withDomain)
                return domain;
            else
                return "";
        } else
            return userName;
    }

    /**
     * Unlike supportsFeature, a null featureMask counts as supported here; once a mask is set,
     * flag 0 decides.
     */
    public boolean hasBaseFeature() {
        if (featureMask == null) return true;
        return supportsFeature(0);
    }

    public String getMacAddressString() {
        return NetworkUtils.formatMacAddress(macAddress);
    }

    public boolean isAgentMode() {
        return connectionMode == 5;
    }

    public boolean isManagedServerType() {
        return StatusCodes.isState5Or10Or11Or14(serverType);
    }

    public int getListenPort() {
        return listenPort;
    }

    /**
     * Keeps Object's class@hash form; toDebugString gives the readable dump.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    public String getExtra() {
        return extra;
    }

    public ServerInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public ServerInfo setFeatures(BitFlags features) {
        this.features = features;
        return this;
    }

    public int getPort() {
        return port;
    }

    public ServerInfo setTrusted(boolean trusted) {
        this.trusted = trusted;
        return this;
    }

    public ServerInfo setServerType(int serverType) {
        this.serverType = serverType;
        return this;
    }

    public String getPeerId() {
        return peerId;
    }

    public ServerInfo setPeerType(int connectionType) {
        this.connectionType = connectionType;
        return this;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public ServerInfo setHostName(String hostName) {
        this.hostName = hostName;
        return this;
    }
}
