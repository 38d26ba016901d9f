/*
 * Represents one recently used server entry and bridges it to two other records: toServerBean and
 * toServerRecord export its fields, while updateFromServer pulls fresh values from a ServerInfo.
 * Matching a ServerInfo to this entry depends on tokenCategory: with 42 the uuid is compared to
 * the session key, otherwise to the group name. An update is gated first by that match and then by
 * a feature check chosen by sessionType, and no field changes unless both pass. Most setters
 * return this for chaining.
 */
package com.galsario.remote.bean;

import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.SessionCodes;
import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;

public class RecentServerItem implements Serializable {
    /**
     * Starts at 65535 until setDevType or a direct assignment changes it; public, unlike the other
     * fields.
     */
    public int devType = 65535;
    private boolean online = false;
    /**
     * Selects the capability check in updateFromServer; the default 0 requires hasBaseFeature.
     */
    private int sessionType = 0;
    private boolean checked = false;
    private long sessionStartTime;
    private String userId;
    private String name;
    private String hostName;
    private String domain;
    private String account;
    private String uuid;
    private String rdsUuid;
    private int srsType;
    private String token;
    private int tokenCategory;
    private int workType;
    private boolean connectedBySelf;
    private boolean connected;
    private boolean favorite;
    private boolean ready;

    /**
     * Copies identity, token, type, name, online and rdsUuid values into a new ServerBean;
     * hostName, domain, account and the connection flags are not carried over.
     */
    public static ServerBean toServerBean(RecentServerItem rsi) {
        return new ServerBean()
                .setUuid(rsi.getUuid())
                .setTokenCategory(rsi.getTokenCategory())
                .setToken(rsi.getToken())
                .setDevType(rsi.getDevType())
                .setWorkType(rsi.getWorkType())
                .setSrsType(rsi.getSrsType())
                .setName(rsi.getName())
                .setOnline(rsi.isOnline())
                .setRdsUuid(rsi.getRdsUuid());
    }

    public RecentServerItem() {
        super();
    }

    public boolean isSrsType4() {
        return 4 == srsType;
    }

    public boolean isTokenCategory42() {
        return 42 == tokenCategory;
    }

    public boolean isSrsType7() {
        return 7 == srsType;
    }

    /**
     * Null gives false. With tokenCategory 42, uuid "a" matches a ServerInfo whose session key is
     * "a" whatever its group name; any other category compares uuid with the group name instead.
     */
    public boolean matchesServer(ServerInfo si) {
        if (si == null) {
            return false;
        }

        if (isTokenCategory42() && ObjectsExt.nullSafeEquals(uuid, si.getSessionKey())) {
            return true;
        }
        if (!isTokenCategory42() && ObjectsExt.nullSafeEquals(uuid, si.getGroupName())) {
            return true;
        }
        return false;
    }

    /**
     * Delegates to SessionCodes; isSpecialAccess builds on this result.
     */
    public boolean isTokenCategorySupported() {
        return SessionCodes.isCode37Or38Or40Or43(tokenCategory);
    }

    /**
     * Needs both a non-empty token and a tokenCategory that SessionCodes accepts as known; either
     * alone gives false.
     */
    public boolean hasValidToken() {
        if (StringUtils.isEmpty(getToken())) {
            return false;
        }
        return SessionCodes.isAnyKnownCode(tokenCategory);
    }

    public boolean isTokenCategory8() {
        return 8 == tokenCategory;
    }

    public boolean isSrsType5() {
        return 5 == srsType;
    }

    public RecentServerItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public RecentServerItem setConnected(boolean connected) {
        this.connected = connected;
        return this;
    }

    /**
     * Setting true also sets connected, but setting false leaves connected as it was, so it has to
     * be cleared with setConnected.
     */
    public RecentServerItem setConnectedBySelf(boolean connectedBySelf) {
        this.connectedBySelf = connectedBySelf;
        if (connectedBySelf)
            this.connected = true;
        return this;
    }

    public RecentServerItem setDevType(int devType) {
        this.devType = devType;
        return this;
    }

    public RecentServerItem setFavorite(boolean favorite) {
        this.favorite = favorite;
        return this;
    }

    public RecentServerItem setHostName(String hostName) {
        this.hostName = hostName;
        return this;
    }

    public RecentServerItem setReady(boolean ready) {
        this.ready = ready;
        return this;
    }

    public RecentServerItem setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public RecentServerItem setAccount(String account) {
        this.account = account;
        return this;
    }

    public RecentServerItem setName(String name) {
        this.name = name;
        return this;
    }

    public RecentServerItem setOnline(boolean online) {
        this.online = online;
        return this;
    }

    public RecentServerItem setRdsUuid(String rdsUuid) {
        this.rdsUuid = rdsUuid;
        return this;
    }

