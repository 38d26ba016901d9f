/*
 * Copies recent-server entries between the RecentServer bean and the ServerRecent Room row. The
 * identity fields (user id, uuid, session type) go through the constructors. The other eight
 * fields, name through expired, go through setters in the same order both ways.
 */
package com.galsario.remote.database.utils;

import androidx.annotation.Nullable;

import com.galsario.remote.database.RecentServer;
import com.galsario.remote.database.room.ServerRecent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainConverter implements RoomConverter<RecentServer, ServerRecent> {

    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    @Override
    public RecentServer fromRoom(@Nullable ServerRecent room) {

        if (room == null) return null;

        // The identity fields go into the constructor and the rest are copied one by one below. A
        // field added here must also be added to toRoom, or it is lost on a round trip.
        RecentServer serverRecent = new RecentServer(room.userId, room.uuid, room.sessionType);
        serverRecent.setName(room.name);
        serverRecent.setDevType(room.devType);
        serverRecent.setStartTimestamp(room.startTimestamp);
        serverRecent.setHostname(room.hostname);
        serverRecent.setShareToken(room.shareToken);
        serverRecent.setShareCategory(room.shareCategory);
        serverRecent.setSrsType(room.srsType);
        serverRecent.setExpired(room.expired);

        return serverRecent;
    }

    @Override
    public ServerRecent toRoom(@Nullable RecentServer bean) {
        // Mirrors the field set of fromRoom. The expired flag is read through isExpired rather
        // than a get accessor.
        ServerRecent server = new ServerRecent(bean.userId, bean.uuid, bean.sessionType);

        server.setName(bean.getName());
        server.setDevType(bean.getDevType());
        server.setStartTimestamp(bean.getStartTimestamp());
        server.setHostname(bean.getHostname());
        server.setShareToken(bean.getShareToken());
        server.setShareCategory(bean.getShareCategory());
        server.setSrsType(bean.getSrsType());
        server.setExpired(bean.isExpired());

        return server;
    }
}
