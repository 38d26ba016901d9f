/*
 * Holds an alert policy read from JSON by Gson: setting and mode strings, three int limits, a
 * profile_md5 string and a nested Capacity block of eighteen nullable Integer values. Both classes
 * define value equality over every field and build hashCode from exactly the same fields. Two
 * instances parsed from equal JSON therefore compare equal and can serve as map keys or set
 * members. toString prints every field, including the nested Capacity.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class BraravikPolicySystemAlert {
    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a plain one. The
     * ints compare with ==, and the rest go through Objects.equals, which treats two nulls as
     * equal. Capacity is compared through Capacity.equals, so equality is deep. Example: two
     * alerts that differ only in capacity, one null and one holding all-null values, are not
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BraravikPolicySystemAlert that = (BraravikPolicySystemAlert) o;
        return apiMax == that.apiMax &&
                queueMax == that.queueMax &&
                apiInterval == that.apiInterval &&
                Objects.equals(setting, that.setting) &&
                Objects.equals(mode, that.mode) &&
                Objects.equals(profileMD5, that.profileMD5) &&
                Objects.equals(capacity, that.capacity);
    }

    /**
     * Hashes the same seven fields that equals compares, which keeps the rule that equal objects
     * share a hash; Objects.hash boxes the ints, and a null capacity contributes 0.
     */
    @Override
    public int hashCode() {
        return Objects.hash(setting, mode, apiMax, queueMax, apiInterval, profileMD5, capacity);
    }

    @SerializedName("setting")
    private String setting;

    @SerializedName("mode")
    private String mode;

    /**
     * apiMax, queueMax and apiInterval are primitive ints, so a missing key reads as 0, and an
     * alert without the key equals one that sends 0 explicitly.
     */
    @SerializedName("api_max")
    private int apiMax;

    @SerializedName("queue_max")
    private int queueMax;


    @SerializedName("api_interval")
    private int apiInterval;


    /**
     * Only carried and compared as text; nothing in this class computes it.
     */
    @SerializedName("profile_md5")
    private String profileMD5;

    /**
     * Null when the JSON has no capacity object; equals, hashCode and toString all accept that
     * null.
     */
    @SerializedName("capacity")
    private Capacity capacity;

    /**
     * Eighteen boxed Integer values in D and M pairs, each null when its key is missing, which
     * keeps an absent value distinct from 0.
     */
    public static class Capacity {
        /**
         * Follows the same getClass rule as the outer equals; all eighteen fields go through
         * Objects.equals, so a field that is null on both sides matches, while null against 0 does
         * not.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Capacity capacity = (Capacity) o;
            return Objects.equals(cpuD, capacity.cpuD) &&
                    Objects.equals(cpuM, capacity.cpuM) &&
                    Objects.equals(memoryD, capacity.memoryD) &&
                    Objects.equals(memoryM, capacity.memoryM) &&
                    Objects.equals(freeDiskD, capacity.freeDiskD) &&
                    Objects.equals(freeDiskM, capacity.freeDiskM) &&
                    Objects.equals(onlineD, capacity.onlineD) &&
                    Objects.equals(onlineM, capacity.onlineM) &&
                    Objects.equals(availableUpdatesD, capacity.availableUpdatesD) &&
                    Objects.equals(availableUpdatesM, capacity.availableUpdatesM) &&
                    Objects.equals(updatePolicyD, capacity.updatePolicyD) &&
                    Objects.equals(updatePolicyM, capacity.updatePolicyM) &&
                    Objects.equals(swAddedD, capacity.swAddedD) &&
                    Objects.equals(swAddedM, capacity.swAddedM) &&
                    Objects.equals(swRemovedD, capacity.swRemovedD) &&
                    Objects.equals(swRemovedM, capacity.swRemovedM) &&
                    Objects.equals(eventD, capacity.eventD) &&
                    Objects.equals(eventM, capacity.eventM);
        }

        /**
         * Built from the same eighteen fields that equals lists, so equal instances hash alike; a
         * field added to one method must be added to the other.
         */
        @Override
        public int hashCode() {
            return Objects.hash(cpuD, cpuM, memoryD, memoryM, freeDiskD, freeDiskM, onlineD, onlineM, availableUpdatesD, availableUpdatesM, updatePolicyD, updatePolicyM, swAddedD, swAddedM, swRemovedD, swRemovedM, eventD, eventM);
        }

        /**
         * These fields are declared after equals and hashCode, so any new field must be added to
         * those two methods and to toString, or equality and printed output will skip it.
         */
        @SerializedName("cpu_d")
        private Integer cpuD;

        @SerializedName("cpu_m")
        private Integer cpuM;

        @SerializedName("memory_d")
        private Integer memoryD;

        @SerializedName("memory_m")
        private Integer memoryM;

        @SerializedName("free_disk_d")
        private Integer freeDiskD;

        @SerializedName("free_disk_m")
        private Integer freeDiskM;

        @SerializedName("online_d")
        private Integer onlineD;

        @SerializedName("online_m")
        private Integer onlineM;

        @SerializedName("available_updates_d")
        private Integer availableUpdatesD;

        @SerializedName("available_updates_m")
        private Integer availableUpdatesM;

        @SerializedName("update_policy_d")
        private Integer updatePolicyD;

        @SerializedName("update_policy_m")
        private Integer updatePolicyM;

        @SerializedName("sw_added_d")
        private Integer swAddedD;

        @SerializedName("sw_added_m")
        private Integer swAddedM;

        @SerializedName("sw_removed_d")
        private Integer swRemovedD;

        @SerializedName("sw_removed_m")
        private Integer swRemovedM;

        @SerializedName("event_d")
        private Integer eventD;

        @SerializedName("event_m")
        private Integer eventM;

        /**
         * The getters return the boxed value, so a caller that unboxes into an int gets a
         * NullPointerException when the key was missing.
         */
        public Integer getAvailableUpdatesD() {
            return availableUpdatesD;
        }

        public Integer getAvailableUpdatesM() {
            return availableUpdatesM;
        }

        public Integer getCpuD() {
            return cpuD;
        }

        public Integer getCpuM() {
            return cpuM;
        }

        public Integer getEventD() {
            return eventD;
        }

        public Integer getEventM() {
            return eventM;
        }

        public Integer getFreeDiskD() {
            return freeDiskD;
        }

        public Integer getFreeDiskM() {
            return freeDiskM;
        }

        public Integer getMemoryD() {
            return memoryD;
        }

        public Integer getMemoryM() {
            return memoryM;
        }

        public Integer getOnlineD() {
            return onlineD;
        }

        public Integer getOnlineM() {
            return onlineM;
        }

        public Integer getSwAddedD() {
            return swAddedD;
        }

        public Integer getSwAddedM() {
            return swAddedM;
        }

        public Integer getSwRemovedD() {
            return swRemovedD;
        }

        public Integer getSwRemovedM() {
            return swRemovedM;
        }

        public Integer getUpdatePolicyD() {
            return updatePolicyD;
        }

        public Integer getUpdatePolicyM() {
            return updatePolicyM;
        }

        /**
         * The setters store the value as given, null included, with no range check. Changing a
         * field after the object is placed in a hash-based collection changes its hashCode and can
         * make it unfindable there.
         */
        public void setAvailableUpdatesD(Integer availableUpdatesD) {
            this.availableUpdatesD = availableUpdatesD;
        }

        public void setAvailableUpdatesM(Integer availableUpdatesM) {
            this.availableUpdatesM = availableUpdatesM;
        }

        public void setCpuD(Integer cpuD) {
            this.cpuD = cpuD;
        }

        public void setCpuM(Integer cpuM) {
            this.cpuM = cpuM;
        }

        public void setEventD(Integer eventD) {
            this.eventD = eventD;
        }

        public void setEventM(Integer eventM) {
            this.eventM = eventM;
        }

        public void setFreeDiskD(Integer freeDiskD) {
            this.freeDiskD = freeDiskD;
        }

        public void setFreeDiskM(Integer freeDiskM) {
            this.freeDiskM = freeDiskM;
        }

        public void setMemoryD(Integer memoryD) {
            this.memoryD = memoryD;
        }

        public void setMemoryM(Integer memoryM) {
            this.memoryM = memoryM;
        }

        public void setOnlineD(Integer onlineD) {
            this.onlineD = onlineD;
        }

        public void setOnlineM(Integer onlineM) {
            this.onlineM = onlineM;
        }

        public void setSwAddedD(Integer swAddedD) {
            this.swAddedD = swAddedD;
        }

        public void setSwAddedM(Integer swAddedM) {
            this.swAddedM = swAddedM;
        }

        public void setSwRemovedD(Integer swRemovedD) {
            this.swRemovedD = swRemovedD;
        }

        public void setSwRemovedM(Integer swRemovedM) {
            this.swRemovedM = swRemovedM;
        }

        public void setUpdatePolicyD(Integer updatePolicyD) {
            this.updatePolicyD = updatePolicyD;
        }

        public void setUpdatePolicyM(Integer updatePolicyM) {
            this.updatePolicyM = updatePolicyM;
        }

        /**
         * Prints the values bare without quotes, with a missing one shown as null.
         */
        @Override
        public String toString() {
            return "Capacity{" +
                    "cpuD=" + cpuD +
                    ", cpuM=" + cpuM +
                    ", memoryD=" + memoryD +
                    ", memoryM=" + memoryM +
                    ", freeDiskD=" + freeDiskD +
                    ", freeDiskM=" + freeDiskM +
                    ", onlineD=" + onlineD +
                    ", onlineM=" + onlineM +
                    ", availableUpdatesD=" + availableUpdatesD +
                    ", availableUpdatesM=" + availableUpdatesM +
                    ", updatePolicyD=" + updatePolicyD +
                    ", updatePolicyM=" + updatePolicyM +
                    ", swAddedD=" + swAddedD +
                    ", swAddedM=" + swAddedM +
                    ", swRemovedD=" + swRemovedD +
                    ", swRemovedM=" + swRemovedM +
                    ", eventD=" + eventD +
                    ", eventM=" + eventM +
                    '}';
        }
    }

    /**
     * The getters return primitive values, which read 0 when the key was absent.
     */
    public int getApiInterval() {
        return apiInterval;
    }

    public int getApiMax() {
        return apiMax;
    }

    /**
     * Returns the nested object itself, so setters called on it also change this alert's equality
     * and hash.
     */
    public Capacity getCapacity() {
        return capacity;
    }

    public String getMode() {
        return mode;
    }

    public String getProfileMD5() {
        return profileMD5;
    }

    public int getQueueMax() {
        return queueMax;
    }

    public String getSetting() {
        return setting;
    }

    public void setApiInterval(int apiInterval) {
        this.apiInterval = apiInterval;
    }

    public void setApiMax(int apiMax) {
        this.apiMax = apiMax;
    }

    /**
     * Replaces the nested block outright; null is allowed, and equals then matches only another
     * alert whose capacity is also null.
     */
    public void setCapacity(Capacity capacity) {
        this.capacity = capacity;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setProfileMD5(String profileMD5) {
        this.profileMD5 = profileMD5;
    }

    public void setQueueMax(int queueMax) {
        this.queueMax = queueMax;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    /**
     * Wraps the three string fields in single quotes and prints the ints bare; capacity is printed
     * through Capacity.toString, or as null when it is absent.
     */
    @Override
    public String toString() {
        return "BraravikPolicySystemAlert{" +
                "setting='" + setting + '\'' +
                ", mode='" + mode + '\'' +
                ", apiMax=" + apiMax +
                ", queueMax=" + queueMax +
                ", apiInterval=" + apiInterval +
                ", profileMD5='" + profileMD5 + '\'' +
                ", capacity=" + capacity +
                '}';
    }
}
