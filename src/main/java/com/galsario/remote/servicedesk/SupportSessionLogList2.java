/*
 * Result of SupportSessionLog.parseLogList: the moreLogs flag from the server list and the parsed
 * entries, which stay null when the source had no log array.
 */
package com.galsario.remote.servicedesk;

import java.util.List;

public class SupportSessionLogList2 {
    private boolean moreLogs;
    private List<SupportSessionLog> supportSessionLog;

    public List<SupportSessionLog> getSupportSessionLog() {
        return supportSessionLog;
    }

    public boolean isMoreLogs() {
        return moreLogs;
    }

    public void setMoreLogs(boolean moreLogs) {
        this.moreLogs = moreLogs;
    }

    public void setSupportSessionLog(List<SupportSessionLog> supportSessionLog) {
        this.supportSessionLog = supportSessionLog;
    }

}
