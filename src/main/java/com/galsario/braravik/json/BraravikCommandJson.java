/*
 * Gson fills this command message by reflection. Each field takes the JSON key given in its
 * @SerializedName or, without an annotation, its own field name, and a key that is absent leaves
 * the field null. Readers use the getters, which fall into three kinds. Plain getters return the
 * raw wrapper or nested object and may return null. Most is-getters turn a missing flag into
 * false, and getReboot turns a missing value into -1. A few derive a value, such as
 * getDisconnSessions splitting a comma list and isResetPwdValid asking the nested reset_password
 * object. No setters or constructors are declared, so the fields are only populated through
 * reflection and then read.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.regex.PatternSyntaxException;

public class BraravikCommandJson {

    private Boolean copy_paste;
    private Boolean remote_print;
    private Boolean file_transfer;
    private Boolean change_uuid;
    private Boolean auto_update;
    private Boolean update_policy;
    private Boolean device_auth;
    /**
     * The annotation separates the Java name from the key: this field reads policy_interval, so
     * the field can be renamed without changing what is parsed.
     */
    @SerializedName("policy_interval")
    private Integer policyInterval;
    @SerializedName("disconn_sessions")
    private String disconnSessions;
    private Boolean force_logoff;
    private Boolean force_disconn;
    @SerializedName("session_disconn")
    private Boolean sessionDisconn;
    /**
     * Left null when the key is absent; getReboot reports that case as -1, so an explicit -1 in
     * the JSON cannot be told apart from a missing key.
     */
    private Integer reboot;
    @SerializedName("action_reboot")
    private BraravikActionJson actionReboot;
    private List<BraravikWakeupJson> wake_up;
    private Boolean api_tracking;
    /**
     * Parsed as a number but exposed only as text through get2SVMethod.
     */
    private Integer two_step_verification;

    private Boolean upload_log;
    private Boolean rm_rmm;
    private Boolean multi_monitor;
    private Boolean terminal_session;

    @SerializedName("report_inventory_delay")
    private Integer inventoryDelay;
    @SerializedName("report_inventory")
    private List<BraravikReportInventory> reportInventory;
    private Boolean gateway_relay;

    @SerializedName("action_apk")
    private BraravikActionJson actionApk;
    @SerializedName("action_file_android")
    private BraravikActionJson actionFile;
    @SerializedName("action_remote_command_android")
    private BraravikActionJson actionCommand;
    @SerializedName("update_preference")
    private Integer updatePreference;
    @SerializedName("blank_screen")
    private Boolean blankScreen;
    @SerializedName("google_fcm")
    private Boolean googleFcm;

    /**
     * Returns null for a missing or empty value, otherwise the untrimmed pieces between commas.
     * For example, "1,2" gives ["1","2"], "1,,2" gives ["1","","2"] and "1, 2" gives ["1"," 2"].
     * String.split drops trailing empty pieces, so "1,2," gives ["1","2"] and "," gives an empty
     * array rather than null.
     */
    public String[] getDisconnSessions() {
        String[] retVal = null;
        if (disconnSessions != null && !disconnSessions.isEmpty()) {
            try {
                retVal = disconnSessions.split(",");
            } catch (PatternSyntaxException e) {
                // leave result null
            }
        }
        return retVal;
    }

    /**
     * Returns the raw wrapper, so the result is null when enable_emm_policies is absent; unlike
     * most is-getters it does not default to false.
     */
    public Boolean getEnableEMMPolicies() {
        return enableEMMPolicies;
    }

    /**
     * Declarations sit between methods here; Gson matches by annotation or name, so a field's
     * position in the class has no effect on parsing.
     */
    @SerializedName("enable_emm_policies")
    private Boolean enableEMMPolicies;

    @SerializedName("update_streamer_policy")
    private Integer updateStreamerPolicy;


    @SerializedName("update_preference_policy")
    private Boolean updatePreferencePolicy;
    @SerializedName("lock_km")
    private Boolean lockKM;
    @SerializedName("lock_screen_intentional")
    private Integer lockScreenIntentional;
    @SerializedName("lock_screen_unintentional")
    private Integer lockScreenUnintentional;

    @SerializedName("update_infra_gen")
    private Integer updateInfraGen;
    public Integer getUpdateInfraGen() {
        return updateInfraGen;
    }

    @SerializedName("remote_mic")
    private Boolean remoteMic;

    public Boolean getRemoteMic() {
        return remoteMic;
    }

    /**
     * Parsed into the nested DeviceRedirect type; an absent key leaves this null, and each of its
     * three flags can also be null on its own.
     */
    @SerializedName("device_redirect")
    private DeviceRedirect deviceRedirect;

    public DeviceRedirect getDeviceRedirect() {
        return deviceRedirect;
    }

    @SerializedName("update_notification")
    private Integer updateNotification;
    public Integer getUpdateNotification() {
        return updateNotification;
    }

    @SerializedName("chat_transcript")
    private String chatTranscript;
    public String getChatTranscript() {
        return chatTranscript;
    }

    private Integer questionnaire;
    public Integer getQuestionnaire(){
        return questionnaire;
    }

    @SerializedName("aggregate_permission")
    private String aggregatePermission;
    public String getAggregatePermission() {
        return aggregatePermission;
    }

    @SerializedName("reset_relay")
    private Boolean resetRelay;
    public Boolean getResetRelay() {
        return resetRelay;
    }

    @SerializedName("request_permission")
    private BraravikRequestPermissionCommand requestPermission;
    public BraravikRequestPermissionCommand getRequestPermission() {
        return requestPermission;
    }

    @SerializedName("ss_info_change")
    private Boolean ssInfoChange;
    public Boolean getSsInfoChange() {
        return ssInfoChange;
    }

    public Boolean getUpdatePreferencePolicy() {
        return updatePreferencePolicy;
    }

    public Integer getUpdateStreamerPolicy() {
        return updateStreamerPolicy;
    }

    private BraravikRedeployJson redeploy;
    public BraravikRedeployJson getRedeploy(){
        return redeploy;
    }

    @SerializedName("pop_up")
    private BraravikCommandPopUp popUp;
    public BraravikCommandPopUp getPopUp(){
        return popUp;
    }

    @SerializedName("reset_password")
    private BraravikRestPassword restPassword;
    public BraravikRestPassword getRestPassword(){
        return restPassword;
    }

    /**
     * Returns false when reset_password was absent, otherwise whatever the nested object's isValid
     * reports, so callers can test this before calling getRestPassword without their own null
     * check.
     */
    public boolean isResetPwdValid() {
        return restPassword != null && restPassword.isValid();
    }


    public BraravikActionJson getActionApk(){
        return actionApk;
    }
    public BraravikActionJson getActionFile(){
        return actionFile;
    }
    public BraravikActionJson getActionCommand(){
        return actionCommand;
    }
    public Integer getUpdatePreference() {return updatePreference;}
    public Boolean getBlankScreen(){return blankScreen;}
    public Boolean getGoogleFcm() {return  googleFcm;}
    public Integer getInventoryDelay() {
        return inventoryDelay;
    }
    public List<BraravikReportInventory> getReportInventory() {
        return reportInventory;
    }
    /**
     * The result is a primitive boolean, so a missing update_policy reads as false and callers
     * cannot tell an absent key from an explicit false; the same holds for the other getters that
     * use this null-to-false pattern.
     */
    public boolean isUpdatePolicy() {
        return update_policy != null ? update_policy : false;
    }
    public Integer getPolicyInterval() {
        return policyInterval;
    }
    public boolean isForceLogOff() {
        return force_logoff != null ? force_logoff : false;
    }
    public boolean isForceDisconn() { return force_disconn != null ? force_disconn : false; }
    public boolean isDisconnSession() { return sessionDisconn != null ? sessionDisconn : false; }
    /**
     * Maps a missing reboot to -1 instead of null: no key gives -1, and "reboot": 3 gives 3.
     */
    public Integer getReboot() { return reboot != null ? reboot : -1; }
    public BraravikActionJson getActionReboot() {
        return actionReboot;
    }
    public List<BraravikWakeupJson> getWakeUp() { return wake_up; }
    public boolean isApiTracking() { return api_tracking != null ? api_tracking : false; }
    /**
     * Declared to return Boolean yet never null, because null is replaced by false before boxing;
     * the same is true of the next three getters.
     */
    public Boolean  isTerminalSession() { return terminal_session != null ? terminal_session  : false; }
    public Boolean  isUploadLog() { return upload_log != null ? upload_log  : false; }
    public Boolean  isRemoveRmm() { return rm_rmm != null ? rm_rmm  : false; }
    public Boolean  isMultiMonitor() { return multi_monitor != null ? multi_monitor  : false; }

    /**
     * Converts the number to its decimal text, so 2 becomes "2"; a missing key gives null rather
     * than a default.
     */
    public String get2SVMethod() {
        return this.two_step_verification == null ? null : this.two_step_verification.toString();
    }
    /**
     * Unlike its neighbours this getter returns the raw wrapper, so a missing copy_paste yields
     * null and unboxing the result into a boolean throws NullPointerException; isRemotePrint and
     * isFileTransfer behave the same way.
     */
    public Boolean  isCopyPaste() { return copy_paste ; }
    public Boolean  isGatewayRelay() { return gateway_relay != null ? gateway_relay  : false; }
    public Boolean  isRemotePrint() { return remote_print ; }
    public Boolean  isFileTransfer() { return file_transfer ; }
    public Boolean  isChangeUuid() { return change_uuid != null ? change_uuid  : false; }
    public Boolean  isAutoUpdate() { return auto_update != null ? auto_update  : false; }
    public Boolean  isDeviceAuth() { return device_auth != null ? device_auth  : false; }
    public Boolean  getLockKM() {
        return lockKM ;
    }
    public Integer getLockScreenIntentional() {
        return lockScreenIntentional;
    }
    public Integer getLockScreenUnintentional() {
        return lockScreenUnintentional;
    }

    /**
     * Static nested class, so Gson can build it with its implicit no-argument constructor; it
     * reads the keys browser, display_size and link_url.
     */
    public static class BraravikCommandPopUp{
        private Boolean browser;
        @SerializedName("display_size")
        private String dispSize;
        @SerializedName("link_url")
        private String linkUrl;

        public Boolean getBrowser() {
            return browser;
        }

        /**
         * The getter name, the field dispSize and the key display_size all refer to the same
         * value.
         */
        public String getDisplaySize() {
            return dispSize;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }

    @Override
    public String toString() {
        // Prints raw field values, not getter results, so a missing flag shows as null rather than
        // false and a missing reboot as null rather than -1. The pop_up object is left out, while
        // the other nested objects print through their own toString.
        return "BraravikCommandJson{" +
                "update_policy=" + update_policy +
                ", policyInterval=" + policyInterval +
                ", force_logoff=" + force_logoff +
                ", force_disconn=" + force_disconn +
                ", session_disconn=" + sessionDisconn +
                ", disconn_sessions=" + disconnSessions +
                ", reboot=" + reboot +
                ", actionReboot=" + actionReboot +
                ", wake_up=" + wake_up +
                ", api_tracking=" + api_tracking +
                ", two_step_verification=" + two_step_verification +
                ", copy_paste=" + copy_paste +
                ", remote_print=" + remote_print +
                ", file_transfer=" + file_transfer +
                ", change_uuid=" + change_uuid +
                ", auto_update=" + auto_update +
                ", device_auth=" + device_auth +
                ", upload_log=" + upload_log +
                ", rm_rmm=" + rm_rmm +
                ", terminal_session=" + terminal_session +
                ", multi_monitor=" + multi_monitor +
                ", inventoryDelay=" + inventoryDelay +
                ", reportInventory=" + reportInventory +
                ", gateway_relay=" + gateway_relay +
                ", actionApk=" + actionApk +
                ", actionCommand=" + actionCommand +
                ", actionFile=" + actionFile +
                ", updatePreference=" + updatePreference +
                ", googleFcm=" + googleFcm +
                ", blankScreen=" + blankScreen +
                ", lockKM=" + lockKM +
                ", lockScreenIntentional=" + lockScreenIntentional +
                ", lockScreenUnintentional=" + lockScreenUnintentional +
                ", updateInfraGen=" + updateInfraGen +
                ", remoteMic=" + remoteMic +
                ", deviceRedirect=" + deviceRedirect +
                ", updateNotification=" + updateNotification +
                ", chatTranscript='" + chatTranscript + '\'' +
                ", questionnaire=" + questionnaire +
                ", aggregatePermission='" + aggregatePermission + '\'' +
                ", resetRelay=" + resetRelay +
                ", requestPermission=" + requestPermission +
                ", ssInfoChange=" + ssInfoChange +
                ", updatePreferencePolicy=" + updatePreferencePolicy +
                ", enableEMMPolicies=" + enableEMMPolicies +
                ", updateStreamerPolicy=" + updateStreamerPolicy +
                ", redeploy=" + redeploy +
                ", restPassword=" + restPassword +
                '}';
    }

    /**
     * Three flags on one declaration, matched by their exact names hid, printer and cardReader
     * under Gson's default naming; each stays null when its key is missing.
     */
    public static class DeviceRedirect{
        private Boolean hid, printer, cardReader;

        public Boolean getHid() {
            return hid;
        }

        public Boolean getPrinter() {
            return printer;
        }

        public Boolean getCardReader() {
            return cardReader;
        }

        @Override
        public String toString() {
            return "DeviceRedirect{" +
                    "hid=" + hid +
                    ", printer=" + printer +
                    ", cardReader=" + cardReader +
                    '}';
        }

    }
}
