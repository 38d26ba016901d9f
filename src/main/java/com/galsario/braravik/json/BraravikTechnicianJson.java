package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

/**
 * A technician of a service-desk channel.
 */
public class BraravikTechnicianJson {
    private int id;
    private String email;
    private String group;
    private int status;
    @SerializedName("user_permission")
    private Long userPermission;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGroup() {
        return group;
    }

    public int getStatus() {
        return status;
    }

    public Long getUserPermission() {
        return userPermission;
    }
}
