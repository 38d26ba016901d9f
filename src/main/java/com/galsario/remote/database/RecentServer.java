/*
 * A server that a user recently opened in a given session type, keyed by uuid, with conversions to
 * and from the app's ServerBean, RecentServerItem and ServerInfo beans. Share category 42 marks a
 * personal share. For such an entry uuid holds the server's session key instead of its uuid, and
 * the conversions and matchesServer branch on that. The key fields are final; fromServerBean fills
 * most of the others at once through the chainable setters.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.RecentServerItem;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.utils.ObjectsExt;

public class RecentServer implements DbRecord {
    @NonNull
    public final String userId;

    @NonNull
    public final String uuid;

    public final int sessionType;

    public RecentServer(@NonNull String userId, @NonNull String uuid, int sessionType) {
        this.userId = userId;
        this.uuid = uuid;
        this.sessionType = sessionType;
    }

    private String name;

    /**
     * Starts at 0xFFFF until setDevType is called; toBean and toServerBean pass the value on
     * unchanged.
     */
    private int devType = 0xFFFF;

    private long startTimestamp;

    private String hostname;

    // Share Token
    private String token;

    // Share Category
    private int category;

    // SRS type
    private int srsType;

    /**
     * Read by isConnectedBySelf; when true, toBean also marks the item connected and online.
     */
    private boolean self;

    /**
     * Written by setExpired, read by isExpired, and passed to RecentServerItem.setFavorite in
     * toBean.
     */
    private boolean favorite;

    public static RecentServer fromServerBean(ServerBean server, String userId, int sessionType) {
        // For a personal share the session key serves both as the uuid key and as the token, and
        // the category is forced to 42. Otherwise uuid, share token and category come from the
        // bean. Example: a personal share with session key k gives uuid k, token k and category
        // 42.
        return new RecentServer(userId, server.isPersonalShare() ? server.getSessionKey() : server.getUuid(), sessionType)
                .setName(server.getName())
                .setDevType(server.getDevType())
                .setShareToken(server.isPersonalShare() ? server.getSessionKey() : server.getShareToken())
                .setShareCategory(server.isPersonalShare() ? 42 : server.getShareCategory())
                .setSrsType(server.getSrsType());
    }

    public RecentServer setConnectedBySelf(boolean connected) {
        this.self = connected;
        return this;
    }

    public int getDevType() {
        return devType;
    }

    public RecentServer setDevType(int devType) {
        this.devType = devType;
        return this;
    }

    public RecentServer setExpired(boolean favorite) {
        this.favorite = favorite;
        return this;
    }
    public RecentServer setHostname(String hostname) {
        this.hostname = hostname;
        return this;
    }

    public String getHostname() {
        return hostname;
    }

    public boolean isConnectedBySelf() {
        return self;
    }

    public boolean isExpired() {
        return favorite;
    }


    // share category 42 marks a personal share
    public boolean isPersonalShare() {
        return category == 42;
    }

    public boolean matchesServer(ServerInfo server) {
        if (server == null)
            return false;

        // A personal share matches a server whose session key equals uuid.
        if (isPersonalShare() && ObjectsExt.nullSafeEquals(uuid, server.getSessionKey()))
            return true;
        // Any other entry matches only a server that has no session key and whose group name
        // equals uuid; toServerBean stores uuid as the group name.
        return !isPersonalShare() && !server.hasSessionKey() && ObjectsExt.nullSafeEquals(uuid, server.getGroupName());
    }

    /**
     * Category 8 counts as the group case for this check.
     */
    public boolean isShareCategoryGroup() {
        return category == 8;
    }

    public RecentServer setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public int getShareCategory() {
        return category;
    }


    public RecentServer setShareCategory(int category) {
        this.category = category;
        return this;
    }

    public RecentServer setShareToken(String token) {
        this.token = token;
        return this;
    }

    public String getShareToken() {
        return token;
    }

    public int getSrsType() {
        return srsType;
    }

    public RecentServer setSrsType(int type) {
        this.srsType = type;
        return this;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public RecentServer setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
        return this;
    }

    public RecentServerItem toBean() {
        RecentServerItem serverItem = new RecentServerItem();
        serverItem
                .setUserId(userId)
                .setName(name)
                .setHostName(hostname)
                .setDevType(devType)
                .setSessionType(sessionType)
                .setSrsType(srsType)
                .setTokenAndCategory(token, category)
                .setRdsUuid(isPersonalShare() ? uuid : null)
                .setUuid(uuid)
                .setConnectedBySelf(self)
                .setSessionStartTime(startTimestamp)
                .setFavorite(favorite)
        ;

        if (self) {
            serverItem.setConnected(true)
                    .setOnline(true);
        }
        return serverItem;
    }

    public ServerInfo toServerBean() {
        ServerInfo bean = new ServerInfo();
        bean.setGroupName(uuid);
        bean.setName(name);
        bean.setHostName(hostname);
        bean.setCategory(token, category);
        bean.setServerType(devType);
        bean.setConnectionMode(srsType);

        // For a personal share uuid holds the session key, so it is set as the bean's session key
        // as well as its group name, mirroring fromServerBean.
        if (category == 42) {
            bean.setSessionKey(uuid);
        }
        return bean;
    }

    @Override
    public String toString() {
        return "RecentServer{" +
                "userId='" + userId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", sessionType=" + sessionType +
                ", name='" + name + '\'' +
                ", devType=" + devType +
                ", startTimestamp=" + startTimestamp +
                ", hostname='" + hostname + '\'' +
                ", shareToken='" + token + '\'' +
                ", shareCategory=" + category +
                ", srsType=" + srsType +
                ", connectedBySelf=" + self +
                ", expired=" + favorite +
                '}';
    }
}
