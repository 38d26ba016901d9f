/*
 * Maps one channel from JSON, with snake_case keys bound through @SerializedName, a nested list of
 * technicians, and plain getters and setters over every field.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikChannelJson {
    /**
     * Boxed Boolean, so an absent card reads null, and unboxing it into a boolean would throw.
     */
    private Boolean card;
    private String desc;
    @SerializedName("has_in_queue_session")
    private Boolean hasInQueueSession;
    /**
     * Primitive int, so a missing id reads 0, the same as an explicit 0.
     */
    private int id;
    /**
     * default is a Java keyword, so the key lands in isDefault; as a primitive it reads false when
     * absent, and its accessors are isDefault and setDefault rather than get-style names.
     */
    @SerializedName("default")
    private boolean isDefault;
    private String name;
    private Integer priority;
    private Boolean psa;
    private Integer status;
    @SerializedName("support_session_number")
    private Integer supportSessionNumber;
    /**
     * Each element is parsed as a technician object; the list is null when the key is missing.
     */
    private List<BraravikTechnicianJson> technicians;
    @SerializedName("user_permission")
    private Long userPermission;

    public Boolean getCard() {
        return card;
    }

    public String getDesc() {
        return desc;
    }

    public Boolean getHasInQueueSession() {
        return hasInQueueSession;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getPriority() {
        return priority;
    }

    public Boolean getPsa() {
        return psa;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getSupportSessionNumber() {
        return supportSessionNumber;
    }

    public List<BraravikTechnicianJson> getTechnicians() {
        return technicians;
    }

    public Long getUserPermission() {
        return userPermission;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setCard(Boolean card) {
        this.card = card;
    }

    /**
     * Sets the value that Gson binds to the default key.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setHasInQueueSession(Boolean hasInQueueSession) {
        this.hasInQueueSession = hasInQueueSession;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setPsa(Boolean psa) {
        this.psa = psa;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setSupportSessionNumber(Integer supportSessionNumber) {
        this.supportSessionNumber = supportSessionNumber;
    }

    public void setTechnicians(List<BraravikTechnicianJson> technicians) {
        this.technicians = technicians;
    }

    public void setUserPermission(Long userPermission) {
        this.userPermission = userPermission;
    }
}
