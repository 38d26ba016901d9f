/*
 * Holds a policy document as a tree of mutable beans that Gson fills from JSON, with most fields
 * bound to snake_case keys through @SerializedName. The outer object carries backend info, a
 * device id, a read-only flag and a PolicySRC, which groups feature, security, UI, waterfall and
 * websocket sections, each a static nested class with its own leaf types. Every nested class
 * overrides equals by comparing chosen fields through nullSafeEquals, and hashCode by passing the
 * same or fewer fields to hash. Getters, setters and with-methods read and write fields in place;
 * the with-methods and some setters return the same instance for chaining rather than a copy.
 */
package com.galsario.braravik.json;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * The outer wrapper defines no equals or hashCode, so two wrappers compare by identity even when
 * their contents match; value equality exists only in the nested types, through the two static
 * helpers declared in this class.
 */
public class BraravikPolicySRCJson {

    /**
     * Bound to the backend_info key. There is a setter but no with-method for it, so a chained
     * build starting with withDevUid or withPolicy needs a separate setBackendInfo call to fill
     * this field.
     */
    @SerializedName("backend_info")
    private BraravikBackendInfoJson backendInfo;
    /**
     * The JSON key is dev_uuid while the field and its accessors use DevUid; Gson goes by the
     * annotation, so renaming the field or accessors does not change the key, but editing the
     * annotation does.
     */
    @SerializedName("dev_uuid")
    private String devUid;
    @SerializedName("policy")
    private PolicySRC policy;
    /**
     * Boxed Boolean, so a document without the readonly key leaves this null and getReadonly
     * returns null rather than false; unboxing it in a condition without a null check throws
     * NullPointerException.
     */
    @SerializedName("readonly")
    private Boolean readonly;

    /**
     * Package-private entry point the nested classes use for every field comparison. It delegates
     * to the private two-argument overload below, which returns true when both values are null,
     * false when exactly one is, and otherwise the result of o1.equals(o2).
     */
    static boolean nullSafeEquals(Object o1, Object o2) {
        return equals(o1, o2);
    }

    /**
     * Takes two arguments, so it overloads Object.equals(Object) rather than overriding it;
     * one-argument equals calls on instances of this class still reach the inherited identity
     * comparison.
     */
    private static boolean equals(Object o1, Object o2) {
        return Objects.equal(o1, o2);
    }

    /**
     * Passes the varargs array to Arrays.deepHashCode, which starts at 1 and, for each element,
     * multiplies by 31 and adds that element's hash, counting null as 0. Three null fields give
     * 31, then 961, then 29791. Primitive arguments are boxed first, so an int contributes its own
     * value and a Boolean contributes 1231 for true or 1237 for false.
     */
    public static int hash(Object... objects) {
        return Arrays.deepHashCode(objects);
    }

    public BraravikBackendInfoJson getBackendInfo() {
        return backendInfo;
    }

    public String getDevUid() {
        return devUid;
    }

    /**
     * Returns the stored PolicySRC reference itself, so edits made through the returned object
     * change this wrapper's contents directly.
     */
    public PolicySRC getPolicy() {
        return policy;
    }

    public Boolean getReadonly() {
        return readonly;
    }

    public void setBackendInfo(BraravikBackendInfoJson backendInfo) {
        this.backendInfo = backendInfo;
    }

    public void setDevUid(String devUid) {
        this.devUid = devUid;
    }

    public void setPolicy(PolicySRC policy) {
        this.policy = policy;
    }

    public void setReadonly(Boolean readonly) {
        this.readonly = readonly;
    }

    /**
     * Mutates this instance and returns it, so a chain such as
     * withDevUid(id).withPolicy(p).withReadonly(true) fills one object in place; nothing is copied
     * and earlier references see every change.
     */
    public BraravikPolicySRCJson withDevUid(String devUid) {
        setDevUid(devUid);
        return this;
    }

    public BraravikPolicySRCJson withPolicy(PolicySRC policySRC) {
        setPolicy(policySRC);
        return this;
    }

    public BraravikPolicySRCJson withReadonly(Boolean readonly) {
        setReadonly(readonly);
        return this;
    }

