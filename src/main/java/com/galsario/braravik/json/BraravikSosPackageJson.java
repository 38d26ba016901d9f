/*
 * Package settings as deserialized: a creator, a team code and customized settings, the last
 * holding connection-permission and direct-connection nodes plus a disclaimer. Each node keeps
 * mode and setting as strings. getModeValue and getSettingValue parse them to Integer on demand,
 * and they log and return null when the text is not a decimal integer.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BraravikSosPackageJson {
    private String creator;
    @SerializedName("customized_settings")
    private BraravikCustomizedSettingsJson customizedSettings;
    @SerializedName("team_code")
    private String teamCode;

    public BraravikSosPackageJson() {}

    public String getCreator() {
        return creator;
    }
    public BraravikCustomizedSettingsJson getCustomizedSettings() {
        return customizedSettings;
    }

    public String getTeamCode() {
        return teamCode;
    }

    public static class BraravikCustomizedSettingsJson {
        @SerializedName("conn_perm")
        private BraravikCustomizedSettingNode connPerm;
        @SerializedName("direct_connection")
        private BraravikCustomizedSettingNode directConnection;
        private String disclaimer;

        public BraravikCustomizedSettingsJson() {}

        public BraravikCustomizedSettingNode getConnPerm() {
            return connPerm;
        }

        public BraravikCustomizedSettingNode getDirectConnection() {
            return directConnection;
        }

        public String getDisclaimer() {
            return disclaimer;
        }
    }

    public static class BraravikCustomizedSettingNode {
        public enum REQUIRE_PERMISSION_SETTING_ENUM {
            OFF,
            REJECT,
            ALLOW
        }

        public enum SETTING_ENUM {
            DISABLED,
            ENABLED,
        }

        public enum SETTING_MODE {
            HIDDEN,
            RO,
            RW
        }

        private String mode;
        private String setting;

        /**
         * Gson leaves transient fields out of both reading and writing, so this logger comes only
         * from the initializer of each node.
         */
        private final transient Logger mLogger = LoggerFactory.getLogger("ST-Braravik");

        public BraravikCustomizedSettingNode() {}

        public String getMode() {return mode;}
        /**
         * A null mode gives null without logging, and "2" gives 2. Text such as "RW" or " 2" makes
         * Integer.valueOf throw NumberFormatException, which is logged and turned into null, so
         * null cannot tell a missing value from a bad one.
         */
        public Integer getModeValue() {
            if (null != mode) {
                try {
                    return Integer.valueOf(mode);
                } catch (NumberFormatException e) {
                    mLogger.error("Exception\n", e);
                }
            }
            return null;
        }

        public String getSetting() {return setting;}
        /**
         * Same parsing and null rules as getModeValue, applied to setting.
         */
        public Integer getSettingValue() {
            if (null != setting) {
                try {
                    return Integer.valueOf(setting);
                } catch (NumberFormatException e) {
                    mLogger.error("Exception\n", e);
                }
            }
            return null;
        }
    }
}
