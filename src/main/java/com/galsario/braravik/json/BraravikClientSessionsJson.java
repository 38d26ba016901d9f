/*
 * Read-only view of a source device's sessions: Gson fills the name, the device id from
 * src_dev_uuid and the session list, and no setters exist.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikClientSessionsJson {
    private List<BraravikSessionJson> sessions;
    @SerializedName("src_name")
    private String srcName;
    @SerializedName("src_dev_uuid")
    private String srcUuid;

    public List<BraravikSessionJson> getSessions() {
        return sessions;
    }

    public String getSrcName() {
        return srcName;
    }

    public String getSrcUuid() {
        return srcUuid;
    }
}