    public RecentServerItem setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
        return this;
    }

    public RecentServerItem setSessionType(int sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public RecentServerItem setSrsType(int srsType) {
        this.srsType = srsType;
        return this;
    }

    /**
     * Token and category are set together because matchesServer, hasValidToken and
     * updateFromServer read them as a pair.
     */
    public RecentServerItem setTokenAndCategory(String token, int tokenCategory) {
        this.token = token;
        this.tokenCategory = tokenCategory;
        return this;
    }

    public RecentServerItem setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public RecentServerItem setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public int getDevType() {
        return devType;
    }

    public RecentServerItem setWorkType(int workType) {
        this.workType = workType;
        return this;
    }

    public String getHostName() {
        return hostName;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Builds a ServerInfo from this entry: uuid becomes the group name, rdsUuid the session key,
     * and token with its category goes through setCategory.
     */
    public ServerInfo toServerRecord() {
        return new ServerInfo()
                .setGroupName(uuid)
                .setName(name)
                .setHostName(hostName)
                .setCategory(token, tokenCategory)
                .setServerType(devType)
                .setConnectionMode(srsType)
                .setSessionKey(rdsUuid)
                .setOnline(online);
    }

    /**
     * Returns "" instead of null; getQualifiedName reads the field directly, not this getter.
     */
    public String getAccount() {
        return account == null ? "" : account;
    }

    /**
     * Empty unless ready. With ready set, domain "CORP" and account "bob": true gives "CORP\bob"
     * and false gives "bob". With only domain "CORP", true gives "CORP" and false gives ""; with
     * only account "bob", the result is "bob" either way.
     */
    public String getQualifiedName(boolean includeDomain) {
        if (!isReady()) {
            return "";
        }

        boolean domainIsEmpty = StringUtils.isEmpty(domain);
        boolean accountIsEmpty = StringUtils.isEmpty(account);

        if (domainIsEmpty && accountIsEmpty) {
            return "";
        } else if (!domainIsEmpty && !accountIsEmpty && includeDomain) {
            // combine domain + account
            return new StringBuilder(domain).append("\\").append(account).toString();
        } else if (accountIsEmpty) {
            // domain only, when requested
            return includeDomain ? domain : "";
        } else {
            // display just user name
            return account;
        }
    }

    /**
     * 更新本地数据
     *
     * @param serverInfo 数据
     * @return 更新
     */
    public boolean updateFromServer(ServerInfo serverInfo) {
        // A null or non-matching server returns false before anything changes, so the result tells
        // callers whether this entry was refreshed.
        if (serverInfo == null) {
            return false;
        }

        if (!matchesServer(serverInfo)) {
            return false;
        }

        // Each listed sessionType demands one capability of the server; sessionType 8 with
        // canManage false returns false and leaves the entry untouched. Types not listed skip the
        // check.
        switch (sessionType) {
            case 0:
                if (!serverInfo.hasBaseFeature()) {
                    return false;
                }
                break;
            case 8:
                if (!serverInfo.canManage()) {
                    return false;
                }
                break;
            case 2:
                if (!serverInfo.supportsRelayFeature()) {
                    return false;
                }
                break;
            case 3:
                if (!serverInfo.isLocalCategory()) {
                    return false;
                }
                break;
            case 4:
                if (!serverInfo.isCloudMode()) {
                    return false;
                }
                break;
            case 10:
                if (!serverInfo.canAccessFeature(null)) {
                    return false;
                }
                break;
            default:
                // other session types need no feature check
                break;
        }

        // Copies state from the server; connected follows isTrusted, while connectedBySelf is not
        // touched here.
        this.setOnline(serverInfo.isServerOnline())
                .setHostName(serverInfo.getHostName())
                .setName(serverInfo.getName())
                .setReady(serverInfo.isEnabled())
                .setDomain(serverInfo.getDomain())
                .setAccount(serverInfo.getUserName())
                .setConnected(serverInfo.isTrusted());
        // Tests the category held before this update, since setTokenAndCategory overwrites it:
        // category 42 or srsType 7 take the session key as token, others take the category name.
        // In every branch the category becomes getCategoryId.
        if (isTokenCategory42()) {
            this.setTokenAndCategory(serverInfo.getSessionKey(), serverInfo.getCategoryId());
        } else if (isSrsType7()) {
            this.setTokenAndCategory(serverInfo.getSessionKey(), serverInfo.getCategoryId());
        } else {
            this.setTokenAndCategory(serverInfo.getCategoryName(), serverInfo.getCategoryId());
        }
        return true;
    }

    public String getRdsUuid() {
        return rdsUuid;
    }

    public String getName() {
        return name;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public int getSessionType() {
        return sessionType;
    }

    public int getSrsType() {
        return srsType;
    }

    public String getToken() {
        return token;
    }

    public int getTokenCategory() {
        return tokenCategory;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public int getWorkType() {
        return workType;
    }

    /**
     * True for srsType 3, tokenCategory 8, or any category isTokenCategorySupported accepts; any
     * one of them suffices.
     */
    public boolean isSpecialAccess() {
        return 3 == srsType || isTokenCategory8() || isTokenCategorySupported();
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Omits domain, account, favorite and ready.
     */
    @Override
    public String toString() {
        return "RecentServerItem{" +
                "userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", hostName='" + hostName + '\'' +
                ", uuid='" + uuid + '\'' +
                ", rdsUuid='" + rdsUuid + '\'' +
                ", srsType=" + srsType +
                ", token='" + token + '\'' +
                ", tokenCategory=" + tokenCategory +
                ", devType=" + devType +
                ", isOnline=" + online +
                ", connected=" + connected +
                ", connectedBySelf=" + connectedBySelf +
                ", sessionStartTime=" + sessionStartTime +
                ", sessionType=" + sessionType +
                ", workType=" + workType +
                ", isChecked=" + checked +
                '}';
    }

    public boolean isConnectedBySelf() {
        return connectedBySelf;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isOnline() {
        return online;
    }
}
