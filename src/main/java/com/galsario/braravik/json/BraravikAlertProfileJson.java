/*
 * Models an alert profile as Gson maps it: an id, a name and a policy map whose values are Item
 * objects, each holding one rule's settings under snake_case keys. Equality is by value all the
 * way down. The profile compares its three fields with Objects.equals, the map compares entry by
 * entry, and each Item then compares its sixteen fields. hashCode is built from the same fields,
 * so equal objects hash alike, and toString follows the same path, printing the map through
 * Item.toString.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BraravikAlertProfileJson {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("policy")
    private Map<String, Item> policy;

    /**
     * The getClass comparison means a subclass instance never equals a BraravikAlertProfileJson.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BraravikAlertProfileJson that = (BraravikAlertProfileJson) o;
        // Objects.equals treats two nulls as equal, so profiles that both lack a policy still
        // match; the map comparison delegates to Item.equals for each value.
        return Objects.equals(id, that.id)
                && Objects.equals(name, that.name)
                && Objects.equals(policy, that.policy);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map<String, Item> getPolicy() {
        return policy;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, keeping equal profiles on equal hashes; because
        // all three are mutable, changing one after the object goes into a hash set or is used as
        // a map key makes it unfindable.
        return Objects.hash(id, name, policy);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPolicy(Map<String, Item> policy) {
        this.policy = policy;
    }

    @Override
    public String toString() {
        // The policy map prints in its own format, with each value rendered by Item.toString.
        return "BraravikAlertProfileJson{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", policy=" + policy +
                '}';
    }

    /**
     * One policy entry. Every field is boxed, so a setting absent from the JSON reads null and
     * stays distinct from false or zero, and that null takes part in equals and hashCode.
     */
    public static class Item {
        /**
         * Read from bk2normal; the getter and setter spell it Bk2Normal.
         */
        @SerializedName("bk2normal")
        private Boolean bk2Normal;
        @SerializedName("category")
        private String category;
        @SerializedName("code")
        private String code;
        @SerializedName("cumulative_time")
        private Long cumulativeTime;
        @SerializedName("detailed_info")
        private String detailedInfo;
        @SerializedName("drive")
        private String drive;
        @SerializedName("event_id")
        private String eventId;
        /**
         * Compared with List.equals, so the same codes in a different order make two Items
         * unequal.
         */
        @SerializedName("event_type")
        private List<Integer> eventType;
        @SerializedName("important")
        private Boolean important;
        @SerializedName("log_type")
        private String logType;
        @SerializedName("optional")
        private Boolean optional;
        @SerializedName("over")
        private String over;
        @SerializedName("source")
        private String source;
        @SerializedName("status")
        private Boolean status;
        /**
         * The key for is a Java keyword, so it lands in a field named time.
         */
        @SerializedName("for")
        private Long time;
        @SerializedName("under")
        private String under;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Item item = (Item) o;
            // Checks the same sixteen fields that hashCode hashes, so the two stay consistent; a
            // new field has to be added to both, and to toString.
            return Objects.equals(code, item.code)
                    && Objects.equals(over, item.over)
                    && Objects.equals(time, item.time)
                    && Objects.equals(bk2Normal, item.bk2Normal)
                    && Objects.equals(drive, item.drive)
                    && Objects.equals(under, item.under)
                    && Objects.equals(optional, item.optional)
                    && Objects.equals(important, item.important)
                    && Objects.equals(status, item.status)
                    && Objects.equals(logType, item.logType)
                    && Objects.equals(eventType, item.eventType)
                    && Objects.equals(category, item.category)
                    && Objects.equals(eventId, item.eventId)
                    && Objects.equals(source, item.source)
                    && Objects.equals(detailedInfo, item.detailedInfo)
                    && Objects.equals(cumulativeTime, item.cumulativeTime);
        }

        public Boolean getBk2Normal() {
            return bk2Normal;
        }

        public String getCategory() {
            return category;
        }

        public String getCode() {
            return code;
        }

        public Long getCumulativeTime() {
            return cumulativeTime;
        }

        public String getDetailedInfo() {
            return detailedInfo;
        }

        public String getDrive() {
            return drive;
        }

        public String getEventId() {
            return eventId;
        }

        public List<Integer> getEventType() {
            return eventType;
        }

        public Boolean getImportant() {
            return important;
        }

        public String getLogType() {
            return logType;
        }

        public Boolean getOptional() {
            return optional;
        }

        public String getOver() {
            return over;
        }

        public String getSource() {
            return source;
        }

        public Boolean getStatus() {
            return status;
        }

        public Long getTime() {
            return time;
        }

        public String getUnder() {
            return under;
        }

        @Override
        public int hashCode() {
            // Objects.hash combines the arguments in the order listed, so the result depends on
            // that order; it must match equals only in which fields it uses, not in their order.
            return Objects.hash(code, over, time, bk2Normal, drive, under, optional, important, status, logType, eventType, category, eventId, source, detailedInfo, cumulativeTime);
        }

        public void setBk2Normal(Boolean bk2Normal) {
            this.bk2Normal = bk2Normal;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setCumulativeTime(Long cumulativeTime) {
            this.cumulativeTime = cumulativeTime;
        }

        public void setDetailedInfo(String detailedInfo) {
            this.detailedInfo = detailedInfo;
        }

        public void setDrive(String drive) {
            this.drive = drive;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setEventType(List<Integer> eventType) {
            this.eventType = eventType;
        }

        public void setImportant(Boolean important) {
            this.important = important;
        }

        public void setLogType(String logType) {
            this.logType = logType;
        }

        public void setOptional(Boolean optional) {
            this.optional = optional;
        }

        public void setOver(String over) {
            this.over = over;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setStatus(Boolean status) {
            this.status = status;
        }

        public void setTime(Long time) {
            this.time = time;
        }

        public void setUnder(String under) {
            this.under = under;
        }

        @Override
        public String toString() {
            // Prints strings inside quotes and other values bare, so a null string shows as 'null'
            // in quotes while a null Boolean shows as null.
            return "Item{" +
                    "code='" + code + '\'' +
                    ", over='" + over + '\'' +
                    ", time=" + time +
                    ", bk2Normal=" + bk2Normal +
                    ", drive='" + drive + '\'' +
                    ", under='" + under + '\'' +
                    ", optional=" + optional +
                    ", important=" + important +
                    ", status=" + status +
                    ", logType='" + logType + '\'' +
                    ", eventType=" + eventType +
                    ", category='" + category + '\'' +
                    ", eventId='" + eventId + '\'' +
                    ", source='" + source + '\'' +
                    ", detailedInfo='" + detailedInfo + '\'' +
                    ", cumulativeTime=" + cumulativeTime +
                    '}';
        }
    }
}