    /**
     * Groups the five policy sections; each is null when its key is missing from the JSON, and a
     * null section equals only another null section in the comparisons below.
     */
    public static class PolicySRC {
        @SerializedName("feature_control")
        private FeatureControl featureControl;
        @SerializedName("security_control")
        private SecurityControl securityControl;
        @SerializedName("ui_control")
        private UIControl uiControl;
        /**
         * Deserialized like the other sections, but neither equals nor hashCode reads it, so two
         * policies that differ only in waterfall_control compare equal and hash alike.
         */
        @SerializedName("waterfall_control")
        private WaterFallControl waterfall;
        @SerializedName("websocket")
        private WebSocket webSocket;

        @Override
        public boolean equals(Object obj) {
            // The instanceof test also rejects null, so null or any object of another type returns
            // false; an instance of a subclass passes the check and is compared field by field.
            if (obj != null && obj instanceof PolicySRC) {
                PolicySRC policySRC = (PolicySRC) obj;
                // Compares the feature, UI, security and websocket sections in turn and returns
                // false at the first mismatch; each comparison descends into that section's own
                // equals, so the result depends on every field those nested methods check.
                if (!BraravikPolicySRCJson.nullSafeEquals(featureControl, policySRC.featureControl) ||
                        !BraravikPolicySRCJson.nullSafeEquals(uiControl, policySRC.uiControl) ||
                        !BraravikPolicySRCJson.nullSafeEquals(securityControl, policySRC.securityControl) ||
                        !BraravikPolicySRCJson.nullSafeEquals(webSocket, policySRC.webSocket)) {
                    return false;
                }
                return true;
            }
            return false;
        }

        public FeatureControl getFeatureControl() {
            return featureControl;
        }

        public SecurityControl getSecurityControl() {
            return securityControl;
        }

        public UIControl getUiControl() {
            return uiControl;
        }

        public WaterFallControl getWaterfall() {
            return waterfall;
        }

        public WebSocket getWebSocket() {
            return webSocket;
        }

        @Override
        public int hashCode() {
            // Hashes only three of the four sections that equals compares; featureControl and
            // waterfall do not enter the hash. Equal policies still share a hash because every
            // input here is also compared by equals, while policies differing only in features
            // land on the same hash.
            return BraravikPolicySRCJson.hash(uiControl, securityControl, webSocket);
        }

        public void setFeatureControl(FeatureControl featureControl) {
            this.featureControl = featureControl;
        }

        public void setSecurityControl(SecurityControl securityControl) {
            this.securityControl = securityControl;
        }

        public void setUiControl(UIControl uiControl) {
            this.uiControl = uiControl;
        }

        public void setWaterfall(WaterFallControl waterfall) {
            this.waterfall = waterfall;
        }

        public void setWebSocket(WebSocket webSocket) {
            this.webSocket = webSocket;
        }

        /**
         * Assigns the field directly, whereas the sibling with-methods go through their setters;
         * the effect is the same here, but anything added to setFeatureControl would not run on
         * this path.
         */
        public PolicySRC withFeatureControl(FeatureControl featureControl) {
            this.featureControl = featureControl;
            return this;
        }

        public PolicySRC withSecurityControl(SecurityControl securityControl) {
            setSecurityControl(securityControl);
            return this;
        }

        public PolicySRC withUiControl(UIControl uiControl) {
            setUiControl(uiControl);
            return this;
        }

        /**
         * Stores into the waterfall field through setWaterfall; since PolicySRC equality and
         * hashing ignore that field, chaining this call never changes how the policy compares.
         */
        public PolicySRC withWaterControl(WaterFallControl waterFallControl) {
            setWaterfall(waterFallControl);
            return this;
        }

        public PolicySRC withWebSocket(WebSocket webSocket) {
            setWebSocket(webSocket);
            return this;
        }

        /**
         * Flat set of toggles and numeric settings, mostly in pairs where an sos_ key mirrors a
         * plain key. Every field is boxed, so any absent key reads back as null, not false or 0.
         */
        public static class FeatureControl {
            @SerializedName("audio_quality")
            private Integer audioQuality;
            @SerializedName("conn_fps")
            private Integer connFps;
            private String notification;
            @SerializedName("quic")
            private Boolean quic;
            @SerializedName("remote_control")
            private Boolean remoteControl;
            @SerializedName("remote_reboot")
            private Boolean remoteReboot;
            @SerializedName("remote_stylus")
            private Boolean remoteStylus;
            @SerializedName("share_screen")
            private Boolean shareScreen;
            @SerializedName("sos_audio_quality")
            private Integer sosAudioQuality;
            @SerializedName("sos_conn_fps")
            private Integer sosConnFps;
            @SerializedName("sos_quic")
            private Boolean sosQuic;
            @SerializedName("sos_share_screen")
            private Boolean sosShareScreen;
            @SerializedName("sos_video_codec")
            private Integer sosVideoCodec;
            @SerializedName("sos_video_profile")
            private Integer sosVideoProfile;
            @SerializedName("video_codec")
            private Integer videoCodec;
            @SerializedName("video_profile")
            private Integer videoProfile;

