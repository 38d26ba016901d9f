/*
 * Mutable event record filled in by SessionEventManager: the common type, time and state, plus
 * optional path and operation fields. Which optional fields are set depends on the event type, and
 * any field left unset stays null or zero.
 */
package com.galsario.remote.session.sessionevent;

public class SessionEventRecord implements SessionEvent {
    private EventType type;
    private long time;
    private EventState state;

    private String uuid;
    /**
     * Operation code for FILE_OPERATION events; it stays 0 for other types, and the manager sets
     * path and newPath only for codes 3, 4 and 5.
     */
    private int operation = 0;
    private String path;
    private String localPath;
    private String newPath;

    /**
     * Transfer code for FILE_FTC events; the manager fills localPath and remotePath only for codes
     * 0 and 1.
     */
    private int ftcOperation;
    private String remotePath;

    /**
     * The getters from SessionEvent are final, so subclasses cannot change how type, time and
     * state are read.
     */
    @Override
    public final EventType getType() {
        return type;
    }

    public int getFtcOperation() {
        return ftcOperation;
    }

    public String getUuid() {
        return uuid;
    }

    public int getOperation() {
        return operation;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getNewPath() {
        return newPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    @Override
    public final long getTime() {
        return time;
    }

    @Override
    public final EventState getState() {
        return state;
    }

    public void setState(EventState state) {
        this.state = state;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public void setFtcOperation(int ftcOperation) {
        this.ftcOperation = ftcOperation;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }
}
