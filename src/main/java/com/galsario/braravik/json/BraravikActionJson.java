/*
 * Holds one action record that Gson fills from JSON or writes back out. The snake_case keys map
 * onto camelCase fields through @SerializedName, and fields without the annotation use their own
 * names as keys unless the Gson instance sets another naming policy. There is no logic beyond
 * plain access: every getter returns the field as stored and every setter overwrites it.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikActionJson {
    @SerializedName("action_id")
    private String actionId;
    @SerializedName("action_log_id")
    private String actionLogId;
    @SerializedName("action_name")
    private String actionName;
    @SerializedName("action_type")
    private Integer actionType;
    private String checksum;
    @SerializedName("command_url")
    private String commandUrl;
    private String domain;
    /**
     * Reads 0 when download_retry is absent, the same value as an explicit zero.
     */
    @SerializedName("download_retry")
    private int downloadRetry;
    /**
     * Filled element by element from the files array; a missing key leaves null rather than an
     * empty list, so callers must check before iterating.
     */
    private List<BraravikFileInfo> files;
    @SerializedName("log_source")
    private String logSource;
    @SerializedName("max_log_size")
    private long maxLogSize;
    private String parameters;
    private String password;
    @SerializedName("reboot_warn")
    private int rebootWarn;
    @SerializedName("schedule_name")
    private String scheduleName;
    @SerializedName("time_limit")
    private long timeLimit;
    @SerializedName("upload_log")
    private String uploadLog;
    private String user;

    public String getActionId() {
        return actionId;
    }

    public String getActionLogId() {
        return actionLogId;
    }

    public String getActionName() {
        return actionName;
    }

    public Integer getActionType() {
        return actionType;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getCommandUrl() {
        return commandUrl;
    }

    public String getDomain() {
        return domain;
    }

    public int getDownloadRetry() {
        return downloadRetry;
    }

    public List<BraravikFileInfo> getFiles() {
        // Returns the same list object that was set or parsed, so changes made through it show up
        // in this instance.
        return files;
    }

    public String getLogSource() {
        return logSource;
    }

    public long getMaxLogSize() {
        return maxLogSize;
    }

    public String getParameters() {
        return parameters;
    }

    public String getPassword() {
        return password;
    }

    public int getRebootWarn() {
        return rebootWarn;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public String getUploadLog() {
        return uploadLog;
    }

    public String getUser() {
        return user;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setActionLogId(String actionLogId) {
        this.actionLogId = actionLogId;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setCommandUrl(String commandUrl) {
        this.commandUrl = commandUrl;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setDownloadRetry(int downloadRetry) {
        this.downloadRetry = downloadRetry;
    }

    public void setFiles(List<BraravikFileInfo> files) {
        // Stores the reference without copying, so later changes to the caller's list are seen
        // here.
        this.files = files;
    }

    public void setLogSource(String logSource) {
        this.logSource = logSource;
    }

    public void setMaxLogSize(long maxLogSize) {
        this.maxLogSize = maxLogSize;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRebootWarn(int rebootWarn) {
        this.rebootWarn = rebootWarn;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setUploadLog(String uploadLog) {
        this.uploadLog = uploadLog;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
