/*
 * Holds the parsed form of a notifications message, filled by Gson from JSON. It carries a version
 * string, a subscribed-category number and a list of Node entries, and each Node may carry its own
 * list of SubPage pages. None of these classes has setters, so values arrive only through
 * deserialization and callers read them back through the getters.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikNotifiesJson {

    @SerializedName("msg_version")
    private String msgVersion;

    /**
     * The JSON key is plural, but it maps to one boxed Integer, so the value is null rather than 0
     * when the key is missing or null.
     */
    @SerializedName("subscribed_categories")
    private Integer subscribedCategory;

    /**
     * With no annotation, Gson takes the key from the field name "notifications" under its default
     * naming policy; the field stays null if the key is absent and is never an empty list by
     * itself.
     */
    private List<Node> notifications;

    /**
     * One page within a Node's subpages; every field is primitive or String, so a missing numeric
     * key reads back as 0.
     */
    public static class SubPage {
        @SerializedName("page_no")
        private int pageNo;
        @SerializedName("title")
        private String title;
        @SerializedName("image_url")
        private String imageUrl;
        @SerializedName("text")
        private String text;
        @SerializedName("link_text")
        private String linkText;
        @SerializedName("link_url")
        private String linkUrl;
        @SerializedName("link_style")
        private int linkStyle;

        public String getImageUrl() {
            return imageUrl;
        }

        public int getLinkStyle() {
            return linkStyle;
        }

        public String getLinkText() {
            return linkText;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public int getPageNo() {
            return pageNo;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * One notification entry; the fields without annotations take their JSON keys from their Java
     * names under Gson's default naming.
     */
    public static class Node {
        private int id;
        private int kind;
        private int category;
        private int severity;
        /**
         * since and until stay raw strings; nothing here parses them or compares them as times.
         */
        private String since;
        private String until;
        private boolean revoked;

        @SerializedName("kibana_tracking")
        private boolean kibanaTracking;
        @SerializedName("display_size")
        private String displaySize;
        @SerializedName("placements")
        private int placements;

        private String title;
        private String text;
        @SerializedName("link_text")
        private String linkText;
        @SerializedName("link_url")
        private String linkUrl;
        /**
         * Boxed here, unlike SubPage.linkStyle, so a missing link_style on a Node reads back as
         * null while on a subpage it reads back as 0.
         */
        @SerializedName("link_style")
        private Integer linkStyle;
        @SerializedName("image_url")
        private String imageUrl;
        @SerializedName("subpages")
        private List<SubPage> subpages;

        public int getCategory() {
            return category;
        }

        public String getDisplaySize() {
            return displaySize;
        }

        public int getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getKind() {
            return kind;
        }

        public Integer getLinkStyle() {
            return linkStyle;
        }

        public String getLinkText() {
            return linkText;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public int getPlacements() {
            return placements;
        }

        public int getSeverity() {
            return severity;
        }

        public String getSince() {
            return since;
        }

        /**
         * Returns the held list itself, so changes made through it show in this Node; null when
         * the JSON has no subpages key.
         */
        public List<SubPage> getSubpages() {
            return subpages;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public String getUntil() {
            return until;
        }

        public boolean isKibanaTracking() {
            return kibanaTracking;
        }

        public boolean isRevoked() {
            return revoked;
        }
    }

    public String getMsgVersion() {
        return msgVersion;
    }

    /**
     * Like getSubpages, returns the live list or null, not a copy.
     */
    public List<Node> getNotifications() {
        return notifications;
    }

    public Integer getSubscribedCategory() {
        return subscribedCategory;
    }
}
