/*
 * Gson binding for a device policy payload: the outer class maps the top-level keys onto nested
 * holder types, and each nested static class maps one sub-object. Keys carrying @SerializedName
 * bind under that name, while unannotated fields such as dev_uuid, policy, readonly and sys_info
 * bind under their own field names with Gson's default naming. Every holder is a plain bag of
 * fields with getters and setters, and all fields are object types, so after parsing a value reads
 * null whenever its key was absent or JSON null. The only logic is in
 * BraravikPolicy.getCustomHttpHeader, which wraps a loosely typed value, and in the two setMode
 * overloads of BraravikPolicyItemJson, which write the mode as a numeric string.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikPolicysJson {
    @SerializedName("alert_profile")
    private BraravikAlertProfileJson alertProfile;
    @SerializedName("backend_info")
    private BraravikBackendInfoJson backendInfo;
    /**
     * No annotation, so the JSON key is the field name dev_uuid itself, and renaming this field
     * changes the key it reads.
     */
    private String dev_uuid;
    @SerializedName("emm_policies")
    private BraravikEMMPolicy emmPolicies;
    /**
     * Binds the key policy, whose nested BraravikPolicy holds the per-feature entries.
     */
    private BraravikPolicy policy;
    @SerializedName("preference_policy")
    private BraravikPreferencePolicy preferencePolicy;
    /**
     * A Boolean wrapper rather than boolean, so an absent key stays null instead of false, and
     * code that unboxes getReadonly() in a condition throws NullPointerException in that case.
     */
    private Boolean readonly;
    /**
     * Bound by field name to the key sys_info, which carries the OS version and time zone as
     * strings.
     */
    private BraravikSysInfo sys_info;

    public BraravikAlertProfileJson getAlertProfile() {
        return alertProfile;
    }

    public BraravikBackendInfoJson getBackendInfo() {
        return backendInfo;
    }

    public String getDevUuid() {
        return dev_uuid;
    }

    public BraravikEMMPolicy getEmmPolicies() {
        return emmPolicies;
    }

    public BraravikPolicy getPolicy() {
        return policy;
    }

    public BraravikPreferencePolicy getPreferencePolicy() {
        return preferencePolicy;
    }

    public Boolean getReadonly() {
        return readonly;
    }

    public BraravikSysInfo getSysInfo() {
        return sys_info;
    }

    public void setAlertProfile(BraravikAlertProfileJson alertProfile) {
        this.alertProfile = alertProfile;
    }

    public void setBackendInfo(BraravikBackendInfoJson backendInfo) {
        this.backendInfo = backendInfo;
    }

    /**
     * The setter name drops the underscore while the field keeps it, because the field name is the
     * JSON key.
     */
    public void setDevUuid(String dev_uuid) {
        this.dev_uuid = dev_uuid;
    }

    public void setEmmPolicies(BraravikEMMPolicy emmPolicies) {
        this.emmPolicies = emmPolicies;
    }

    public void setPolicy(BraravikPolicy policy) {
        this.policy = policy;
    }

    public void setPreferencePolicy(BraravikPreferencePolicy preferencePolicy) {
        this.preferencePolicy = preferencePolicy;
    }

    public void setReadonly(Boolean readonly) {
        this.readonly = readonly;
    }

    public void setSysInfo(BraravikSysInfo sys_info) {
        this.sys_info = sys_info;
    }

    /**
     * Six policy slots, each an id and version pair, together with an enabled flag that, as a
     * Boolean, reads null rather than false when the key is missing.
     */
    public static class BraravikEMMPolicy {
        @SerializedName("alert_policy")
        private BraravikEMMPolicyItemJson alertPolicy;
        @SerializedName("antivirus_policy")
        private BraravikEMMPolicyItemJson antivirusPolicy;
        private Boolean enabled;
        @SerializedName("os_policy")
        private BraravikEMMPolicyItemJson osPolicy;
        @SerializedName("patch_policy")
        private BraravikEMMPolicyItemJson patchPolicy;
        @SerializedName("scripting_policy")
        private BraravikEMMPolicyItemJson scriptingPolicy;
        @SerializedName("streamer_policy")
        private BraravikEMMPolicyItemJson streamerPolicy;

        public BraravikEMMPolicyItemJson getAlertPolicy() {
            return alertPolicy;
        }

        public BraravikEMMPolicyItemJson getAntivirusPolicy() {
            return antivirusPolicy;
        }

        public Boolean getEnabled() {
            return enabled;
        }

        public BraravikEMMPolicyItemJson getOsPolicy() {
            return osPolicy;
        }

        public BraravikEMMPolicyItemJson getPatchPolicy() {
            return patchPolicy;
        }

        public BraravikEMMPolicyItemJson getScriptingPolicy() {
            return scriptingPolicy;
        }

        public BraravikEMMPolicyItemJson getStreamerPolicy() {
            return streamerPolicy;
        }

        public void setAlertPolicy(BraravikEMMPolicyItemJson alertPolicy) {
            this.alertPolicy = alertPolicy;
        }

        public void setAntivirusPolicy(BraravikEMMPolicyItemJson antivirusPolicy) {
            this.antivirusPolicy = antivirusPolicy;
        }

        public void setEnabled(Boolean enabled) {
            this.enabled = enabled;
        }

        public void setOsPolicy(BraravikEMMPolicyItemJson osPolicy) {
            this.osPolicy = osPolicy;
        }

        public void setPatchPolicy(BraravikEMMPolicyItemJson patchPolicy) {
            this.patchPolicy = patchPolicy;
        }

        public void setScriptingPolicy(BraravikEMMPolicyItemJson scriptingPolicy) {
            this.scriptingPolicy = scriptingPolicy;
        }

        public void setStreamerPolicy(BraravikEMMPolicyItemJson streamerPolicy) {
            this.streamerPolicy = streamerPolicy;
        }
    }

    /**
     * Both values stay as the raw strings from the payload, and nothing here parses the version or
     * checks the zone name.
     */
    public static class BraravikSysInfo {
        private String os_version;
        private String time_zone;

        public String getOsVersion() {
            return os_version;
        }

        public String getTimeZone() {
            return time_zone;
        }

        public void setOsVersion(String os_version) {
            this.os_version = os_version;
        }

        public void setTimeZone(String time_zone) {
            this.time_zone = time_zone;
        }
    }

    /**
     * Reference to one policy entry: the JSON key policy_id fills id, so getId returns that key's
     * value, and version binds under the same name as the field.
     */
    public static class BraravikEMMPolicyItemJson {
        @SerializedName("policy_id")
        private String id;
        @SerializedName("version")
        private String version;

        public String getId() {
            return id;
        }

        public String getVersion() {
            return version;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    /**
     * Entries bind to snake_case JSON names. The schedule, system alert and custom header entries
     * use types other than BraravikPolicyItemJson, so their shapes differ from the plain items.
     */
    public static class BraravikPolicy {
        @SerializedName("chat_session")
        private BraravikPolicyItemJson chatSession;
        @SerializedName("cmpt_session")
        private BraravikPolicyItemJson cmptSession;
        /**
         * Declared as Object so Gson accepts whatever JSON type arrives here and applies its
         * default object handling: a string stays a String, a number becomes a Double and an
         * object becomes a map. getCustomHttpHeader then passes on toString() of that value, so a
         * number 5 reaches the header type as 5.0 and an object {"X-A":"1"} reaches it as {X-A=1}.
         */
        @SerializedName("custom_http_header")
        private Object custom_http_header;
        @SerializedName("customized_token_access")
        private BraravikPolicyItemJson customizedTokenAccess;
        /**
         * Unannotated like inventory, local_relay, meeting, notification and sharing below, so
         * each of these binds under its own field name.
         */
        private BraravikPolicyItemJson dev_name;
        @SerializedName("diagnosis_session")
        private BraravikPolicyItemJson diagnosisSession;
        @SerializedName("file_session")
        private BraravikPolicyItemJson fileSession;
        @SerializedName("google_fcm")
        private BraravikPolicyItemJson googleFcm;
        private BraravikPolicyItemJson inventory;
        private BraravikPolicyItemJson local_relay;
        private BraravikPolicyItemJson meeting;
        private BraravikPolicyItemJson notification;
        @SerializedName("remote_relay_recording")
        private BraravikPolicyItemJson remoteRelayRecording;
        @SerializedName("remote_session")
        private BraravikPolicyItemJson remoteSession;
        /**
         * The Android-specific key scheduled_remote_command_android feeds scheduleCommand, and
         * scheduled_file_android below feeds scheduleFile, so the getter names drop the platform
         * suffix.
         */
        @SerializedName("scheduled_remote_command_android")
        private BraravikPolicyScheduleJson scheduleCommand;
        @SerializedName("scheduled_file_android")
        private BraravikPolicyScheduleJson scheduleFile;
        @SerializedName("scheduled_apk")
        private BraravikPolicyScheduleJson scheduledApk;
        @SerializedName("scheduled_reboot")
        private BraravikPolicyScheduleJson scheduledReboot;
        @SerializedName("sftp_session")
        private BraravikPolicyItemJson sftpSession;
        private BraravikPolicyItemJson sharing;
        /**
         * smart_action uses the same schedule type as the scheduled entries, not the plain
         * four-string item.
         */
        @SerializedName("smart_action")
        private BraravikPolicyScheduleJson smartAction;
        @SerializedName("ssh_session")
        private BraravikPolicyItemJson sshSession;
        /**
         * Typed as BraravikPolicySystemAlert, so this entry's shape follows that class rather than
         * the plain item.
         */
        @SerializedName("system_alert")
        private BraravikPolicySystemAlert systemAlert;

        public BraravikPolicyItemJson getChatSession() {
            return chatSession;
        }

        public BraravikPolicyItemJson getCmptSession() {
            return cmptSession;
        }

        /**
         * Builds a new BraravikCustomHttpHeader from toString() of the parsed value on every call,
         * so two calls never share an instance. A JSON string passes through unchanged. Returns
         * null when the key is absent or JSON null.
         */
        public BraravikCustomHttpHeader getCustomHttpHeader() {
            return custom_http_header != null ? new BraravikCustomHttpHeader(custom_http_header.toString()) : null;
        }

        public BraravikPolicyItemJson getCustomizedTokenAccess() {
            return customizedTokenAccess;
        }

        public BraravikPolicyItemJson getDevName() {
            return dev_name;
        }

        public BraravikPolicyItemJson getDiagnosisSession() {
            return diagnosisSession;
        }

        public BraravikPolicyItemJson getFileSession() {
            return fileSession;
        }

        public BraravikPolicyItemJson getGoogleFcm() {
            return googleFcm;
        }

        public BraravikPolicyItemJson getInventory() {
            return inventory;
        }

        public BraravikPolicyItemJson getLocalRelay() {
            return local_relay;
        }

        public BraravikPolicyItemJson getNotification() {
            return notification;
        }

        public BraravikPolicyItemJson getRemoteRelayRecording() {
            return remoteRelayRecording;
        }

        public BraravikPolicyItemJson getRemoteSession() {
            return remoteSession;
        }

        public BraravikPolicyScheduleJson getScheduleCommand() {
            return scheduleCommand;
        }

        public BraravikPolicyScheduleJson getScheduleFile() {
            return scheduleFile;
        }

        public BraravikPolicyScheduleJson getScheduledApk() {
            return scheduledApk;
        }

        public BraravikPolicyScheduleJson getScheduledReboot() {
            return scheduledReboot;
        }

        public BraravikPolicyItemJson getSftpSession() {
            return sftpSession;
        }

        public BraravikPolicyItemJson getSharing() {
            return sharing;
        }

        public BraravikPolicyScheduleJson getSmartAction() {
            return smartAction;
        }

        public BraravikPolicyItemJson getSshSession() {
            return sshSession;
        }

        public BraravikPolicySystemAlert getSystemAlert() {
            return systemAlert;
        }

        public void setChatSession(BraravikPolicyItemJson chatSession) {
            this.chatSession = chatSession;
        }

        public void setCmptSession(BraravikPolicyItemJson cmptSession) {
            this.cmptSession = cmptSession;
        }

        /**
         * Accepts only a String, which is stored in the Object field; getCustomHttpHeader later
         * hands that same text to the header constructor unchanged, and a null argument makes the
         * getter return null.
         */
        public void setCustomHttpHeader(String custom_http_header) {
            this.custom_http_header = custom_http_header;
        }

        public void setCustomizedTokenAccess(BraravikPolicyItemJson customizedTokenAccess) {
            this.customizedTokenAccess = customizedTokenAccess;
        }

        public void setDevName(BraravikPolicyItemJson dev_name) {
            this.dev_name = dev_name;
        }

        public void setDiagnosisSession(BraravikPolicyItemJson diagnosisSession) {
            this.diagnosisSession = diagnosisSession;
        }

        public void setFileSession(BraravikPolicyItemJson fileSession) {
            this.fileSession = fileSession;
        }

        public void setGoogleFcm(BraravikPolicyItemJson googleFcm) {
            this.googleFcm = googleFcm;
        }

        public void setInventory(BraravikPolicyItemJson inventory) {
            this.inventory = inventory;
        }

        public void setLocalRelay(BraravikPolicyItemJson local_relay) {
            this.local_relay = local_relay;
        }

        public void setMeeting(BraravikPolicyItemJson meeting) {
            this.meeting = meeting;
        }

        public void setNotification(BraravikPolicyItemJson notification) {
            this.notification = notification;
        }

        public void setRemoteRelayRecording(BraravikPolicyItemJson remoteRelayRecording) {
            this.remoteRelayRecording = remoteRelayRecording;
        }

        public void setRemoteSession(BraravikPolicyItemJson remoteSession) {
            this.remoteSession = remoteSession;
        }

        public void setScheduleCommand(BraravikPolicyScheduleJson scheduleCommand) {
            this.scheduleCommand = scheduleCommand;
        }

        public void setScheduleFile(BraravikPolicyScheduleJson scheduleFile) {
            this.scheduleFile = scheduleFile;
        }

        public void setScheduledApk(BraravikPolicyScheduleJson scheduledApk) {
            this.scheduledApk = scheduledApk;
        }

        public void setScheduledReboot(BraravikPolicyScheduleJson scheduledReboot) {
            this.scheduledReboot = scheduledReboot;
        }

        /**
         * Unlike most setters here, this one and setSshSession return this, so the two can be
         * chained, as in policy.setSftpSession(a).setSshSession(b).
         */
        public BraravikPolicy setSftpSession(BraravikPolicyItemJson sftpSession) {
            this.sftpSession = sftpSession;
            return this;
        }

        public void setSharing(BraravikPolicyItemJson sharing) {
            this.sharing = sharing;
        }

        public void setSmartAction(BraravikPolicyScheduleJson smartAction) {
            this.smartAction = smartAction;
        }

        public BraravikPolicy setSshSession(BraravikPolicyItemJson sshSession) {
            this.sshSession = sshSession;
            return this;
        }

        public void setSystemAlert(BraravikPolicySystemAlert systemAlert) {
            this.systemAlert = systemAlert;
        }
    }

    /**
     * Identifies a preference policy by the keys policy_id and policy_md5, and both stay exactly
     * the strings received.
     */
    public static class BraravikPreferencePolicy {
        @SerializedName("policy_id")
        private String id;
        @SerializedName("policy_md5")
        private String md5;

        public String getId() {
            return id;
        }

        public String getMd5() {
            return md5;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }

    /**
     * Common shape for plain feature entries: every value, including the check_interval_sw
     * interval and the numeric mode, is held as a string, and team_id binds to teamId.
     */
    public static class BraravikPolicyItemJson {
        @SerializedName("check_interval_sw")
        private String checkIntervalSw;
        private String mode;
        private String setting;
        @SerializedName("team_id")
        private String teamId;

        public String getCheckIntervalSw() {
            return checkIntervalSw;
        }

        public String getMode() {
            return mode;
        }

        public String getSetting() {
            return setting;
        }

        public String getTeamId() {
            return teamId;
        }

        public void setCheckIntervalSw(String checkIntervalSw) {
            this.checkIntervalSw = checkIntervalSw;
        }

        /**
         * Writes the constant's ordinal as decimal text, so RW at ordinal 2 stores "2" and HIDDEN
         * stores "0". Reordering POLICY_MODE would change what gets written, and a null argument
         * throws NullPointerException on ordinal().
         */
        public void setMode(POLICY_MODE mode) {
            this.mode = String.valueOf(mode.ordinal());
        }

        public void setSetting(String setting) {
            this.setting = setting;
        }

        public void setTeamId(String teamId) {
            this.teamId = teamId;
        }

        /**
         * Stores the text unchecked, so any string can be set, not only "0" to "2". Because both
         * overloads accept null, a literal setMode(null) does not compile without a cast that
         * picks one of them.
         */
        public void setMode(String mode) {
            this.mode = mode;
        }

        /**
         * Declaration order is the stored value, since setMode(POLICY_MODE) writes the ordinal
         * shown beside each constant.
         */
        public enum POLICY_MODE {
            HIDDEN,     // 0
            RO,         // 1
            RW          // 2
        }

        /**
         * The trailing numbers match each constant's ordinal, from 0 for NOT_SHARED to 4 for
         * SHARED_OWNER.
         */
        public enum SHARING_SETTINGS {
            NOT_SHARED,     //  0
            SHARED_ENTIRE,  //  1
            SHARED_MEMBER,  //  2
            SHARED_ADMIN,   //  3
            SHARED_OWNER    //  4
        }
    }
}
