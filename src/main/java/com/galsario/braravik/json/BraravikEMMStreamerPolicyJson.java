/*
 * Gson target for an EMM streamer policy: the strings version, policy_id and stb_team_id, plus a
 * streamer_policies group read through getEMMStreamerPrefPolicySettings. The group holds an
 * enabled flag and named setting nodes, each made of setting, mode and os_sync strings. No field
 * is renamed, so every key matches a field of the same name. Callers go from the policy to the
 * group to a node, and any absent key leaves that step null. The node has the same shape as the
 * deployment setting node but offers only getModeValue, with no enum lookup.
 */
package com.galsario.braravik.json;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BraravikEMMStreamerPolicyJson {
    private String version;
    public String getVersion() {
        return version;
    }

    private String policy_id;
    public String getPolicyId() {
        return policy_id;
    }

    private String stb_team_id;
    public String getStbTeamId() {
        return stb_team_id;
    }

    /**
     * Read through getEMMStreamerPrefPolicySettings, whose name differs from the key
     * streamer_policies, so search by the key when tracing where it is used.
     */
    private BraravikEMMStreamerPolicySettingsJson streamer_policies;
    public BraravikEMMStreamerPolicySettingsJson getEMMStreamerPrefPolicySettings() {
        return streamer_policies;
    }

    public static class BraravikEMMStreamerPolicySettingsJson {

        /**
         * isEnabled returns this wrapper unchanged, so a missing enabled key yields null, and
         * unboxing that result throws NullPointerException.
         */
        private Boolean enabled;
        public Boolean isEnabled() {
            return enabled;
        }

        private BraravikEMMStreamerPolicySettingNode admin_only;
        public BraravikEMMStreamerPolicySettingNode getAdminOnly (){
            return admin_only;
        }

        private BraravikEMMStreamerPolicySettingNode audio;
        public BraravikEMMStreamerPolicySettingNode getAudio (){
            return audio;
        }

        private BraravikEMMStreamerPolicySettingNode auto_launch;
        public BraravikEMMStreamerPolicySettingNode getAutoLaunch (){
            return auto_launch;
        }

        private BraravikEMMStreamerPolicySettingNode blank_screen;
        public BraravikEMMStreamerPolicySettingNode getBlankScreen (){
            return blank_screen;
        }

        private BraravikEMMStreamerPolicySettingNode conn_perm;
        public BraravikEMMStreamerPolicySettingNode getConnPerm (){
            return conn_perm;
        }
        private BraravikEMMStreamerPolicySettingNode dev_name;
        public BraravikEMMStreamerPolicySettingNode getDevName (){
            return dev_name;
        }

        private BraravikEMMStreamerPolicySettingNode direct_connection;
        public BraravikEMMStreamerPolicySettingNode getDirectConnection (){
            return direct_connection;
        }

        private BraravikEMMStreamerPolicySettingNode hide_tray_icon;
        public BraravikEMMStreamerPolicySettingNode getHideTrayIcon (){
            return hide_tray_icon;
        }

        private BraravikEMMStreamerPolicySettingNode idle_session_timeout;
        public BraravikEMMStreamerPolicySettingNode getIdleSessionTimeout (){
            return idle_session_timeout;
        }
        private BraravikEMMStreamerPolicySettingNode lock_km;
        public BraravikEMMStreamerPolicySettingNode getLockKm (){
            return lock_km;
        }

        private BraravikEMMStreamerPolicySettingNode lock_screen;
        public BraravikEMMStreamerPolicySettingNode getLockScreen (){
            return lock_screen;
        }

        /**
         * max_audio, max_fps and relay_recording use the same node shape as the other entries, so
         * numeric limits also arrive as strings inside setting.
         */
        private BraravikEMMStreamerPolicySettingNode max_audio;
        public BraravikEMMStreamerPolicySettingNode getMaxAudio (){
            return max_audio;
        }

        private BraravikEMMStreamerPolicySettingNode max_fps;
        public BraravikEMMStreamerPolicySettingNode getMaxFps (){
            return max_fps;
        }
        private BraravikEMMStreamerPolicySettingNode osc_auth;
        public BraravikEMMStreamerPolicySettingNode getOscAuth (){
            return osc_auth;
        }

        private BraravikEMMStreamerPolicySettingNode relay_recording;
        public BraravikEMMStreamerPolicySettingNode getRelayRecording (){
            return relay_recording;
        }

    }

    /**
     * Static nested class, so Gson creates it through its implicit no-argument constructor and the
     * logger initializer runs; because mLogger is transient, it stays out of the JSON.
     */
    public static class BraravikEMMStreamerPolicySettingNode {
        private String setting;
        private String mode;
        private String os_sync;
        private final transient Logger mLogger = LoggerFactory.getLogger("ST-Braravik");

        public String getSetting (){
            return setting;
        }

        public String getMode (){
            return mode;
        }
        /**
         * Parses mode the same way as the deployment node: "2" gives 2, null gives null without
         * logging, and non-numeric text is logged and also gives null.
         */
        public Integer getModeValue() {
            if(mode != null) {
                try {
                    return Integer.valueOf(mode);
                } catch (NumberFormatException e) {
                    mLogger.error("Exception\n", e);
                }
            }
            return null;
        }

        public String getOsSync (){
            return os_sync;
        }

        /**
         * No method here maps a mode number onto these constants; their order matches the
         * deployment node's SETTING_MODE (HIDDEN, RO, RW).
         */
        public enum SETTING_MODE {
            HIDDEN,
            RO,
            RW,
        }
    }
}
