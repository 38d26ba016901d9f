/*
 * Holds one page of file transfer log rows for a support session, bound by Gson. The page fields
 * and time window wrap a list of FileLogsDTO rows, and each row has an action, a file name, a
 * creation time, a result and its sizes. Each size comes twice: file_size and transfered_size as
 * strings, and original_file_size and original_transferred_size as ints. The accessors only get
 * and set, and nothing converts or compares the two forms.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Same paging layout as BraravikSSHistoryJson, with file_logs as the row list.
 */
public class BraravikSSSessionFileJson {

    @SerializedName("end_time")
    private String endTime;
    /**
     * This is null, not an empty list, when file_logs is missing.
     */
    @SerializedName("file_logs")
    private List<FileLogsDTO> fileLogs;
    @SerializedName("order")
    private String order;
    @SerializedName("page")
    private int page;
    @SerializedName("per_page_size")
    private int perPageSize;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("support_session_id")
    private int supportSessionId;
    /**
     * This is 0 when the key is missing, like page and perPageSize.
     */
    @SerializedName("total")
    private int total;

    public String getEndTime() {
        return this.endTime;
    }

    public List<FileLogsDTO> getFileLogs() {
        return this.fileLogs;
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

    public void setFileLogs(List<FileLogsDTO> fileLogs) {
        this.fileLogs = fileLogs;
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
     * FileLogsDTO is static nested, so Gson can create rows without an enclosing page object.
     */
    public static class FileLogsDTO {
        /**
         * The action and result stay as raw strings, with no enum mapping.
         */
        @SerializedName("action")
        private String action;
        @SerializedName("created_at")
        private String createdAt;
        /**
         * This size is kept as the string that was sent, and nothing here reads it as a number.
         */
        @SerializedName("file_size")
        private String fileSize;
        @SerializedName("name")
        private String name;
        /**
         * This is an int, so it holds at most 2147483647. A larger JSON number under this key or
         * original_transferred_size makes Gson throw instead of wrapping around.
         */
        @SerializedName("original_file_size")
        private int originalFileSize;
        /**
         * The key here is spelled original_transferred_size, while the string key below is
         * transfered_size. Each annotation must match its key exactly, or the field stays at its
         * default.
         */
        @SerializedName("original_transferred_size")
        private int originalTransferredSize;
        @SerializedName("result")
        private String result;
        /**
         * Gson matches the key exactly as written, so changing this annotation string would leave
         * the field null.
         */
        @SerializedName("transfered_size")
        private String transferedSize;

        public String getAction() {
            return this.action;
        }

        public String getCreatedAt() {
            return this.createdAt;
        }

        public String getFileSize() {
            return this.fileSize;
        }

        public String getName() {
            return this.name;
        }

        public int getOriginalFileSize() {
            return this.originalFileSize;
        }

        public int getOriginalTransferredSize() {
            return this.originalTransferredSize;
        }

        public String getResult() {
            return this.result;
        }

        public String getTransferedSize() {
            return this.transferedSize;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOriginalFileSize(int originalFileSize) {
            this.originalFileSize = originalFileSize;
        }

        public void setOriginalTransferredSize(int originalTransferredSize) {
            this.originalTransferredSize = originalTransferredSize;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setTransferedSize(String transferedSize) {
            this.transferedSize = transferedSize;
        }
    }
}
