/*
 * Holds one page of history rows for a support session, bound by Gson. The page number, page size,
 * total and order, with a start and end time, wrap a list of HistoriesDTO rows, and each row has
 * an id, a description and a creation time. The accessors only get and set, and nothing is parsed
 * or derived.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikSSHistoryJson {

    @SerializedName("end_time")
    private String endTime;
    /**
     * This is null, not an empty list, when the histories key is missing, so check for null before
     * you iterate.
     */
    @SerializedName("histories")
    private List<HistoriesDTO> histories;
    /**
     * The order and both times stay as raw strings, and nothing here parses them or checks them
     * against each other.
     */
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

    public List<HistoriesDTO> getHistories() {
        return this.histories;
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

    public void setHistories(List<HistoriesDTO> histories) {
        this.histories = histories;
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
     * HistoriesDTO is a static nested class, so Gson can create it without an enclosing
     * BraravikSSHistoryJson instance.
     */
    public static class HistoriesDTO {
        @SerializedName("created_at")
        private String createdAt;
        @SerializedName("desc")
        private String desc;
        @SerializedName("id")
        private int id;

        public String getCreatedAt() {
            return this.createdAt;
        }

        public String getDesc() {
            return this.desc;
        }

        public int getId() {
            return this.id;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
