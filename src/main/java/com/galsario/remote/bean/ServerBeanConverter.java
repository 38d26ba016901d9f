/*
 * Copies field values between ServerBean and ServerInfo, and copies session credentials onto a
 * ServerBean. Each conversion builds a fresh object through chained setters. The two directions do
 * not mirror each other, so converting a bean to info and back does not give back every field.
 */
package com.galsario.remote.bean;

import com.galsario.remote.session.builder.SessionCredentials;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerBeanConverter {
    private static final Logger log = LoggerFactory.getLogger("ST-Main");

    /**
     * Does nothing if either argument is null. Otherwise it passes the four credential values to
     * the bean's setters exactly as the credentials return them.
     */
    public static void applyTo(ServerBean serverBean, SessionCredentials sessionCredentials) {
        if (serverBean == null) return;
        if (sessionCredentials == null) return;
        serverBean.setAccessToken(sessionCredentials.getAccessToken());
        serverBean.setPassword(sessionCredentials.getPassword());
        serverBean.setKeyData(sessionCredentials.getKeyData());
        serverBean.setUserName(sessionCredentials.getUserName());
    }

    /**
     * No null check: a null serverInfo throws NullPointerException at the first getter. When the
     * info has a token, the token and token category are used. Without one, the category name
     * becomes the token and the plain category id is used.
     */
    public static ServerBean toServerBean(ServerInfo serverInfo) {
        return new ServerBean()
                .setUuid(serverInfo.getUuid())
                .setToken(serverInfo.hasToken() ? serverInfo.getToken() : serverInfo.getCategoryName())
                .setGroupName(serverInfo.getGroupName())
                .setCategoryId(serverInfo.hasToken() ? serverInfo.getTokenCategory() : serverInfo.getCategoryId())
                .setCategoryName(serverInfo.getCategoryName())
                .setFeatures(serverInfo.getFeatures())
                .setAddress(serverInfo.getAddress())
                .setIp(serverInfo.getIp())
                .setPort(serverInfo.getPort())
                .setPeerType(serverInfo.getPeerType())
                .setServerType(serverInfo.getServerType())
                .setTransportType(serverInfo.getTransportType())
                .setConnectionMode(serverInfo.getConnectionMode())
                .setName(serverInfo.getName())
                .setOnline(serverInfo.isOnline())
                .setFeatureMask(serverInfo.getFeatureMask())
                .setVersion(serverInfo.getVersion())
                .setListenPort(serverInfo.getListenPort())
                .setMacAddress(serverInfo.getMacAddress())
                .setSessionKey(serverInfo.getSessionKey())
                .setPriority(serverInfo.getPriority());
    }

    /**
     * Carries host into hostName and carries the resolution flag. Token, category, peer type,
     * version and session key are not copied, so they are lost in a round trip.
     */
    public static ServerInfo toServerInfo(ServerBean serverBean) {
        return new ServerInfo()
                .setUuid(serverBean.getUuid())
                .setGroupName(serverBean.getGroupName())
                .setFeatures(serverBean.getFeatures())
                .setHostName(serverBean.getHost())
                .setAddress(serverBean.getAddress())
                .setPort(serverBean.getPort())
                .setIp(serverBean.getIp())
                .setServerType(serverBean.getServerType())
                .setTransportType(serverBean.getTransportType())
                .setConnectionMode(serverBean.getConnectionMode())
                .setName(serverBean.getName())
                .setOnline(serverBean.isOnline())
                .setFeatureMask(serverBean.getFeatureMask())
                .setListenPort(serverBean.getListenPort())
                .setMacAddress(serverBean.getMacAddress())
                .setResolutionFlag(serverBean.getResolutionFlag())
                .setPriority(serverBean.getPriority());
    }
}
