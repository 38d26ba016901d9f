/*
 * Pairs a single tag id with a list of device ids; the plural field devUuids is written under the
 * key dev_uuid as a JSON array.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikAssignTagJson {
    @SerializedName("dev_uuid")
    private List<String> devUuids;
    @SerializedName("tag_id")
    private int id;

    public List<String> getDevUuids() {
        return devUuids;
    }

    public int getId() {
        return id;
    }

    public void setDevUuids(List<String> devUuids) {
        this.devUuids = devUuids;
    }

    public void setId(int id) {
        this.id = id;
    }
}
