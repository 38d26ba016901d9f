/*
 * Gson target for a deployment message. The top level holds a team code and two nested groups,
 * deployment_settings and customization, and most entries inside those groups are
 * BraravikDeploySettingNode objects made of strings. Callers go from getDeploymentSettings or
 * getCustomization to a named node getter, then to the node's string getters or its parsed views,
 * getModeValue and getModeEnum. Both groups are non-static inner classes, while the node is a
 * static nested class and is the only part that logs. A key absent from the JSON leaves the
 * matching getter returning null at every level, so each step needs a null check.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BraravikDeployJson {

    /**
     * These three fields have no annotation, so they read the keys deployment_settings, team_code
     * and customization by their exact names.
     */
    private BraravikDeploySettingsJson deployment_settings;
    private String team_code;
    private BraravikDeployCustomizationJson customization;

    public BraravikDeployCustomizationJson getCustomization() {
        return customization;
    }

    public  BraravikDeploySettingsJson getDeploymentSettings() {
        return deployment_settings;
    }

    public String getTeamCode() {
        return team_code;
    }

    /**
     * Non-static inner class, so creating one outside deserialization needs an enclosing
     * BraravikDeployJson instance.
     */
    public class BraravikDeployCustomizationJson {
        /**
         * Each key is the field name itself, for example asrs_bgcolor, because no annotation
         * renames these fields.
         */
        private BraravikDeploySettingNode asrs_banner;
        private BraravikDeploySettingNode asrs_bgcolor;
        private BraravikDeploySettingNode asrs_caption;
        private BraravikDeploySettingNode asrs_info;
        private BraravikDeploySettingNode asrs_support_link;

        public BraravikDeploySettingNode getAsrsBanner() {
            return this.asrs_banner;
        }

        public BraravikDeploySettingNode getAsrsBgcolor() {
            return this.asrs_bgcolor;
        }

        public BraravikDeploySettingNode getAsrsCaption() {
            return this.asrs_caption;
        }

        public BraravikDeploySettingNode getAsrsInfo() {
            return this.asrs_info;
        }

        public BraravikDeploySettingNode getAsrsSupportLink() {
            return this.asrs_support_link;
        }
    }

    /**
     * Mixes annotated fields with ones read by their own names, such as hide_tray_icon, so check
     * both forms before changing a field name.
     */
    public class BraravikDeploySettingsJson {
        private BraravikDeploySettingNode dev_name;
        @SerializedName("direct_connection")
        private BraravikDeploySettingNode directConnection;
        private BraravikDeploySettingNode hide_tray_icon;
        @SerializedName("hw_screen_capture")
        private BraravikDeploySettingNode hwScreenCapture;
        private BraravikDeploySettingNode sharing;
        private BraravikDeploySettingNode audio;
        private BraravikDeploySettingNode admin_only;
        private BraravikDeploySettingNode os_auth;
        private BraravikDeploySettingNode osc_auth;
        private BraravikDeploySettingNode conn_perm;
        private BraravikDeploySettingNode auto_launch;
        private BraravikDeploySettingNode lock_screen;
        private BraravikDeploySettingNode lock_km;
        @SerializedName("sw_gen_uuid")
        private BraravikDeploySettingNode swGenUuid;
        private BraravikDeploySettingNode ssu_check;
        private BraravikDeploySettingNode tag_id;
        private BraravikDeploySettingNode preference_policy_id;
        private BraravikDeploySettingNode idle_session_timeout;
        @SerializedName("alert_profile_id")
        private BraravikDeploySettingNode alertProfileId;
        /**
         * Unlike its neighbours this entry is a plain string rather than a setting node, so it has
         * no mode or os_sync parts to parse.
         */
        @SerializedName("infra_gen_status")
        private String infraGenStatus;

        /**
         * Typed as Object so any JSON value is accepted. With Gson's default handling, a string
         * stays a String, a number becomes a Double, an object becomes a map and an array becomes
         * a list.
         */
        @SerializedName("custom_http_header")
        private Object custom_http_header;
        /**
         * Builds a new BraravikCustomHttpHeader on every call from the raw value's toString. A
         * JSON string passes through unchanged, an object arrives as map text such as {X-A=1}
         * rather than JSON, and the number 5 arrives as "5.0"; the result is null when the key was
         * absent.
         */
        public BraravikCustomHttpHeader getCustomHttpHeader() {
            if (null != this.custom_http_header) {
                return new BraravikCustomHttpHeader(this.custom_http_header.toString());
            }
            return null;
        }


        public BraravikDeploySettingNode getDevName() {
            return dev_name;
        }

        public BraravikDeploySettingNode getDirectConnection() {
            return directConnection;
        }

        public BraravikDeploySettingNode getHideTrayIcon() {
            return hide_tray_icon;
        }

        public BraravikDeploySettingNode getHwScreenCapture() {
            return hwScreenCapture;
        }

        public BraravikDeploySettingNode getSharing() {
            return sharing;
        }

        public BraravikDeploySettingNode getAudio() {
            return audio;
        }

        public BraravikDeploySettingNode getAdminOnly() {
            return admin_only;
        }

        public BraravikDeploySettingNode getOsAuth() {
            return os_auth;
        }

        public BraravikDeploySettingNode getOscAuth() {
            return osc_auth;
        }

        public BraravikDeploySettingNode getConnPerm() {
            return conn_perm;
        }

        public BraravikDeploySettingNode getAutoLaunch() {
            return auto_launch;
        }

        public BraravikDeploySettingNode getLockScreen() {
            return lock_screen;
        }

        public BraravikDeploySettingNode getLockKm() {
            return lock_km;
        }

        public BraravikDeploySettingNode getSwGenUuid() {
            return swGenUuid;
        }

        public BraravikDeploySettingNode getSsuCheck() {
            return ssu_check;
        }

        public BraravikDeploySettingNode getTagId() {
            return tag_id;
        }

        public BraravikDeploySettingNode getIdleSessionTimeout() {
            return idle_session_timeout;
        }

        public BraravikDeploySettingNode getAlertProfileId() {
            return alertProfileId;
        }

        public BraravikDeploySettingNode getPreferencePolicyId() {
            return preference_policy_id;
        }
        public String getInfraGenStatus() {
            return infraGenStatus;
        }
    }

    /**
     * Shared shape for each setting: five optional strings, where mode carries a number as text
     * that getModeValue parses and getModeEnum maps to SETTING_MODE by position.
     */
    public static class BraravikDeploySettingNode {
        private String setting;
        private String mode;
        private String os_sync;
        private String color;
        private String prefix;

        /**
         * Transient, so Gson neither reads nor writes it. The field initializer sets it when Gson
         * creates the node through the class's implicit no-argument constructor.
         */
        private final transient Logger mLogger = LoggerFactory.getLogger("ST-Braravik");

        public String getOsSync() {
            return os_sync;
        }

        public String getMode() {
            return mode;
        }

        /**
         * Uses the parsed number as an index into SETTING_MODE.values(): "0" gives HIDDEN, "1"
         * gives RO and "2" gives RW. "3" or "-1" throws ArrayIndexOutOfBoundsException, which is
         * logged and turned into null. Text that is not a number has already been logged by
         * getModeValue and also gives null.
         */
        public SETTING_MODE getModeEnum() {
            final Integer modeValue = getModeValue();
            if (modeValue != null) {
                try {
                    return SETTING_MODE.values()[modeValue];
                } catch (Exception e) {
                    mLogger.error("Exception\n", e);
                }
            }
            return null;
        }

        /**
         * Parses mode as a decimal Integer. A null mode returns null without logging, while text
         * such as "rw" or " 1" fails Integer.valueOf, is logged and also returns null, so callers
         * see no difference between a missing mode and a malformed one.
         */
        public Integer getModeValue() {
            if (mode != null) {
                try {
                    return Integer.valueOf(mode);
                } catch (NumberFormatException e) {
                    mLogger.error("Exception\n", e);
                }
            }
            return null;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getSetting() {
            return setting;
        }

        public String getColor() {
            return color;
        }

        public enum SETTING_ENUM {
            DISABLED,
            ENABLED,
        }

        //for dev name prefix mode
        public enum DEV_NAME_PREFIX_ENUM {
            SETTING_NAME_AS_CSRS_NAME,
            SETTING_NAME_AND_DEV_NAME,
        }

        public enum AUDIO_SETTING_ENUM {
            BOTH,
            REMOTE,
            LOCAL,
        }

        public enum REQUIRE_PERMISSION_SETTING_ENUM {
            OFF,
            REJECT,
            ALLOW
        }

        /**
         * The order of these constants is the mapping getModeEnum uses, so inserting or reordering
         * constants changes what each numeric mode means.
         */
        public enum SETTING_MODE {
            HIDDEN, RO, RW
        }
    }
}
