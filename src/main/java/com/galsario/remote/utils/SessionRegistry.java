/*
 * Keeps a singleton registry of the open session ids for each device uuid, split by session type.
 * Whenever the filter accepts a session on register or unregister, it also writes a RecentServer
 * record through a DeviceViewModel. Types 0, 2 and 3 each have their own map and types 4 and 10
 * share one; each of these holds at most one id per uuid. SshSession instances go into a set per
 * uuid instead, so several can coexist, and queries read that set as type 8. Lookups take a uuid
 * directly, or a uid that toSessionUuid first maps through SessionData.
 */
package com.galsario.remote.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

import com.galsario.remote.database.RecentServer;
import com.galsario.remote.database.viewmodel.DeviceViewModel;
import com.galsario.remote.database.viewmodel.repository.DeviceRepository;
import com.galsario.remote.session.SessionData;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionTypeConstants;
import com.galsario.remote.session.builder.SshSession;

public class SessionRegistry {
    /**
     * getInstance creates this lazily under the class lock, and only the Context from the first
     * call is ever used.
     */
    private static SessionRegistry instance;

    private final Logger                         logger          = LoggerFactory.getLogger("ST-Remote");
    /**
     * Each single-id map is keyed by device uuid; getSessionMap chooses one by session type.
     */
    private final ConcurrentHashMap<String, Long> mainSessionIds   = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> type3SessionIds  = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> type2SessionIds  = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> type10SessionIds = new ConcurrentHashMap<>();
    // Sessions of type 8 may run several at once per uuid
    private final ConcurrentHashMap<String, Set<Long>> rdsSessionIds = new ConcurrentHashMap<>();
    /**
     * Consulted by both registerSession and unregisterSession before any RecentServer write.
     */
    private final SessionFilter sessionFilter = new ActiveSessionFilter();
    /**
     * The order in which getSessionIds gathers ids and getSessionFlags tests types; 8 here stands
     * for the SshSession sets.
     */
    private final int[]          sessionTypes    = {8, 0, 3, 2, 4, 10};
    private final DeviceViewModel sessionViewModel;

    private SessionRegistry(Context appCxt) {
        sessionViewModel = new DeviceViewModel(new DeviceRepository(appCxt));
    }


    @WorkerThread
    private void addSession(String uuid, long sessionId, int sessionType) {
        logger.trace("Main new session id, uuid:{}, sessionId:{}", uuid, sessionId);
        ConcurrentHashMap<String, Long> sessionIds = getSessionMap(sessionType);
        if (sessionIds != null) {
            // putIfAbsent keeps the first id, so a second session of the same type for a uuid
            // leaves the earlier id in place.
            sessionIds.putIfAbsent(uuid, sessionId);
        }
    }

    public synchronized static SessionRegistry getInstance(Context appCxt) {
        if (instance == null) {
            instance = new SessionRegistry(appCxt);
        }
        return instance;
    }


    @Nullable
    private ConcurrentHashMap<String, Long> getSessionMap(int sessionType) {
        ConcurrentHashMap<String, Long> sessionIds = null;
        // Returns null for 8 and for any unlisted type, and callers treat null as no session.
        // Because 4 and 10 share one map, an id registered under either is found under both.
        switch (sessionType) {
            case 0:
                sessionIds = mainSessionIds;
                break;
            case 2:
                sessionIds = type2SessionIds;
                break;
            case 3:
                sessionIds = type3SessionIds;
                break;
            case 4: // Fall through
            case 10:
                sessionIds = type10SessionIds;
                break;
        }
        return sessionIds;
    }


    public static String toSessionUuid(String uid) {
        // Returns null without consulting SessionData when StringUtils.isEmpty accepts uid.
        return StringUtils.isEmpty(uid) ? null : SessionData.INSTANCE.getString(uid);
    }

    @WorkerThread
    private void removeSession(String uuid, int sessionType) {
        logger.trace("Main remove session id, uuid:{}", uuid);
        ConcurrentHashMap<String, Long> sessionIds = getSessionMap(sessionType);
        if (sessionIds != null) {
            // The map entry is removed by uuid alone, so the stored id goes even if it differs
            // from the id of the session being unregistered.
            sessionIds.remove(uuid);
        }
    }

    @AnyThread
    public List<Long> getSessionIds(String uuid) {
        // A null uuid yields an empty list, never null; ids follow sessionTypes order, so
        // SshSession ids come first.
        List<Long> sessionIds = new ArrayList<>();
        if (uuid != null) {
            for (int sessionType : sessionTypes) {
                if (sessionType == 8) {
                    Set<Long> s = rdsSessionIds.get(uuid);
                    if (s != null) {
                        sessionIds.addAll(s);
                    }
                }
                else {
                    ConcurrentHashMap<String, Long> sessionIdsMap = getSessionMap(sessionType);
                    if ((sessionIdsMap != null) &&
                            (sessionIdsMap.get(uuid) != null)) {
                        sessionIds.add(sessionIdsMap.get(uuid));
                    }
                }
            }
        }
        return sessionIds;
    }

    @AnyThread
    public List<Long> getSessionIdsByUid(String uid, boolean isRdsUuid) {
        // With isRdsUuid, the uid is first mapped through toSessionUuid; an empty uid maps to null
        // and so gives an empty list.
        String uuid = (isRdsUuid) ? toSessionUuid(uid) : uid;
        return getSessionIds(uuid);
    }

