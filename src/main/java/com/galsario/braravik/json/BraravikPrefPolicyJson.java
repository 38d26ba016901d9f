/*
 * Gson binding for a preference policy payload: the outer object carries a policy id, its md5
 * string, a team id and a settings block. The settings block holds fifteen named nodes, each bound
 * by its snake_case field name, and every node carries mode, os_sync and setting as strings. None
 * of the classes has setters, so values arrive only through deserialization, and any missing key
 * reads null. The one conversion is getModeValue, which turns a node's mode text into an Integer.
 */
package com.galsario.braravik.json;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BraravikPrefPolicyJson {
    private String policy_id;
    private String policy_md5;
    /**
     * The JSON key is preference_policy, matching the field, and the getter exposes it as
     * getPrefPolicySettings.
     */
    private BraravikPrefPolicySettingsJson preference_policy;
    private String stb_team_id;

    public String getPolicyId() {
        return policy_id;
    }

    public String getPolicyMd5() {
        return policy_md5;
    }

    public BraravikPrefPolicySettingsJson getPrefPolicySettings() {
        return preference_policy;
    }

    public String getStbTeamId() {
        return stb_team_id;
    }

    public static class BraravikPrefPolicySettingsJson {
        private BraravikPrefPolicySettingNode admin_only;
        private BraravikPrefPolicySettingNode audio;
        private BraravikPrefPolicySettingNode auto_launch;
        private BraravikPrefPolicySettingNode blank_screen;
        private BraravikPrefPolicySettingNode conn_perm;
        private BraravikPrefPolicySettingNode dev_name;
        private BraravikPrefPolicySettingNode direct_connection;
        private BraravikPrefPolicySettingNode hide_tray_icon;
        private BraravikPrefPolicySettingNode idle_session_timeout;
        private BraravikPrefPolicySettingNode lock_km;
        private BraravikPrefPolicySettingNode lock_screen;
        private BraravikPrefPolicySettingNode max_audio;
        private BraravikPrefPolicySettingNode max_fps;
        private BraravikPrefPolicySettingNode osc_auth;
        private BraravikPrefPolicySettingNode relay_recording;

        public BraravikPrefPolicySettingNode getAdminOnly() {
            return admin_only;
        }

        public BraravikPrefPolicySettingNode getAudio() {
            return audio;
        }

        public BraravikPrefPolicySettingNode getAutoLaunch() {
            return auto_launch;
        }

        public BraravikPrefPolicySettingNode getBlankScreen() {
            return blank_screen;
        }

        public BraravikPrefPolicySettingNode getConnPerm() {
            return conn_perm;
        }

        public BraravikPrefPolicySettingNode getDevName() {
            return dev_name;
        }

        public BraravikPrefPolicySettingNode getDirectConnection() {
            return direct_connection;
        }

        public BraravikPrefPolicySettingNode getHideTrayIcon() {
            return hide_tray_icon;
        }

        public BraravikPrefPolicySettingNode getIdleSessionTimeout() {
            return idle_session_timeout;
        }

        public BraravikPrefPolicySettingNode getLockKm() {
            return lock_km;
        }

        public BraravikPrefPolicySettingNode getLockScreen() {
            return lock_screen;
        }

        public BraravikPrefPolicySettingNode getMaxAudio() {
            return max_audio;
        }

        public BraravikPrefPolicySettingNode getMaxFps() {
            return max_fps;
        }

        public BraravikPrefPolicySettingNode getOscAuth() {
            return osc_auth;
        }

        public BraravikPrefPolicySettingNode getRelayRecording() {
            return relay_recording;
        }
    }

    public static class BraravikPrefPolicySettingNode {
        private String mode;
        private String os_sync;
        private String setting;
        /**
         * Transient keeps the logger out of the JSON. The class has an implicit no-arg
         * constructor, so Gson runs this initializer and the logger is present on parsed nodes
         * too.
         */
        private final transient Logger mLogger = LoggerFactory.getLogger("ST-Braravik");

        public String getMode() {
            return mode;
        }

        /**
         * Parses mode with Integer.valueOf, so "2" returns 2 and a null mode returns null without
         * logging. Text that is not a plain decimal, such as "RW" or " 2" with a leading space, is
         * logged and also yields null, so callers must check the result before unboxing.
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

        public String getOsSync() {
            return os_sync;
        }

        public String getSetting() {
            return setting;
        }

        /**
         * Constants sit in ordinal order 0 to 2, as the trailing comments show, which lines up
         * with the numbers getModeValue returns.
         */
        public enum SETTING_MODE {
            HIDDEN,     // 0
            RO,         // 1
            RW          // 2
        }
    }
}
