/*
 * Keeps an in-memory log of session events for each source uuid and session type, as lists of
 * SessionEventRecord objects held in a nested map. A single lazily created instance is shared
 * through getInstance(). The record methods hold the object lock and accept only a non-empty uuid
 * with session type 3, silently ignoring anything else; each creates the list on first use and
 * appends a new timestamped record. recordTransferStatus turns a builder's status into connect
 * events, passing pause states through reportFailure, which drops some authentication errors;
 * getEvents and clearEvents read and empty the stored lists.
 */
package com.galsario.remote.session.sessionevent;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.utils.AccessFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionEventManager implements SessionEventRecorder {
    private final Logger logger = LoggerFactory.getLogger("ST-Log");

    private static SessionEventManager instance;

    /**
     * Synchronized on the class, so concurrent first calls still create just one instance.
     */
    public static synchronized SessionEventRecorder getInstance() {
        if (instance == null) {
            instance = new SessionEventManager();
        }
        return instance;
    }

    /**
     * Maps a source uuid to a map from session type to that pair's events, in insertion order.
     */
    private final ConcurrentHashMap<String, Map<Integer, List<SessionEvent>>> events = new ConcurrentHashMap<>();

    /**
     * Replaces any existing inner map for the uuid with one holding only this session type.
     * Callers invoke it only after getEvents has returned null, and since only type 3 is ever
     * recorded, no stored list is lost.
     */
    private List<SessionEvent> createEventList(@NonNull String uuid, int sessionType) {
        logger.trace("uuid:{}, sessionType:{}", uuid, sessionType);
        Map<Integer, List<SessionEvent>> map = new HashMap<>();
        List<SessionEvent> list = new ArrayList<>();
        map.put(sessionType, list);
        events.put(uuid, map);
        return list;
    }

    /**
     * Records FAILED unless the error is one of the skipped kinds. Authentication errors are
     * skipped. An ERROR_AUTH_BY_REASON error with reason 17, 12 or 13 is skipped, and so is reason 1 when
     * the server's access flags are not enabled. One with a null reason is still recorded.
     */
    private void reportFailure(SessionBuilder builder) {
        // With no error info or no error kind there is nothing to classify, so no event is
        // recorded.
        SessionBuilder.SessionError errorInfo = builder.getState();
        if (errorInfo == null) {
            return;
        }
        SessionBuilder.BuilderError errorType = errorInfo.error;
        if (errorType == null) {
            return;
        }
        switch (errorType) {
            case ERROR_AUTH_EMPTY_PWD:
            case ERROR_AUTH_NEED_OSC:
            case ERROR_AUTH_PASSIVE_RDP:
            case ERROR_AUTH_OSC_INVALID:
            case ERROR_AUTH_OSC_EXPIRED: {
                // authentication errors are not recorded as failures
                return;
            }

            case ERROR_AUTH_BY_REASON: {
                Integer code = errorInfo.authAck;
                if (code == null) {
                    break;
                }
                if (code == 17 || code == 12 || code == 13) {
                    return;
                }
                // For reason 1 with a null server the flag check is skipped, and FAILED is
                // recorded.
                if (code == 1) {
                    ServerBean server = builder.getServer();
                    if (server != null && !AccessFlags.of(server.getAccessFlags()).hasFlag1Or4()) {
                        return;
                    }
                }
            }
            break;

            default: {
                break;
            }
        }
        // Any error kind not listed above, including every other BuilderError value, ends here and
        // is recorded as FAILED.
        recordSessionConnect(builder.getSrcUuid(), builder.getSessionType(),
                SessionEvent.EventState.FAILED);
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public synchronized void recordFileOperation(String uuid, int sessionType, int operation,
                                                 SessionEvent.EventState eventState, String oldPath,
                                                 String newPath) {
        // do { } while (false) serves as a block that break can leave early; each break skips
        // recording with no log or exception.
        do {
            if (TextUtils.isEmpty(uuid)) {
                break;
            }
            if (3 != sessionType) {
                break;
            }

            // The uuid was checked non-empty above, so getEvents cannot throw here.
            List<SessionEvent> list = getEvents(uuid, sessionType);
            if (list == null) {
                list = createEventList(uuid, sessionType);
            }

            SessionEventRecord recorder = new SessionEventRecord();
            recorder.setType(SessionEvent.EventType.FILE_OPERATION);
            recorder.setTime(System.currentTimeMillis());
            recorder.setOperation(operation);

            // Operations 3 and 4 keep only the old path, and 5 keeps both; any other code leaves
            // both paths null on the record.
            switch (operation) {
                case 3:
                case 4: {
                    recorder.setPath(oldPath);
                }
                break;

                case 5: {
                    recorder.setPath(oldPath);
                    recorder.setNewPath(newPath);
                }
                break;

                default: {
                    break;
                }
            }
            recorder.setState(eventState);
            list.add(recorder);
        } while (false);
    }

    @Override
    public synchronized void recordFileFtc(String uuid, int sessionType, int ftcType,
                                           SessionEvent.EventState eventState, String localPath,
                                           String remotePath) {
        do {
            if (TextUtils.isEmpty(uuid)) {
                break;
            }
            if (3 != sessionType) {
                break;
            }

            List<SessionEvent> list = getEvents(uuid, sessionType);
            if (list == null) {
                list = createEventList(uuid, sessionType);
            }

            SessionEventRecord recorder = new SessionEventRecord();
            recorder.setType(SessionEvent.EventType.FILE_FTC);
            recorder.setTime(System.currentTimeMillis());
            recorder.setFtcOperation(ftcType);
            // Any ftcType other than 0 or 1 stores neither path.
            switch (ftcType) {
                case 0: {
                    recorder.setLocalPath(remotePath);
                    recorder.setRemotePath(localPath);
                }
                break;

                case 1: {
                    recorder.setLocalPath(localPath);
                    recorder.setRemotePath(remotePath);
                }
                break;

                default: {
                    break;
                }
            }

            recorder.setState(eventState);
            list.add(recorder);
        } while (false);
    }

    @Override
    public void recordTransferStatus(SessionBuilder builder) {
        if (builder == null) {
            return;
        }
        SessionBuilder.SessionInfo status = builder.getStatus();
        if (status == null) {
            return;
        }

        switch (status) {
            case STARTED: {
                recordSessionConnect(builder.getSrcUuid(), builder.getSessionType(),
                        SessionEvent.EventState.START);
            }
            break;

            case PAUSE: {
                // A pause is recorded as FAILED only when reportFailure does not filter out its
                // error.
                reportFailure(builder);
            }
            break;

            case FINISH: {
                recordSessionConnect(builder.getSrcUuid(), builder.getSessionType(),
                        SessionEvent.EventState.SUCCESS);
            }
            break;

            default:
                break;
        }
    }

    @Override
    public synchronized void recordSessionConnect(String uuid, int sessionType, SessionEvent.EventState eventState) {
        do {
            if (TextUtils.isEmpty(uuid)) {
                break;
            }
            if (3 != sessionType) {
                break;
            }

            List<SessionEvent> list = getEvents(uuid, sessionType);
            if (list == null) {
                list = createEventList(uuid, sessionType);
            }

            SessionEventRecord recorder = new SessionEventRecord();
            recorder.setType(SessionEvent.EventType.SESSION_CONNECT);
            recorder.setTime(System.currentTimeMillis());
            recorder.setState(eventState);
            list.add(recorder);
        } while (false);
    }

    @Override
    public synchronized void clearEvents(String uuid, int sessionType) {
        Map<Integer, List<SessionEvent>> map = events.get(uuid);
        if (map == null) {
            return;
        }
        List<SessionEvent> list = map.get(sessionType);
        if (list == null) {
            return;
        }
        list.clear();
    }

    @Nullable
    @Override
    public synchronized List<SessionEvent> getEvents(String uuid, int sessionType) {
        if (TextUtils.isEmpty(uuid)) {
            throw new IllegalArgumentException("uuid and sessionType should not be null");
        }

        Map<Integer, List<SessionEvent>> map = events.get(uuid);
        return map != null ? map.get(sessionType) : null;
    }
}
