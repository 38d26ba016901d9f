/*
 * Declares the recording and query operations for session events, keyed by source uuid and session
 * type. SessionEventManager implements it, and its recordTransferStatus derives connect events
 * from a SessionBuilder's status.
 */
package com.galsario.remote.session.sessionevent;

import com.galsario.remote.session.builder.SessionBuilder;

import java.util.List;

public interface SessionEventRecorder {
    void recordFileOperation(String uuid, int sessionType, int operation,
                             SessionEvent.EventState eventState, String filePath, String fileNewPath);

    void recordFileFtc(String uuid, int sessionType, int ftcType,
                       SessionEvent.EventState eventState, String localPath, String remotePath);

    void recordTransferStatus(SessionBuilder builder);

    void recordSessionConnect(String uuid, int sessionType, SessionEvent.EventState eventState);

    void clearEvents(String uuid, int sessionType);

    List<SessionEvent> getEvents(String uuid, int sessionType);
}
