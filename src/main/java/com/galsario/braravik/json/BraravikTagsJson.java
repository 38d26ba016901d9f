/*
 * Maps a JSON object holding a tags array. Each element binds conn_pool by annotation and
 * manageable, tag_id and tag_name by field name under Gson's default naming, and getId and getName
 * expose the last two under shorter names.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikTagsJson {
    private List<BraravikTagJson> tags;

    public List<BraravikTagJson> getTags() {
        return tags;
    }

    public class BraravikTagJson {
        @SerializedName("conn_pool")
        private Integer connPool;
        private Boolean manageable;
        private Integer tag_id;
        private String tag_name;

        public Integer getConnPool() {
            return connPool;
        }

        public Integer getId() {
            return tag_id;
        }

        public Boolean getManageable() {
            return manageable;
        }

        public String getName() {
            return tag_name;
        }
    }
}
