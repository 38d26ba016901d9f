/*
 * Describes one service token as deserialized: its token string, category, kind, mode, status, the
 * server it points at, and nested settings for session control, session notification, relay
 * control and a watermark. Most getters return fields as stored. getStatusToInt and hasMeshRelay
 * convert the boxed Booleans. The two setStatus overloads accept either a Boolean or an int. Only
 * a few top-level fields have setters.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BraravikServiceTokenJson {
    @SerializedName("aggregate_permission")
    private String aggregatePermission;
    private Integer category;
    private BraravikTokenInfoJson info;
    private Integer kind;
    private Integer mode;
    @SerializedName("relay_control")
    private RelayControl relayControl;
    private BraravikServerJson server;
    @SerializedName("session_control")
    private SessionControl sessionControl;
    @SerializedName("session_notification")
    private SessionNotification sessionNotification;
    private Boolean status;
    private String token;
    private WaterMark watermark;
    @SerializedName("mesh_relay")
    private Boolean meshRelay;

    public BraravikServiceTokenJson() {}

    public String getAggregatePermission() {return aggregatePermission;}
    public Integer getCategory() {
        return category;
    }
    public BraravikTokenInfoJson getInfo() { return info; }
    public Integer getKind() { return kind; }
    public Integer getMode() {
        return mode;
    }
    public RelayControl getRelayControl() {
        return relayControl;
    }
    public BraravikServerJson getServer() { return server; }
    public SessionControl getSessionControl() { return sessionControl; }
    public SessionNotification getSessionNotification() {
        return sessionNotification;
    }
    public Boolean getStatus() {
        return status;
    }
    /**
     * Keeps the three states of the boxed status: true gives 1, false gives 0, and null (absent)
     * gives null rather than 0, so callers must check before unboxing.
     */
    public Integer getStatusToInt() {
        if (status != null)
            return status ? 1 : 0;
        else
            return null;
    }
    public String getToken() { return token; }
    public WaterMark getWaterMark() {
        return watermark;
    }
    /**
     * An absent mesh_relay key and a false value both give false.
     */
    public boolean hasMeshRelay() {
        return Boolean.TRUE == meshRelay;
    }

    public void setCategory(Integer category) {this.category = category;}
    public void setKind(Integer kind) {this.kind = kind;}
    public void setMode(Integer mode) {this.mode = mode;}
    public void setStatus(Boolean status) {this.status = status;}
    public void setToken(String token) {this.token = token;}
    /**
     * Any non-zero value counts as true: 2 or -1 store TRUE and only 0 stores FALSE. Unlike
     * setStatus(Boolean), the stored value is never null.
     */
    public void setStatus(int status) {
        this.status = status == 0 ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * Non-static inner class, so creating one outside deserialization needs an enclosing
     * BraravikServiceTokenJson instance. duration is boxed and stays null when absent.
     */
    public class BraravikTokenInfoJson {
        private String credential;
        private String desc;
        private Integer duration;
        private String host_name;
        private String name;
        private String start_time;

        public BraravikTokenInfoJson() {}

        public String getCredential() {return credential;}
        public String getDesc() {return desc;}
        public Integer getDuration() {return duration;}
        public String getHostName() { return host_name; }
        public String getName() { return name; }
        public String getStartTime() {return start_time;}
    }

    /**
     * Public fields that callers read and write directly. The src_ and srs_ keys map to srcIP,
     * srcName, srcUser and to srsIP, srsName. Font size and layout density are kept as strings,
     * not numbers.
     */
    public static class WaterMark {
        @SerializedName("font_border_color")
        public String fontBorderColor;
        @SerializedName("font_color")
        public String fontColor;
        @SerializedName("font_size")
        public String fontSize;
        @SerializedName("layout_density")
        public String layoutDensity;
        @SerializedName("src_public_ip")
        public String srcIP;
        @SerializedName("src_name")
        public String srcName;
        @SerializedName("src_user")
        public String srcUser;
        @SerializedName("srs_public_ip")
        public String srsIP;
        @SerializedName("srs_name")
        public String srsName;
        public String text;
    }

    /**
     * Primitive ints, so a missing max_duration or warn_time_left reads as 0.
     * BraravikSessionNodeJson reuses this class.
     */
    public static class SessionControl {
        @SerializedName("initial_message")
        public String initMsg;
        @SerializedName("max_duration")
        public int maxDuration;
        @SerializedName("warning_message")
        public String warnMsg;
        @SerializedName("warn_time_left")
        public int warnTime;
    }

    /**
     * Three int constants 0 to 2 sit beside a boxed mode field. Type has source retention, so the
     * compiler discards it. closeBanner and isTrialTeam are boxed and stay null when absent.
     */
    public static class SessionNotification {
        public static final int NOTIFICATION_NONE = 0;
        public static final int NOTIFICATION_POP_UP = 1;
        public static final int NOTIFICATION_BANNER = 2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }

        @SerializedName("allow_close_banner")
        public Boolean closeBanner;
        @SerializedName("mode")
        public Integer mode;
        @SerializedName("src_public_ip")
        public String srcPubIp;
        @SerializedName("trial_team")
        public Boolean isTrialTeam;
    }

    /**
     * Holds one string read from enforce_src_relay_url, which is null when absent.
     */
    public static class RelayControl {
        @SerializedName("enforce_src_relay_url")
        public String enforceSRCRelay;
    }
}
