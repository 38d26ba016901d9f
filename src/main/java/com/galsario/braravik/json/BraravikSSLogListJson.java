/*
 * Holds a batch of session log entries and a flag that tells whether more entries remain.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikSSLogListJson {
    /**
     * Reads false when more_logs is missing.
     */
    @SerializedName("more_logs")
    private boolean moreLogs;
    /**
     * This is bound to the plural key support_session_logs and is null when that key is missing.
     */
    @SerializedName("support_session_logs")
    private List<BraravikSSInsertLogJson> supportSessionLog;

    public List<BraravikSSInsertLogJson> getSupportSessionLog() {
        return this.supportSessionLog;
    }

    public boolean isMoreLogs() {
        return this.moreLogs;
    }

    public void setMoreLogs(boolean moreLogs) {
        this.moreLogs = moreLogs;
    }

    public void setSupportSessionLog(List<BraravikSSInsertLogJson> supportSessionLog) {
        this.supportSessionLog = supportSessionLog;
    }
}
