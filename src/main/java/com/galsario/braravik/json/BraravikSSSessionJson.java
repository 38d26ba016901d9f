/*
 * Holds one page of session log rows for a support session, bound by Gson. Each SessionLogsDTO row
 * records one session: client and server IP, the src name, user email and srs name, the service
 * kind, status, duration, a note, and three flags that show whether chat, command and file lists
 * exist. The accessors only get and set, and nothing is parsed, mapped or checked.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Same paging layout as BraravikSSHistoryJson, with session_logs as the row list.
 */
public class BraravikSSSessionJson {
    @SerializedName("end_time")
    private String endTime;
    @SerializedName("order")
    private String order;
    @SerializedName("page")
    private int page;
    @SerializedName("per_page_size")
    private int perPageSize;
    /**
     * This is null when session_logs is missing, so check it before you iterate.
     */
    @SerializedName("session_logs")
    private List<SessionLogsDTO> sessionLogs;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("support_session_id")
    private int supportSessionId;
    /**
     * This is 0 when total is missing, and it is never checked against the size of sessionLogs.
     */
    @SerializedName("total")
    private int total;

    public String getEndTime() {
        return this.endTime;
    }

    public String getOrder() {
        return this.order;
    }

    public int getPage() {
        return this.page;
    }

    public int getPerPageSize() {
        return this.perPageSize;
    }

    public List<SessionLogsDTO> getSessionLogs() {
        return this.sessionLogs;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public int getSupportSessionId() {
        return this.supportSessionId;
    }

    public int getTotal() {
        return this.total;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPerPageSize(int perPageSize) {
        this.perPageSize = perPageSize;
    }

    public void setSessionLogs(List<SessionLogsDTO> sessionLogs) {
        this.sessionLogs = sessionLogs;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSupportSessionId(int supportSessionId) {
        this.supportSessionId = supportSessionId;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * SessionLogsDTO is static nested, so Gson can create each row without a page object.
     */
    public static class SessionLogsDTO {
        /**
         * Both IP addresses stay as raw strings, and nothing here checks their format.
         */
        @SerializedName("client_ip_addr")
        private String clientIpAddr;
        @SerializedName("created_at")
        private String createdAt;
        /**
         * This is 0 when duration is missing, so a missing value can't be told apart from a
         * zero-length session.
         */
        @SerializedName("duration")
        private int duration;
        /**
         * This flag and the other two has_* flags read false when their key is missing, so a
         * missing key looks the same as having no list.
         */
        @SerializedName("has_chat_list")
        private boolean hasChatList;
        @SerializedName("has_command_list")
        private boolean hasCommandList;
        @SerializedName("has_file_list")
        private boolean hasFileList;
        @SerializedName("id")
        private int id;
        @SerializedName("note")
        private String note;
        @SerializedName("server_ip_addr")
        private String serverIpAddr;
        /**
         * The service kind and status stay as raw strings, with no enum mapping.
         */
        @SerializedName("service_kind")
        private String serviceKind;
        /**
         * src_name and srs_name are different keys bound to different fields, so keep each
         * annotation string exactly as written.
         */
        @SerializedName("src_name")
        private String srcName;
        @SerializedName("src_user_email")
        private String srcUserEmail;
        @SerializedName("srs_name")
        private String srsName;
        @SerializedName("status")
        private String status;

        public String getClientIpAddr() {
            return this.clientIpAddr;
        }

        public String getCreatedAt() {
            return this.createdAt;
        }

        public int getDuration() {
            return this.duration;
        }

        public int getId() {
            return this.id;
        }

        public String getNote() {
            return this.note;
        }

        public String getServerIpAddr() {
            return this.serverIpAddr;
        }

        public String getServiceKind() {
            return this.serviceKind;
        }

        public String getSrcName() {
            return this.srcName;
        }

        public String getSrcUserEmail() {
            return this.srcUserEmail;
        }

        public String getSrsName() {
            return this.srsName;
        }

        public String getStatus() {
            return this.status;
        }

        /**
         * Gson reads and writes the fields directly, not these getters, so renaming the getter
         * leaves the JSON unchanged.
         */
        public boolean isHasChatList() {
            return this.hasChatList;
        }

        public boolean isHasCommandList() {
            return this.hasCommandList;
        }

        public boolean isHasFileList() {
            return this.hasFileList;
        }

        /**
         * The setters store values as given, with no checks, and Gson does not call them.
         */
        public void setClientIpAddr(String clientIpAddr) {
            this.clientIpAddr = clientIpAddr;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setHasChatList(boolean hasChatList) {
            this.hasChatList = hasChatList;
        }

        public void setHasCommandList(boolean hasCommandList) {
            this.hasCommandList = hasCommandList;
        }

        public void setHasFileList(boolean hasFileList) {
            this.hasFileList = hasFileList;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setServerIpAddr(String serverIpAddr) {
            this.serverIpAddr = serverIpAddr;
        }

        public void setServiceKind(String serviceKind) {
            this.serviceKind = serviceKind;
        }

        public void setSrcName(String srcName) {
            this.srcName = srcName;
        }

        public void setSrcUserEmail(String srcUserEmail) {
            this.srcUserEmail = srcUserEmail;
        }

        public void setSrsName(String srsName) {
            this.srsName = srsName;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