    public SessionTypeConstants.SessionBitmap getSessionFlags(String uuid) {
        // Returns null, not an empty bitmap, for an empty uuid; otherwise it sets one bit for each
        // listed type that hasSession reports, with the type number as the bit index.
        SessionTypeConstants.SessionBitmap sessionFlags = null;
        if (!StringUtils.isEmpty(uuid)) {
            sessionFlags = new SessionTypeConstants.SessionBitmap();
            for (int sessionType : sessionTypes) {
                if (hasSession(uuid, sessionType)) {
                    sessionFlags.setBit(sessionType, true);
                }
            }
        }
        return sessionFlags;
    }

    public SessionTypeConstants.SessionBitmap getSessionFlagsByUid(String uid, boolean isRdsUuid) {
        String uuid = (isRdsUuid) ? toSessionUuid(uid) : uid;
        return getSessionFlags(uuid);
    }

    @AnyThread
    public List<Long> getSessionIdsOfType(String uuid, int sessionType) {
        List<Long> sessionIds = new ArrayList<>();
        if (uuid != null) {
            // An absent set falls through to the empty list at the end.
            if (sessionType == 8) {
                Set<Long> s = rdsSessionIds.get(uuid);
                if (s != null) {
                    sessionIds.addAll(s);
                    return sessionIds;
                }
            }
            else {
                ConcurrentHashMap<String, Long> sessionIdsMap = getSessionMap(sessionType);
                if ((sessionIdsMap != null) &&
                        (sessionIdsMap.get(uuid) != null)) {
                    sessionIds.add(sessionIdsMap.get(uuid));
                }
            }
        }
        return sessionIds;
    }

    @AnyThread
    public List<Long> getSessionIdsOfTypeByUid(String uid, boolean isRdsUuid, int sessionType) {
        String uuid = (isRdsUuid) ? toSessionUuid(uid) : uid;
        return getSessionIdsOfType(uuid, sessionType);
    }

    public boolean hasSession(String uuid, int sessionType) {
        // Type 8 counts only a non-empty set, because unregistering an SshSession leaves its set
        // in the map even after the set empties.
        if (StringUtils.isEmpty(uuid)) {
            return false;
        }
        if (sessionType == 8) {
            Set<Long> s = rdsSessionIds.get(uuid);
            return (s != null && !s.isEmpty());
        }
        else {
            ConcurrentHashMap<String, Long> sessionIdsMap = getSessionMap(sessionType);
            if (sessionIdsMap != null) {
                return sessionIdsMap.containsKey(uuid);
            }
        }
        return false;
    }

    public boolean hasSessionByUid(String uid, boolean isRdsUuid, int sessionType) {
        String uuid = (isRdsUuid) ? toSessionUuid(uid) : uid;
        return hasSession(uuid, sessionType);
    }

    public void registerSession(String account, @NonNull Session session) {
        logger.trace("");
        // deviceId is the uuid key in every map.
        final String deviceId = session.deviceId;
        final int sessionType = session.sessionType;
        if (session instanceof SshSession) {
            Set<Long> s = rdsSessionIds.get(deviceId);
            // If two threads register the first SshSession for a device at once, putIfAbsent makes
            // the loser adopt the winner's concurrent set, so no id is lost.
            if (s == null) {
                Set<Long> created = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
                s = rdsSessionIds.putIfAbsent(deviceId, created);
                if (s == null) {
                    s = created;
                }
            }
            s.add(session.sessionId);
            rdsSessionIds.put(deviceId, s);
        }
        else {
            this.addSession(deviceId, session.sessionId, sessionType);
        }
        // The record is written after the maps are updated and carries the session's start time.
        if (sessionFilter.shouldTrack(session)) {
            RecentServer rs = RecentServer.fromServerBean(session.server, account, sessionType);
            rs.setStartTimestamp(session.getStartTime());

            sessionViewModel.write(rs);
        }
    }

    public void unregisterSession(String account, @NonNull Session session) {
        logger.trace("");
        final String deviceId = session.deviceId;
        final int sessionType = session.sessionType;

        if (session instanceof SshSession) {
            Set<Long> s = rdsSessionIds.get(deviceId);
            // With no set for this device, the method returns before the RecentServer write as
            // well.
            if (s == null) {
                return;
            }
            // Only this session's id is removed; the set stays in the map even when empty.
            s.remove(session.sessionId);
            rdsSessionIds.put(deviceId, s);
        }
        else {
            this.removeSession(deviceId, sessionType);
        }

        // The record is built from the same inputs as in registerSession, so it also carries the
        // start time.
        if (sessionFilter.shouldTrack(session)) {
            RecentServer rs = RecentServer.fromServerBean(session.server, account, sessionType);
            rs.setStartTimestamp(session.getStartTime());

            sessionViewModel.write(rs);
        }
    }

    /**
     * A predicate that decides whether a session gets a RecentServer record.
     */
    public interface SessionFilter {
        /**
         * Check whether the session should be written as a RecentServer item
         *
         * @param session which need be verified
         * @return true if a RecentServer item should be written for the session
         */
        boolean shouldTrack(Session session);
    }

    public static class ActiveSessionFilter implements SessionFilter {

        @Override
        public boolean shouldTrack(Session session) {
            // A null session is never tracked; otherwise only sessions whose server reports
            // isPersonal() as false are written.
            if (session == null) {
                return false;
            }
            return !session.server.isPersonal();
        }
    }

    /**
     * Empties every id map but keeps the singleton and its DeviceViewModel; no RecentServer record
     * is written here.
     */
    public void clear() {
        mainSessionIds.clear();
        type3SessionIds.clear();
        type2SessionIds.clear();
        type10SessionIds.clear();
        rdsSessionIds.clear();
    }
}
