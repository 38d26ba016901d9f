/*
 * Gson-bound model of a features response: four team slots that share the BraravikTeamJson shape,
 * a list of BraravikFeatureJson entries and a BraravikIntegrationJson block. Each team carries a
 * BraravikFeatureSetJson of capability flags and numeric settings, so a caller goes from this
 * object to a team and then to its feature set. The only logic is the null-to-false handling in
 * BraravikFeatureJson. Every other getter returns its field as stored, so a key missing from the
 * payload comes back as null. Fields without @SerializedName are matched by their Java name, which
 * is why many keep the snake_case spelling of the JSON keys.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikFeaturesJson {
    /**
     * The support_team, business_team and classroom_team keys are matched by these field names.
     * The getters expose them under camelCase names, so renaming one of these fields changes the
     * key Gson looks for.
     */
    private BraravikTeamJson support_team;
    private BraravikTeamJson business_team;
    private BraravikTeamJson classroom_team;
    /**
     * The annotation binds the rmm_team key to a camelCase field, so this field can be renamed in
     * Java without touching the JSON.
     */
    @SerializedName("rmm_team")
    private BraravikTeamJson rmmTeam;

    /**
     * This field has no initializer, so it stays null rather than empty when the key is absent.
     * Callers that iterate it must check for null first.
     */
    private List<BraravikFeatureJson> features;

    /**
     * This is a BraravikIntegrationJson whose galsario_vault block is the only mapped content. It
     * is null when the integration key is missing.
     */
    private BraravikIntegrationJson integration;

    public BraravikTeamJson getBusinessTeam() {
        return business_team;
    }

    public BraravikTeamJson getClassroomTeam() {
        return classroom_team;
    }

    public List<BraravikFeatureJson> getFeatures() {
        return features;
    }

    public BraravikIntegrationJson getIntegration() {
        return integration;
    }

    public BraravikTeamJson getRmmTeam() {
        return rmmTeam;
    }

    public BraravikTeamJson getSupportTeam() {
        return support_team;
    }

    /**
     * Each of the four team slots is parsed into this shape. It is a non-static inner class, so
     * creating one in Java code needs an enclosing BraravikFeaturesJson instance. Boxed fields
     * stay null when their key is missing, while privilege is a primitive int and reads 0 instead.
     */
    public class BraravikTeamJson {
        private String kind;
        private String role;
        /**
         * Only team_id and team_member_id are bound by annotation to camelCase fields. The other
         * keys in this class rely on the field names themselves.
         */
        @SerializedName("team_id")
        private Integer teamId;
        @SerializedName("team_member_id")
        private Integer teamMemberId;
        private int privilege;
        private Integer seats;
        private Integer capacity;
        /**
         * This holds the team's BraravikFeatureSetJson. It is null if feature_set is absent, so
         * getFeatureSet().someFlag() chains need a guard.
         */
        private BraravikFeatureSetJson feature_set;
        private Boolean non_commercial;
        private Integer team_type;
        private String team_name;
        private Boolean enabled_seat;
        private String owner_email;
        /**
         * The three time-left values are Long and are held raw with no unit conversion. A null
         * means the key was absent, so check for null before unboxing to long.
         */
        private Long time_left;
        private Long sba_pro_trial_time_left;
        @SerializedName("srs_premium_trial_time_left")
        private Long srsPremiumTrialTimeLeft;

        public Integer getCapacity() {
            return capacity;
        }

        public BraravikFeatureSetJson getFeatureSet() {
            return feature_set;
        }

        public String getKind() {
            return kind;
        }

        public String getOwnerEmail() {
            return owner_email;
        }

        /**
         * The return type is primitive, so a missing privilege key yields 0, which cannot be told
         * apart from an explicit 0.
         */
        public int getPrivilege() {
            return privilege;
        }

        public String getRole() {
            return role;
        }

        public Long getSbaProTrialTimeLeft() {
            return sba_pro_trial_time_left;
        }

        public Integer getSeats() {
            return seats;
        }

        public Long getSrsPremiumTrialTimeLeft() {
            return srsPremiumTrialTimeLeft;
        }

        public Integer getTeamId() {
            return teamId;
        }

        public Integer getTeamMemberId() {
            return teamMemberId;
        }

        public String getTeamName() {
            return team_name;
        }

        public Integer getTeamType() {
            return team_type;
        }

        public Long getTimeLeft() {
            return time_left;
        }

        /**
         * This returns the boxed Boolean as stored. Using it directly in an if throws
         * NullPointerException when enabled_seat was absent.
         */
        public Boolean isEnabledSeat() {
            return enabled_seat;
        }

        public Boolean isNonCommercial() {
            return non_commercial;
        }
    }

    /**
     * This is a flat set of capability switches (Boolean) and numeric settings (Integer), one per
     * team. Every getter returns the field unchanged, so any flag missing from the payload comes
     * back null and must be null-checked before unboxing. Nothing here defaults to false, unlike
     * isCandidate and isPurchasable in BraravikFeatureJson.
     */
    public class BraravikFeatureSetJson {
        private Boolean annotation;
        private Boolean audio;
        @SerializedName("audio_quality")
        private Integer audio_quality;
        private Boolean chat;
        private Boolean command_prompt;
        @SerializedName("conn_fps")
        private Integer conn_fps;
        private Boolean file_transfer;
        private Boolean multi_monitor;
        private Boolean multi_session;
        private Boolean off_session_chat;
        private Boolean off_session_file;
        private Boolean performance_arch;
        private Boolean performance_fps;
        private Boolean performance_h265;
        private Boolean performance_indicator;
        private Boolean performance_profile;
        private Boolean performance_relay;
        @SerializedName("performance_stun")
        private Boolean performance_stun;
        private Boolean sos_annotation;
        private Boolean sos_customization;
        private Boolean sos_mobile_device;
        private Boolean sos_multi_monitor;
        private Boolean sos_multi_session;
        @SerializedName("sos_performance_stun")
        private Boolean sos_performance_stun;
        private Boolean sos_reboot;
        @SerializedName("sos_relay_recording")
        private Boolean sos_relay_recording;
        private Boolean sos_service_desk;
        private Boolean sos_session_note;
        private Boolean sos_session_recording;
        private Boolean sos_share_screen;
        private Boolean device_redirect;
        /**
         * The customized_token_access key goes into a camelCase field, which is read through
         * isCustomizedTokenAccess.
         */
        @SerializedName("customized_token_access")
        private Boolean customizedTokenAccess;
        private Boolean session_note;
        private Boolean session_recording;
        private Boolean share_screen;
        private Boolean remote_mic;
        private Boolean remote_print;
        private Boolean remote_reboot;
        private Boolean sos_ar;
        @SerializedName("video_profile")
        private Integer video_profile;

        @SerializedName("relay_recording")
        private Boolean relay_recording;

        @SerializedName("sos_audio_quality")
        private Integer sos_audio_quality;

        @SerializedName("sos_conn_fps")
        private Integer sos_conn_fps;

        /**
         * sos_sessions is the only sos_ Integer here without an annotation, so it is matched by
         * its field name.
         */
        private Integer sos_sessions;

        @SerializedName("sos_video_codec")
        private Integer sos_video_codec;

        @SerializedName("sos_video_profile")
        private Integer sos_video_profile;

        /**
         * The viewonly and sos_viewonly keys are written without an underscore in the JSON and
         * land in camelCase fields. The voice_call keys below are handled the same way.
         */
        @SerializedName("sos_viewonly")
        private Boolean sosViewOnly;

        @SerializedName("sos_voice_call")
        private Boolean sosVoiceCall;

        @SerializedName("video_codec")
        private Integer video_codec;

        @SerializedName("viewonly")
        private Boolean viewOnly;

        @SerializedName("vnc_computer")
        private Boolean vnc_computer;

        private Boolean rdp_computer;

        @SerializedName("voice_call")
        private Boolean voiceCall;

        private Boolean watermark;
        @SerializedName("ssh_computer")
        private Boolean ssh_computer;
        private Boolean terminal_session;
        private Boolean wake_on_lan;
        private Boolean access_schedule;
        private Boolean sos_watermark;
        private Boolean true_multi_monitor;
        private Boolean sos_true_multi_monitor;

        /**
         * This is held as a Boolean and read through isEnableVulnerability_score, which keeps the
         * underscore from the key.
         */
        private Boolean vulnerability_score;

        public Boolean getAccessSchedule() {
            return access_schedule;
        }

        public Integer getAudioQuality() {
            return audio_quality;
        }

        public Integer getConnFps() {
            return conn_fps;
        }

        public Boolean getRelayRecording() {
            return relay_recording;
        }

        public Integer getSosAudioQuality() {
            return sos_audio_quality;
        }

        public Integer getSosConnFps() {
            return sos_conn_fps;
        }

        public Boolean getSosRelayRecording() {
            return sos_relay_recording;
        }

        public Integer getSosSessions() {
            return sos_sessions;
        }

        public Integer getSosVideoCodec() {
            return sos_video_codec;
        }

        public Integer getSosVideoProfile() {
            return sos_video_profile;
        }

        public Boolean getSosViewOnly() {
            return sosViewOnly;
        }

        public Boolean getSosVoiceCall() {
            return sosVoiceCall;
        }

        public Integer getVideoCodec() {
            return video_codec;
        }

        public Integer getVideoProfile() {
            return video_profile;
        }

        public Boolean getViewOnly() {
            return viewOnly;
        }

        public Boolean getVncComputer() {
            return vnc_computer;
        }

        public Boolean getVoiceCall() {
            return voiceCall;
        }

        /**
         * performance_stun and its sos_ counterpart are read through has- getters rather than
         * isEnable- getters. The values are the same raw Booleans and may be null.
         */
        public Boolean hasPerformanceStun() {
            return performance_stun;
        }

        public Boolean hasSosPerformanceStun() {
            return sos_performance_stun;
        }

        public Boolean isCustomizedTokenAccess() {
            return customizedTokenAccess;
        }

        public Boolean isEnableAnnotation() {
            return annotation;
        }

        public Boolean isEnableAudio() {
            return audio;
        }

        public Boolean isEnableChat() {
            return chat;
        }

        public Boolean isEnableCommandPrompt() {
            return command_prompt;
        }

        public Boolean isEnableDeviceRedirect() {
            return device_redirect;
        }

        public Boolean isEnableFileTransfer() {
            return file_transfer;
        }

        public Boolean isEnableMultiMonitor() {
            return multi_monitor;
        }

        public Boolean isEnableMultiSession() {
            return multi_session;
        }

        public Boolean isEnableOffSessionChat() {
            return off_session_chat;
        }

        public Boolean isEnableOffSessionFile() {
            return off_session_file;
        }

        public Boolean isEnablePerformanceArch() {
            return performance_arch;
        }

        public Boolean isEnablePerformanceFps() {
            return performance_fps;
        }

        public Boolean isEnablePerformanceH265() {
            return performance_h265;
        }

        public Boolean isEnablePerformanceIndicator() {
            return performance_indicator;
        }

        public Boolean isEnablePerformanceProfile() {
            return performance_profile;
        }

        public Boolean isEnablePerformanceRelay() {
            return performance_relay;
        }

        public Boolean isEnableRdpComputer() {
            return rdp_computer;
        }

        public Boolean isEnableRemoteMic() {
            return remote_mic;
        }

        public Boolean isEnableRemotePrint() {
            return remote_print;
        }

        public Boolean isEnableRemoteReboot() {
            return remote_reboot;
        }

        public Boolean isEnableSOSAR() {
            return sos_ar;
        }

        public Boolean isEnableSOSWatermark() {
            return sos_watermark;
        }

        /**
         * This getter is backed by the ssh_computer key, and isEnableRdpComputer above is backed
         * by rdp_computer.
         */
        public Boolean isEnableSSH() {
            return ssh_computer;
        }

        public Boolean isEnableSessionNote() {
            return session_note;
        }

        public Boolean isEnableSessionRecording() {
            return session_recording;
        }

        public Boolean isEnableShareScreen() {
            return share_screen;
        }

        public Boolean isEnableSosAnnotation() {
            return sos_annotation;
        }

        public Boolean isEnableSosCustomization() {
            return sos_customization;
        }

        public Boolean isEnableSosMobileDevice() {
            return sos_mobile_device;
        }

        public Boolean isEnableSosMultiMonitor() {
            return sos_multi_monitor;
        }

        public Boolean isEnableSosMultiSession() {
            return sos_multi_session;
        }

        public Boolean isEnableSosServiceDesk() {
            return sos_service_desk;
        }

        public Boolean isEnableSosSessionNote() {
            return sos_session_note;
        }

        public Boolean isEnableSosSessionRecording() {
            return sos_session_recording;
        }

        public Boolean isEnableSosShareScreen() {
            return sos_share_screen;
        }

        public Boolean isEnableSosTrueMultiMonitor() {
            return sos_true_multi_monitor;
        }

        public Boolean isEnableTerminalSession() {
            return terminal_session;
        }

        public Boolean isEnableTrueMultiMonitor() {
            return true_multi_monitor;
        }

        public Boolean isEnableVulnerability_score() {
            return vulnerability_score;
        }

        public Boolean isEnableWakeOnLan() {
            return wake_on_lan;
        }

        public Boolean isEnableWatermark() {
            return watermark;
        }

        /**
         * This is backed by sos_reboot. Its name lacks the Enable prefix, but like every getter in
         * this class it returns the raw, possibly null, Boolean.
         */
        public Boolean isSosReboot() {
            return sos_reboot;
        }
    }

    /**
     * This is one entry of the features list and a non-static inner class like the others.
     * renew_at and time_left are kept raw as String and Long with no date or unit parsing.
     */
    public class BraravikFeatureJson {
        private String code;
        @SerializedName("candidate")
        private Boolean candidate;
        private String kind;
        private String renew_at;
        private Integer capacity;
        private Long time_left;
        private Boolean purchasable;

        public Integer getCapacity() {
            return capacity;
        }

        public String getCode() {
            return code;
        }

        public String getKind() {
            return kind;
        }

        /**
         * Despite the method name, this returns the raw renew_at string exactly as received.
         */
        public String getRenewedAt() {
            return renew_at;
        }

        public Long getTimeLeft() {
            return time_left;
        }

        /**
         * This is null-safe because && stops before unboxing. A missing or null candidate key
         * gives false, and only an explicit true gives true.
         */
        public boolean isCandidate() {
            return candidate != null && candidate;
        }

        /**
         * This follows the same null-to-false rule as isCandidate, written as an explicit guard.
         * For example, an absent purchasable gives false, false gives false and true gives true.
         */
        public boolean isPurchasable() {
            if (purchasable == null)
                return false;

            return purchasable;
        }
    }
}