            @Override
            public boolean equals(Object obj) {
                // Checks all sixteen fields, plain and sos variants alike, returning false at the
                // first mismatch. A null field equals only null, so a key absent on one side and
                // false on the other counts as a difference.
                if (obj != null && obj instanceof FeatureControl) {
                    FeatureControl featureControl = (FeatureControl) obj;
                    if (!BraravikPolicySRCJson.nullSafeEquals(shareScreen, featureControl.shareScreen) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.sosShareScreen, featureControl.sosShareScreen) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.remoteStylus, featureControl.remoteStylus) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.remoteControl, featureControl.remoteControl) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.remoteReboot, featureControl.remoteReboot) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.notification, featureControl.notification) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.audioQuality, featureControl.audioQuality) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.sosAudioQuality, featureControl.sosAudioQuality) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.videoCodec, featureControl.videoCodec) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.sosVideoCodec, featureControl.sosVideoCodec) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.videoProfile, featureControl.videoProfile) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.sosVideoProfile, featureControl.sosVideoProfile) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.connFps, featureControl.connFps) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.sosConnFps, featureControl.sosConnFps) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.quic, featureControl.quic) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.sosQuic, featureControl.sosQuic)) {
                        return false;
                    }
                    return true;
                }
                return false;
            }

            public Integer getAudioQuality() {
                return audioQuality;
            }

            public Integer getConnFps() {
                return connFps;
            }

            public String getNotification() {
                return notification;
            }

            public Boolean getQuic() {
                return quic;
            }

            public Boolean getRemoteControl() {
                return remoteControl;
            }

            public Boolean getRemoteReboot() {
                return remoteReboot;
            }

            public Boolean getRemoteStylus() {
                return remoteStylus;
            }

            public Boolean getShareScreen() {
                return shareScreen;
            }

            public Integer getSosAudioQuality() {
                return sosAudioQuality;
            }

            public Integer getSosConnFps() {
                return sosConnFps;
            }

            public Boolean getSosQuic() {
                return sosQuic;
            }

            public Boolean getSosShareScreen() {
                return sosShareScreen;
            }

            public Integer getSosVideoCodec() {
                return sosVideoCodec;
            }

            public Integer getSosVideoProfile() {
                return sosVideoProfile;
            }

            public Integer getVideoCodec() {
                return videoCodec;
            }

            public Integer getVideoProfile() {
                return videoProfile;
            }

            @Override
            public int hashCode() {
                // Hashes the same sixteen fields in the same order as equals, which keeps equal
                // objects on equal hashes; reordering the arguments would change the hash values
                // but not that consistency, while dropping a field from equals without dropping it
                // here would break it.
                return BraravikPolicySRCJson.hash(
                        shareScreen,
                        sosShareScreen,
                        remoteStylus,
                        remoteControl,
                        remoteReboot,
                        notification,
                        audioQuality,
                        sosAudioQuality,
                        videoCodec,
                        sosVideoCodec,
                        videoProfile,
                        sosVideoProfile,
                        connFps,
                        sosConnFps,
                        quic,
                        sosQuic
                );
            }

            /**
             * Returns the instance, unlike the void setters in this class, so it can start or
             * continue a chain. Each void setter here has a with-method for chaining instead.
             * Tools following the JavaBeans pattern, which expects void setters, may not treat
             * these as property setters; Gson writes fields directly and is not affected.
             */
            public FeatureControl setAudioQuality(Integer audioQuality) {
                this.audioQuality = audioQuality;
                return this;
            }

            public FeatureControl setConnFps(Integer connFps) {
                this.connFps = connFps;
                return this;
            }

            public void setNotification(String notification) {
                this.notification = notification;
            }

            public FeatureControl setQuic(Boolean quic) {
                this.quic = quic;
                return this;
            }

            public void setRemoteControl(Boolean remoteControl) {
                this.remoteControl = remoteControl;
            }

            public void setRemoteReboot(Boolean remoteReboot) {
                this.remoteReboot = remoteReboot;
            }

            public void setRemoteStylus(Boolean remoteStylus) {
                this.remoteStylus = remoteStylus;
            }

            public void setShareScreen(Boolean shareScreen) {
                this.shareScreen = shareScreen;
            }

            public FeatureControl setSosAudioQuality(Integer sosAudioQuality) {
                this.sosAudioQuality = sosAudioQuality;
                return this;
            }

            public FeatureControl setSosConnFps(Integer sosConnFps) {
                this.sosConnFps = sosConnFps;
                return this;
            }

            public FeatureControl setSosQuic(Boolean sosQuic) {
                this.sosQuic = sosQuic;
                return this;
            }

            public void setSosShareScreen(Boolean sosShareScreen) {
                this.sosShareScreen = sosShareScreen;
            }

            public FeatureControl setSosVideoCodec(Integer sosVideoCodec) {
                this.sosVideoCodec = sosVideoCodec;
                return this;
            }

            public FeatureControl setSosVideoProfile(Integer sosVideoProfile) {
                this.sosVideoProfile = sosVideoProfile;
                return this;
            }

            public FeatureControl setVideoCodec(Integer videoCodec) {
                this.videoCodec = videoCodec;
                return this;
            }

            public FeatureControl setVideoProfile(Integer videoProfile) {
                this.videoProfile = videoProfile;
                return this;
            }

            /**
             * Assigns the field directly rather than calling setNotification, as every with-method
             * in this class does; both paths currently leave the same state.
             */
            public FeatureControl withNotification(String notification) {
                this.notification = notification;
                return this;
            }

            public FeatureControl withRemoteControl(Boolean remoteControl) {
                this.remoteControl = remoteControl;
                return this;
            }

            public FeatureControl withRemoteReboot(Boolean remoteReboot) {
                this.remoteReboot = remoteReboot;
                return this;
            }

            public FeatureControl withRemoteStylus(Boolean remoteStylus) {
                this.remoteStylus = remoteStylus;
                return this;
            }

            public FeatureControl withShareScreen(Boolean shareScreen) {
                this.shareScreen = shareScreen;
                return this;
            }

            public FeatureControl withSosShareScreen(Boolean sosShareScreen) {
                this.sosShareScreen = sosShareScreen;
                return this;
            }
        }

        /**
         * UI toggles plus a nested ConnBubble. accessComputerNotes is a primitive int, so a
         * missing key leaves 0 rather than null, and equals compares it with != instead of
         * nullSafeEquals.
         */
        public static class UIControl {
            @SerializedName("access_computer_notes")
            private int accessComputerNotes;
            @SerializedName("conn_bubble")
            private ConnBubble connBubble;
            /**
             * remoteMic, devRedirect, sosInvitationLink and wacomBridge have getters but no method
             * of this class assigns them, so only deserialization or reflection fills these four
             * fields.
             */
            @SerializedName("device_redirect")
            private Boolean devRedirect;
            @SerializedName("my_calendar")
            private String myCalendar;
            @SerializedName("remote_mic")
            private Boolean remoteMic;
            @SerializedName("show_os_logon")
            private Boolean showOSLogon;
            @SerializedName("sos_invitation_link")
            private Boolean sosInvitationLink;
            @SerializedName("wacom_bridge")
            private Boolean wacomBridge;

            /**
             * Compares showOSLogon, connBubble, myCalendar, accessComputerNotes, remoteMic,
             * wacomBridge and devRedirect. sosInvitationLink is not compared, so it has no effect
             * on equality.
             */
            @Override
            public boolean equals(Object obj) {
                // Null or another type returns false. connBubble goes through ConnBubble.equals,
                // so two bubbles with the same three flags match even when they are different
                // objects.
                if (obj != null && obj instanceof UIControl) {
                    UIControl uiControl = (UIControl) obj;
                    if (!BraravikPolicySRCJson.nullSafeEquals(showOSLogon, uiControl.showOSLogon) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.connBubble, uiControl.connBubble) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.myCalendar, uiControl.myCalendar) ||
                            this.accessComputerNotes != uiControl.accessComputerNotes ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.remoteMic, uiControl.remoteMic) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.wacomBridge, uiControl.wacomBridge) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.devRedirect, uiControl.devRedirect)) {
                        return false;
                    }
                    return true;
                }
                return false;
            }

            public int getAccessComputerNotes() {
                return accessComputerNotes;
            }

            public ConnBubble getConnBubble() {
                return connBubble;
            }

            public Boolean getDeviceRedirect() {
                return devRedirect;
            }

            public String getMyCalendar() {
                return myCalendar;
            }

            public Boolean getRemoteMic() {
                return remoteMic;
            }

            public Boolean getShowOSLogon() {
                return showOSLogon;
            }

            public Boolean getSosInvitationLink() {
                return sosInvitationLink;
            }

            public Boolean getWacomBridge() {
                return wacomBridge;
            }

            @Override
            public int hashCode() {
                // Uses the same seven fields as equals, including wacomBridge and devRedirect, and
                // leaves out sosInvitationLink like equals does. accessComputerNotes is boxed to
                // Integer, whose hash is the value itself, so a value of 5 contributes 5 at its
                // position.
                return BraravikPolicySRCJson.hash(
                        showOSLogon,
                        connBubble,
                        myCalendar,
                        accessComputerNotes,
                        remoteMic,
                        wacomBridge,
                        devRedirect
                );
            }

            public void setAccessComputerNotes(int accessComputerNotes) {
                this.accessComputerNotes = accessComputerNotes;
            }

            public void setConnBubble(ConnBubble connBubble) {
                this.connBubble = connBubble;
            }

            public void setMyCalendar(String myCalendar) {
                this.myCalendar = myCalendar;
            }

            public void setShowOSLogon(Boolean showOSLogon) {
                this.showOSLogon = showOSLogon;
            }

            /**
             * Stores the given reference, not a copy, so later changes to that ConnBubble show
             * through this UIControl and shift its equals and hashCode results.
             */
            public UIControl withConnBubble(ConnBubble connBubble) {
                setConnBubble(connBubble);
                return this;
            }

            public UIControl withMyCalendar(String myCalendar) {
                setMyCalendar(myCalendar);
                return this;
            }

            public UIControl withShowOSLogon(Boolean showOSLogon) {
                setShowOSLogon(showOSLogon);
                return this;
            }

            /**
             * Three nullable flags for the connection bubbles; equals and hashCode both use all
             * three in the same order.
             */
            public static class ConnBubble {
                @SerializedName("show_cmpt_bubble")
                private Boolean showCmptBubble;
                @SerializedName("show_file_bubble")
                private Boolean showFileBubble;
                @SerializedName("show_remote_bubble")
                private Boolean showRemoteBubble;

                @Override
                public boolean equals(Object obj) {
                    if (obj != null && obj instanceof ConnBubble) {
                        ConnBubble connBubble = (ConnBubble) obj;
                        if (!BraravikPolicySRCJson.nullSafeEquals(showCmptBubble, connBubble.showCmptBubble) ||
                                !BraravikPolicySRCJson.nullSafeEquals(this.showFileBubble, connBubble.showFileBubble) ||
                                !BraravikPolicySRCJson.nullSafeEquals(this.showRemoteBubble, connBubble.showRemoteBubble)) {
                            return false;
                        }
                        return true;
                    }
                    return false;
                }

                public Boolean getShowCmptBubble() {
                    return showCmptBubble;
                }

                public Boolean getShowFileBubble() {
                    return showFileBubble;
                }

                public Boolean getShowRemoteBubble() {
                    return showRemoteBubble;
                }

                @Override
                public int hashCode() {
                    // With all three flags null the hash is 29791 (1, 31, 961, 29791). With only
                    // showCmptBubble true it becomes 31 + 1231 = 1262, then 1262 * 31 = 39122,
                    // then 39122 * 31 = 1212782.
                    return BraravikPolicySRCJson.hash(
                            showCmptBubble,
                            showFileBubble,
                            showRemoteBubble
                    );
                }

                public void setShowCmptBubble(Boolean showCmptBubble) {
                    this.showCmptBubble = showCmptBubble;
                }

                public void setShowFileBubble(Boolean showFileBubble) {
                    this.showFileBubble = showFileBubble;
                }

                public void setShowRemoteBubble(Boolean showRemoteBubble) {
                    this.showRemoteBubble = showRemoteBubble;
                }

                /**
                 * Chaining form of the setter. Because the fields are mutable, changing a
                 * ConnBubble that already sits in a hashed collection, directly or through a
                 * parent object, changes its hash after insertion and the collection may no longer
                 * find it.
                 */
                public ConnBubble withShowCmptBubble(Boolean showCmptBubble) {
                    setShowCmptBubble(showCmptBubble);
                    return this;
                }

                public ConnBubble withShowFileBubble(Boolean showFileBubble) {
                    setShowFileBubble(showFileBubble);
                    return this;
                }

                public ConnBubble withShowRemoteBubble(Boolean showRemoteBubble) {
                    setShowRemoteBubble(showRemoteBubble);
                    return this;
                }
            }
        }

        /**
         * Security switches plus two RecordingSetting blocks, one plain and one sos.
         * antiScreenCaptureSettings has a getter but no setter or with-method, so only
         * deserialization fills it.
         */
        public static class SecurityControl {
            @SerializedName("anti_screen_capture")
            private Boolean antiScreenCapture;
            @SerializedName("anti_screen_capture_settings")
            private Integer antiScreenCaptureSettings;
            @SerializedName("force_session_recording")
            private RecordingSetting forceSessionRecording;
            @SerializedName("save_credential")
            private Boolean saveCredential;
            @SerializedName("save_security_code")
            private Boolean saveSecurityCode;
            @SerializedName("sos_force_session_recording")
            private RecordingSetting sosForceSessionRecording;

            @Override
            public boolean equals(Object obj) {
                if (obj != null && obj instanceof SecurityControl) {
                    SecurityControl securityControl = (SecurityControl) obj;
                    // Compares all six fields and stops at the first mismatch; the two
                    // RecordingSetting fields go through RecordingSetting.equals, which checks
                    // both the path and the size.
                    if (!BraravikPolicySRCJson.nullSafeEquals(saveCredential, securityControl.saveCredential) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.saveSecurityCode, securityControl.saveSecurityCode) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.forceSessionRecording, securityControl.forceSessionRecording) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.sosForceSessionRecording, securityControl.sosForceSessionRecording) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.antiScreenCapture, securityControl.antiScreenCapture) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.antiScreenCaptureSettings, securityControl.antiScreenCaptureSettings)) {
                        return false;
                    }
                    return true;
                }
                return false;
            }

            public Boolean getAntiScreenCapture() {
                return antiScreenCapture;
            }

            public Integer getAntiScreenCaptureSettings() {
                return antiScreenCaptureSettings;
            }

            public RecordingSetting getForceSessionRecording() {
                return forceSessionRecording;
            }


            public Boolean getSaveCredential() {
                return saveCredential;
            }

            public Boolean getSaveSecurityCode() {
                return saveSecurityCode;
            }

            public RecordingSetting getSosForceSessionRecording() {
                return sosForceSessionRecording;
            }

            @Override
            public int hashCode() {
                // Same six fields as equals, so equal controls share a hash; the two recording
                // fields contribute their own hashCode, which depends only on the storage path.
                return BraravikPolicySRCJson.hash(
                        saveCredential,
                        saveSecurityCode,
                        forceSessionRecording,
                        sosForceSessionRecording,
                        antiScreenCapture,
                        antiScreenCaptureSettings
                );
            }

            public void setAntiScreenCapture(Boolean antiScreenCapture) {
                this.antiScreenCapture = antiScreenCapture;
            }

            public void setForceSessionRecording(RecordingSetting forceSessionRecording) {
                this.forceSessionRecording = forceSessionRecording;
            }


            public void setSaveCredential(Boolean saveCredential) {
                this.saveCredential = saveCredential;
            }

            public void setSaveSecurityCode(Boolean saveSecurityCode) {
                this.saveSecurityCode = saveSecurityCode;
            }

            public void setSosForceSessionRecording(RecordingSetting sosForceSessionRecording) {
                this.sosForceSessionRecording = sosForceSessionRecording;
            }

            public SecurityControl withAntiScreenCapture(Boolean antiScreenCapture) {
                setAntiScreenCapture(antiScreenCapture);
                return this;
            }

            public SecurityControl withForceSessionRecording(RecordingSetting forceSessionRecording) {
                setForceSessionRecording(forceSessionRecording);
                return this;
            }

            public SecurityControl withSaveCredential(Boolean saveCredential) {
                setSaveCredential(saveCredential);
                return this;
            }

            public SecurityControl withSaveSecurityCode(Boolean saveSecurityCode) {
                setSaveSecurityCode(saveSecurityCode);
                return this;
            }

            public SecurityControl withSosForceSessionRecording(RecordingSetting sosForceSessionRecording) {
                setSosForceSessionRecording(sosForceSessionRecording);
                return this;
            }

            /**
             * Unlike the other leaf types, its fields are public and have no accessors. maxSizeMB
             * is a primitive long, so a missing max_size_mb key leaves 0 rather than null.
             */
            public static class RecordingSetting {
                @SerializedName("max_size_mb")
                public long maxSizeMB;
                @SerializedName("storage_path")
                public String storagePath;

                @Override
                public boolean equals(Object obj) {
                    if (obj !=null && obj instanceof RecordingSetting) {
                        RecordingSetting recordingSetting = (RecordingSetting) obj;
                        // The storage path is compared null-safely first, then the size by value;
                        // both must match, so the same path with sizes 100 and 200 is not equal.
                        if (!BraravikPolicySRCJson.nullSafeEquals(storagePath, recordingSetting.storagePath)){
                            return false;
                        }

                        if (this.maxSizeMB != recordingSetting.maxSizeMB){
                            return false;
                        }

                        return true;
                    }
                    return false;
                }

                @Override
                public int hashCode() {
                    // Depends only on storagePath; maxSizeMB does not enter the hash, so settings
                    // that differ only in size share a hash and equals then tells them apart. This
                    // stays consistent with equals because equal settings always share a path.
                    return BraravikPolicySRCJson.hash(storagePath, storagePath);
                }
            }
        }

        /**
         * Seven performance entries, each a Node. The class has setters but no with-methods, and
         * PolicySRC leaves this whole section out of its own equality and hash.
         */
        public static class WaterFallControl {
            @SerializedName("performance_arch")
            private Node perfArch;
            @SerializedName("performance_fps")
            private Node perfFps;
            @SerializedName("performance_h265")
            private Node perfH265;
            @SerializedName("performance_indicator")
            private Node perfIndicator;
            @SerializedName("performance_profile")
            private Node perfProfile;
            @SerializedName("performance_relay")
            private Node perfRelay;
            @SerializedName("performance_stun")
            private Node perfStun;

            @Override
            public boolean equals(Object obj) {
                if (obj != null && obj instanceof WaterFallControl) {
                    WaterFallControl waterFallControl = (WaterFallControl) obj;
                    // All seven nodes are compared through Node.equals in turn; a null node
                    // matches only another null node.
                    if (!BraravikPolicySRCJson.nullSafeEquals(perfArch, waterFallControl.perfArch) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.perfProfile, waterFallControl.perfProfile) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.perfH265, waterFallControl.perfH265) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.perfRelay, waterFallControl.perfRelay) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.perfFps, waterFallControl.perfFps) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.perfIndicator, waterFallControl.perfIndicator) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.perfStun, waterFallControl.perfStun)) {
                        return false;
                    }
                    return true;
                }
                return false;
            }

            public Node getPerfArch() {
                return perfArch;
            }

            public Node getPerfFps() {
                return perfFps;
            }

            public Node getPerfH265() {
                return perfH265;
            }

            public Node getPerfIndicator() {
                return perfIndicator;
            }

            public Node getPerfProfile() {
                return perfProfile;
            }

            public Node getPerfRelay() {
                return perfRelay;
            }

            public Node getPerfStun() {
                return perfStun;
            }

            @Override
            public int hashCode() {
                // Same seven nodes in the same order as equals, so equal controls always produce
                // equal hashes.
                return BraravikPolicySRCJson.hash(
                        perfArch,
                        perfProfile,
                        perfH265,
                        perfRelay,
                        perfFps,
                        perfIndicator,
                        perfStun
                );
            }

            public void setPerfArch(Node perfArch) {
                this.perfArch = perfArch;
            }

            public void setPerfFps(Node perfFps) {
                this.perfFps = perfFps;
            }

            public void setPerfH265(Node perfH265) {
                this.perfH265 = perfH265;
            }

            public void setPerfIndicator(Node perfIndicator) {
                this.perfIndicator = perfIndicator;
            }

            public void setPerfProfile(Node perfProfile) {
                this.perfProfile = perfProfile;
            }

            public void setPerfRelay(Node perfRelay) {
                this.perfRelay = perfRelay;
            }

            public void setPerfStun(Node perfStun) {
                this.perfStun = perfStun;
            }

            public static class Node {
                private Boolean enabled;
                private Boolean feature;
                private String setting;

                @Override
                public boolean equals(Object obj) {
                    if (obj != null && obj instanceof Node) {
                        Node node = (Node) obj;
                        // feature, enabled and setting must all match for two nodes to be equal.
                        if (!BraravikPolicySRCJson.nullSafeEquals(feature, node.feature) ||
                                !BraravikPolicySRCJson.nullSafeEquals(this.enabled, node.enabled) ||
                                !BraravikPolicySRCJson.nullSafeEquals(this.setting, node.setting)) {
                            return false;
                        }
                        return true;
                    }
                    return false;
                }

                public Boolean getEnabled() {
                    return enabled;
                }

                public Boolean getFeature() {
                    return feature;
                }

                public String getSetting() {
                    return setting;
                }

                @Override
                public int hashCode() {
                    // A node with only enabled set to true hashes as 1, then 31 for the null
                    // feature, then 31 * 31 + 1231 = 2192, then 2192 * 31 = 67952 for the null
                    // setting.
                    return BraravikPolicySRCJson.hash(
                            feature,
                            enabled,
                            setting
                    );
                }

                public void setEnabled(Boolean enabled) {
                    this.enabled = enabled;
                }

                public void setFeature(Boolean feature) {
                    this.feature = feature;
                }

                public void setSetting(String setting) {
                    this.setting = setting;
                }
            }
        }

        public static class WebSocket {
            @SerializedName("api_gateway")
            private String apiGateWay;
            @SerializedName("ping_pong")
            private Long pingPong;
            /**
             * Read by getPollingIntervals but assigned by no method here and left out of equals
             * and hashCode, so two WebSocket values that differ only in polling intervals are
             * equal.
             */
            @SerializedName("polling_intervals")
            private BraravikPollingIntervalsJson pollingIntervals;
            private List<String> subscribable;

            @Override
            public boolean equals(Object obj) {
                if (obj != null && obj instanceof WebSocket) {
                    WebSocket webSocket = (WebSocket) obj;
                    // subscribable is compared with List.equals, so order and duplicates matter:
                    // [a, b] differs from [b, a], and a null list differs from an empty one.
                    if (!BraravikPolicySRCJson.nullSafeEquals(apiGateWay, webSocket.apiGateWay) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.pingPong, webSocket.pingPong) ||
                            !BraravikPolicySRCJson.nullSafeEquals(this.subscribable, webSocket.subscribable)) {
                        return false;
                    }
                    return true;
                }
                return false;
            }

            public String getApiGateWay() {
                return apiGateWay;
            }

            public Long getPingPong() {
                return pingPong;
            }

            public BraravikPollingIntervalsJson getPollingIntervals() {
                return pollingIntervals;
            }

            public List<String> getSubscribable() {
                return subscribable;
            }

            @Override
            public int hashCode() {
                // Leaves out subscribable, which equals does compare; equal objects still hash
                // alike, and objects whose lists alone differ share a hash.
                return BraravikPolicySRCJson.hash(
                        apiGateWay,
                        pingPong
                );
            }

            public void setApiGateWay(String apiGateWay) {
                this.apiGateWay = apiGateWay;
            }

            public void setPingPong(Long pingPong) {
                this.pingPong = pingPong;
            }

            public void setSubscribable(List<String> subscribable) {
                this.subscribable = subscribable;
            }

            public WebSocket withApiGateWay(String apiGateWay) {
                setApiGateWay(apiGateWay);
                return this;
            }

            public WebSocket withPingPong(Long pingPong) {
                setPingPong(pingPong);
                return this;
            }

            /**
             * Stores the caller's list reference; editing that list afterwards changes this
             * object's equality without any further setter call.
             */
            public WebSocket withSubscribable(List<String> subscribable) {
                setSubscribable(subscribable);
                return this;
            }
        }
    }
}
