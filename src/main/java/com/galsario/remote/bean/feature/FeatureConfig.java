/*
 * Holds a set of per-feature permission flags, one SOS-session count and eight audio, fps and
 * video capability objects. They are filled either by Gson from the JSON keys named in
 * @SerializedName or through setters that each store one value and return the same instance, so
 * calls can be chained. Callers read a flag either with its own getter or by passing one of the
 * integer id constants to isFeatureEnabled, whose switch maps each listed id to one boolean field.
 * No field is derived from another and nothing is validated, so the values change independently
 * and the order of setter calls does not matter.
 */
package com.galsario.remote.bean.feature;

import android.annotation.SuppressLint;

import androidx.annotation.IntDef;

import app.capability.AudioCapability;
import app.capability.FpsCapability;
import app.capability.VideoCodecCapability;
import app.capability.VideoEncodeCapability;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Gson writes the private fields directly by reflection during deserialization, without calling
 * the setters, so any logic added to a setter would not run for values that come from JSON.
 */
public class FeatureConfig {

    private AudioCapability secondaryPolicy;

    private FpsCapability secondaryQuota;
    private VideoCodecCapability secondaryLimit;
    private VideoEncodeCapability secondaryRule;

    /**
     * The getters for these return the stored reference itself, so a null left here reaches
     * callers unchanged and they must handle it.
     */
    private AudioCapability primaryPolicy;
    private FpsCapability primaryQuota;
    private VideoCodecCapability primaryLimit;
    private VideoEncodeCapability primaryRule;

    /**
     * allow access schedule or not
     */
    @SerializedName("access_schedule")
    private boolean accessSchedule;

    /**
     * allow audio or not
     */
    @SerializedName("audio")
    private boolean audio;

    /**
     * allow chat or not
     */
    @SerializedName("chat")
    private boolean chat;

    /**
     * allow customized token access or not
     */
    @SerializedName("customized_token_access")
    private boolean customizedTokenAccess;

    /**
     * allow file transfer or not
     */
    @SerializedName("file_transfer")
    private boolean fileTransfer;

    /**
     * allow multi session or not
     */
    @SerializedName("multi_session")
    private boolean multiSession;

    /**
     * whether off session file transfer is enabled
     */
    @SerializedName("off_session_file")
    private boolean offSessionFile;

    /**
     * allow remote print or not
     */
    @SerializedName("remote_print")
    private boolean remotePrint;

    /**
     * allow remote reboot or not
     */
    @SerializedName("remote_reboot")
    private boolean remoteReboot;

    /**
     * allow share screen or not
     */
    @SerializedName("share_screen")
    private boolean shareScreen;

    /**
     * allow SOS customization or not
     */
    @SerializedName("sos_customization")
    private boolean sosCustomization;

    /**
     * allow SOS mobile device or not
     */
    @SerializedName("sos_mobile_device")
    private boolean sosMobileDevice;

    /**
     * allow SOS multi session or not
     */
    @SerializedName("sos_multi_session")
    private boolean sosMultiSession;

    /**
     * allow SOS remote reboot or not
     */
    @SerializedName("sos_reboot")
    private boolean sosReboot;

    /**
     * allow SOS share screen or not
     */
    @SerializedName("sos_share_screen")
    private boolean sosShareScreen;

    /**
     * The only non-boolean setting is a count rather than a flag, so isFeatureEnabled has no id
     * for it and it is read only through getSosSessions. A missing JSON key leaves it at 0.
     */
    @SerializedName("sos_sessions")
    private int sosSessions;

    /**
     * allow SOS true multi monitor or not
     */
    @SerializedName("sos_true_multi_monitor")
    private boolean sosTrueMultiMonitor;

    /**
     * allow terminal session or not
     */
    @SerializedName("terminal_session")
    private boolean terminalSession;

    /**
     * allow true multi monitor or not
     */
    @SerializedName("true_multi_monitor")
    private boolean trueMultiMonitor;

    /**
     * whether viewonly is enabled
     */
    @SerializedName("viewonly")
    private boolean viewonly;

    /**
     * whether is sos viewonly enabled
     */
    @SerializedName("sos_viewonly")
    private boolean sosViewonly;

    /**
     * wake on lan
     */
    @SerializedName("wake_on_lan")
    private boolean wakeOnLan;

    /**
     * allow performance arch (deprecated)
     */
    @SerializedName("performance_arch")
    private boolean performanceArch;

    /**
     * allow performance H265 (deprecated)
     */
    @SerializedName("performance_h265")
    private boolean performanceH265;

    /**
     * allow performance Profile (deprecated)
     */
    @SerializedName("performance_profile")
    private boolean performanceProfile;

    /**
     * allow performance relay
     */
    @SerializedName("performance_relay")
    private boolean performanceRelay;

    /**
     * allow performance fps (deprecated)
     */
    @SerializedName("performance_fps")
    private boolean performanceFps;

    /**
     * allow performance indicator (deprecated)
     */
    @SerializedName("performance_indicator")
    private boolean performanceIndicator;

    /**
     * allow remote microphone
     */
    @SerializedName("remote_mic")
    private boolean remoteMic;

    /**
     * allow session note
     */
    @SerializedName("session_note")
    private boolean sessionNote;

    /**
     * allow SOS session note
     */
    @SerializedName("sos_session_note")
    private boolean sosSessionNote;

    /**
     * allow session recording
     */
    @SerializedName("session_recording")
    private boolean sessionRecording;

    /**
     * allow SOS session recording
     */
    @SerializedName("sos_session_recording")
    private boolean sosSessionRecording;

    /*
     * allow annotation
     */
    @SerializedName("annotation")
    private boolean annotation;

    /*
     * allow SOS annotation
     */
    @SerializedName("sos_annotation")
    private boolean sosAnnotation;

    /*
     * allow watermark
     */
    @SerializedName("watermark")
    private boolean watermark;

    /*
     * allow SOS watermark
     */
    @SerializedName("sos_watermark")
    private boolean sosWatermark;

    /**
     * No getter exists for this flag, so isFeatureEnabled(SOS_AR), with id 38, is the only way to
     * read it outside the class. The same holds for sessionRecording, sosSessionRecording,
     * annotation, sosAnnotation, watermark, sosWatermark, performanceStun, sosPerformanceStun and
     * deviceRedirect.
     */
    @SerializedName("sos_ar")
    private boolean sosAr;

    /**
     * allow command prompt
     */
    @SerializedName("command_prompt")
    private boolean commandPrompt;

    /**
     * allow VoIP
     */
    @SerializedName("voice_call")
    private boolean voiceCall;

    /**
     * allow SOS VoIP
     */
    @SerializedName("sos_voice_call")
    private boolean sosVoiceCall;

    /**
     * allow SOS Service Desk
     */
    @SerializedName("sos_service_desk")
    private boolean sosServiceDesk;


    /**
     * The two STUN flags are read through isFeatureEnabled with PERFORMANCE_STUN (51) and
     * SOS_PERFORMANCE_STUN (52), and written by setPerformanceStun and setSosPerformanceStun.
     */
    @SerializedName("performance_stun")
    private boolean performanceStun;
    @SerializedName("sos_performance_stun")
    private boolean sosPerformanceStun;


    /**
     * allow device redirect
     */
    @SerializedName("device_redirect")
    private boolean deviceRedirect;

    /**
     * Gson uses this no-argument constructor when one exists. As a result every flag starts false,
     * sosSessions starts at 0 and the capability fields start null, and any key absent from the
     * JSON keeps that default.
     */
    public FeatureConfig() {
    }

    /**
     * Boolean flags are read with get-prefixed methods rather than is-prefixed ones. Each returns
     * its field directly, giving the same value as isFeatureEnabled with the matching id, here
     * SOS_VIEWONLY_ID (21).
     */
    public boolean getSosViewonly() {
        return sosViewonly;
    }

    /**
     * Each setter stores its argument and returns this, so calls chain, as in new
     * FeatureConfig().setSosServiceDesk(true).setViewonly(false). A later call on the same field
     * overwrites the earlier value.
     */
    public FeatureConfig setSosServiceDesk(boolean sosServiceDesk) {
        this.sosServiceDesk = sosServiceDesk;
        return this;
    }

    public boolean getTerminalSession() {
        return terminalSession;
    }


    public FeatureConfig setSosSessionNote(boolean sosSessionNote) {
        this.sosSessionNote = sosSessionNote;
        return this;
    }

    public boolean getTrueMultiMonitor() {
        return trueMultiMonitor;
    }

    public FeatureConfig setSosSessionRecording(boolean sosSessionRecording) {
        this.sosSessionRecording = sosSessionRecording;
        return this;
    }

    /**
     * The plain and SOS variants of a feature are separate fields, so setViewonly(true) leaves
     * sosViewonly, and its id 21, unaffected. The same split applies to every sos-prefixed flag.
     */
    public boolean getViewonly() {
        return viewonly;
    }

    /**
     * Stores any int, including 0 or a negative number, without a range check. Only getSosSessions
     * reads it back.
     */
    public FeatureConfig setSosSessions(int sosSessions) {
        this.sosSessions = sosSessions;
        return this;
    }

    public boolean getWakeOnLan() {
        return wakeOnLan;
    }

    public FeatureConfig setSosShareScreen(boolean sosShareScreen) {
        this.sosShareScreen = sosShareScreen;
        return this;
    }

    public boolean getPerformanceArch() {
        return performanceArch;
    }

    public FeatureConfig setSosTrueMultiMonitor(boolean sosTrueMultiMonitor) {
        this.sosTrueMultiMonitor = sosTrueMultiMonitor;
        return this;
    }

    public boolean getPerformanceFps() {
        return performanceFps;
    }

    /**
     * Replaces the stored reference; passing null clears it, after which getSecondaryLimit returns
     * null.
     */
    public FeatureConfig setSecondaryLimit(VideoCodecCapability secondaryLimit) {
        this.secondaryLimit = secondaryLimit;
        return this;
    }

    public boolean getPerformanceH265() {
        return performanceH265;
    }

    public FeatureConfig setSecondaryRule(VideoEncodeCapability secondaryRule) {
        this.secondaryRule = secondaryRule;
        return this;
    }

    public boolean getPerformanceIndicator() {
        return performanceIndicator;
    }

    public FeatureConfig setSosViewonly(boolean sosViewonly) {
        this.sosViewonly = sosViewonly;
        return this;
    }

    public boolean getPerformanceProfile() {
        return performanceProfile;
    }

    public FeatureConfig setSosVoiceCall(boolean sosVoiceCall) {
        this.sosVoiceCall = sosVoiceCall;
        return this;
    }

    /**
     * Unlike the neighbouring performance getters, whose ids are deprecated, performanceRelay has
     * a non-deprecated id, PERFORMANCE_RELAY with the value 26.
     */
    public boolean getPerformanceRelay() {
        return performanceRelay;
    }

    public FeatureConfig setSosWatermark(boolean sosWatermark) {
        this.sosWatermark = sosWatermark;
        return this;
    }

    public boolean getCommandPrompt() {
        return commandPrompt;
    }

    public FeatureConfig setTerminalSession(boolean terminalSession) {
        this.terminalSession = terminalSession;
        return this;
    }

    public boolean getRemoteMic() {
        return remoteMic;
    }

    public FeatureConfig setTrueMultiMonitor(boolean trueMultiMonitor) {
        this.trueMultiMonitor = trueMultiMonitor;
        return this;
    }

    public boolean getSessionNote() {
        return sessionNote;
    }

    /**
     * The primary and secondary setters of the same type are independent. Setting the primary
     * codec capability leaves secondaryLimit as it was, and no default is copied from one to the
     * other.
     */
    public FeatureConfig setPrimaryLimit(VideoCodecCapability primaryLimit) {
        this.primaryLimit = primaryLimit;
        return this;
    }

    public boolean getSosServiceDesk() {
        return sosServiceDesk;
    }

    public FeatureConfig setPrimaryRule(VideoEncodeCapability primaryRule) {
        this.primaryRule = primaryRule;
        return this;
    }

    public boolean getSosSessionNote() {
        return sosSessionNote;
    }

    public FeatureConfig setViewonly(boolean viewonly) {
        this.viewonly = viewonly;
        return this;
    }

    public boolean getSosVoiceCall() {
        return sosVoiceCall;
    }

    public FeatureConfig setVoiceCall(boolean voiceCall) {
        this.voiceCall = voiceCall;
        return this;
    }

    public boolean getVoiceCall() {
        return voiceCall;
    }

    public FeatureConfig setWatermark(boolean watermark) {
        this.watermark = watermark;
        return this;
    }

    /**
     * set the flag to allow access schedule or not
     */
    public FeatureConfig setAccessSchedule(boolean accessSchedule) {
        this.accessSchedule = accessSchedule;
        return this;
    }

    /**
     * set the flag to allow wake on lan feature or not
     */
    public FeatureConfig setWakeOnLan(boolean wakeOnLan) {
        this.wakeOnLan = wakeOnLan;
        return this;
    }

    /**
     * set the flag to allow annotation feature or not
     */
    public FeatureConfig setAnnotation(boolean annotation) {
        this.annotation = annotation;
        return this;
    }

    /**
     * set the flag to allow audio feature or not
     */
    public FeatureConfig setAudio(boolean audio) {
        this.audio = audio;
        return this;
    }

    /**
     * set the primary policy
     */
    public FeatureConfig setPrimaryPolicy(AudioCapability primaryPolicy) {
        this.primaryPolicy = primaryPolicy;
        return this;
    }

    public FeatureConfig setChat(boolean chat) {
        this.chat = chat;
        return this;
    }

    /**
     * set the primary quota
     */
    public FeatureConfig setPrimaryQuota(FpsCapability primaryQuota) {
        this.primaryQuota = primaryQuota;
        return this;
    }

    public FeatureConfig setCustomizedTokenAccess(boolean customizedTokenAccess) {
        this.customizedTokenAccess = customizedTokenAccess;
        return this;
    }

    /**
     * set the flag to allow file transfer feature or not
     */
    public FeatureConfig setFileTransfer(boolean fileTransfer) {
        this.fileTransfer = fileTransfer;
        return this;
    }

    public AudioCapability getPrimaryPolicy() {
        return primaryPolicy;
    }

    /**
     * set the flag to allow multi session or not
     */
    public FeatureConfig setMultiSession(boolean multiSession) {
        this.multiSession = multiSession;
        return this;
    }

    /**
     * whether the feature with the given id is allowed; unknown ids give false
     */
    @SuppressLint("SwitchIntDef")
    public boolean isFeatureEnabled(@FeatureId int feature) {
        // Each case returns one field, so isFeatureEnabled(FILE_TRANSFER_ID), with the value 2,
        // returns the same result as getFileTransfer(). Ids with no case, such as RESERVED_12,
        // RESERVED_43 through RESERVED_50, 0, negatives or anything above 53, fall to default and
        // yield false. The caller cannot tell that result from a disabled feature. The lint
        // suppression on the method silences the check for switches over an @IntDef parameter.
        switch (feature) {
            case MULTI_SESSION_ID:
                return multiSession;
            case FILE_TRANSFER_ID:
                return fileTransfer;
            case REMOTE_PRINT_ID:
                return remotePrint;
            case CHAT_ID:
                return chat;
            case WAKE_ON_LAN_ID:
                return wakeOnLan;
            case REMOTE_REBOOT_ID:
                return remoteReboot;
            case AUDIO_ID:
                return audio;
            case TERMINAL_SESSION_ID:
                return terminalSession;
            case TRUE_MULTI_MONITOR_ID:
                return trueMultiMonitor;
            case SHARE_SCREEN_ID:
                return shareScreen;
            case ACCESS_SCHEDULE_ID:
                return accessSchedule;
            case SOS_TRUE_MULTI_MONITOR_ID:
                return sosTrueMultiMonitor;
            case SOS_SHARE_SCREEN_ID:
                return sosShareScreen;
            case SOS_MOBILE_DEVICE_ID:
                return sosMobileDevice;
            case SOS_MULTI_SESSION_ID:
                return sosMultiSession;
            case SOS_CUSTOMIZATION_ID:
                return sosCustomization;
            case SOS_REBOOT_ID:
                return sosReboot;
            case CUSTOMIZED_TOKEN_ACCESS_ID:
                return customizedTokenAccess;
            case VIEWONLY_ID:
                return viewonly;
            case SOS_VIEWONLY_ID:
                return sosViewonly;
            case OFF_SESSION_FILE_ID:
                return offSessionFile;
            // Deprecated ids still have cases, so passing PERFORMANCE_ARCH_ID (23),
            // PERFORMANCE_H265_ID (24), PERFORMANCE_PROFILE_ID (25), PERFORMANCE_FPS (27) or
            // PERFORMANCE_INDICATOR (28) returns the stored flag rather than false.
            case PERFORMANCE_ARCH_ID:
                return performanceArch;
            case PERFORMANCE_H265_ID:
                return performanceH265;
            case PERFORMANCE_PROFILE_ID:
                return performanceProfile;
            // From here on the constants drop the _ID suffix. The switch matches by numeric value
            // only, so the naming makes no difference to the result.
            case PERFORMANCE_RELAY:
                return performanceRelay;
            case PERFORMANCE_FPS:
                return performanceFps;
            case PERFORMANCE_INDICATOR:
                return performanceIndicator;
            // PERFORMANCE_STUN is 51, just past the reserved block from 43 to 50. Any value inside
            // that block reaches default.
            case PERFORMANCE_STUN:
                return performanceStun;
            case SOS_PERFORMANCE_STUN:
                return sosPerformanceStun;
            case REMOTE_MIC:
                return remoteMic;
            case SESSION_NOTE:
                return sessionNote;
            case SOS_SESSION_NOTE:
                return sosSessionNote;
            case SESSION_RECORDING:
                return sessionRecording;
            case SOS_SESSION_RECORDING:
                return sosSessionRecording;
            case ANNOTATION:
                return annotation;
            case SOS_ANNOTATION:
                return sosAnnotation;
            case WATERMARK:
                return watermark;
            case SOS_WATERMARK:
                return sosWatermark;
            case SOS_AR:
                return sosAr;
            case COMMAND_PROMPT:
                return commandPrompt;
            case VOICE_CALL:
                return voiceCall;
            case SOS_VOICE_CALL:
                return sosVoiceCall;
            case SOS_SERVICE_DESK:
                return sosServiceDesk;
            case DEVICE_REDIRECT:
                return deviceRedirect;
            // Java rejects duplicate case labels at compile time. If two constants were given the
            // same value, this switch would fail to compile rather than letting one case silently
            // shadow the other.
            default:
                return false;
        }
    }

    /**
     * Set the flag to allow off session file transfer or not
     */
    public FeatureConfig setOffSessionFile(boolean offSessionFile) {
        // Stores the flag that isFeatureEnabled(OFF_SESSION_FILE_ID), with id 22, and
        // getOffSessionFile both read. It is separate from fileTransfer, so either can be true
        // while the other is false.
        this.offSessionFile = offSessionFile;
        return this;
    }

    public FeatureConfig setPerformanceArch(boolean performanceArch) {
        this.performanceArch = performanceArch;
        return this;
    }

    public FeatureConfig setPerformanceFps(boolean performanceFps) {
        this.performanceFps = performanceFps;
        return this;
    }

    public FeatureConfig setPerformanceH265(boolean performanceH265) {
        this.performanceH265 = performanceH265;
        return this;
    }

    public FeatureConfig setPerformanceIndicator(boolean performanceIndicator) {
        this.performanceIndicator = performanceIndicator;
        return this;
    }

    public FeatureConfig setPerformanceProfile(boolean performanceProfile) {
        this.performanceProfile = performanceProfile;
        return this;
    }

    public FeatureConfig setPerformanceRelay(boolean performanceRelay) {
        this.performanceRelay = performanceRelay;
        return this;
    }

    /**
     * The parameter is named allow rather than after the field, but it is stored the same way.
     * This setter is the only code path besides Gson that writes performanceStun.
     */
    public FeatureConfig setPerformanceStun(boolean allow) {
        this.performanceStun = allow;
        return this;
    }

    public FeatureConfig setDeviceRedirect(boolean deviceRedirect) {
        this.deviceRedirect = deviceRedirect;
        return this;
    }

    public FeatureConfig setCommandPrompt(boolean enable) {
        this.commandPrompt = enable;
        return this;
    }

    public FeatureConfig setRemoteMic(boolean enable) {
        this.remoteMic = enable;
        return this;
    }

    public FeatureConfig setRemotePrint(boolean enable) {
        this.remotePrint = enable;
        return this;
    }

    public FeatureConfig setRemoteReboot(boolean enable) {
        this.remoteReboot = enable;
        return this;
    }

    public FeatureConfig setSessionNote(boolean enable) {
        this.sessionNote = enable;
        return this;
    }

    public FeatureConfig setSessionRecording(boolean enable) {
        this.sessionRecording = enable;
        return this;
    }

    public FeatureConfig setShareScreen(boolean enable) {
        this.shareScreen = enable;
        return this;
    }

    /**
     * The assignment works without this. because the parameter name enable does not shadow the
     * field sosAr.
     */
    public FeatureConfig setSosAr(boolean enable) {
        sosAr = enable;
        return this;
    }

    public FeatureConfig setSosAnnotation(boolean enable) {
        sosAnnotation = enable;
        return this;
    }

    /**
     * set the secondary policy
     */
    public FeatureConfig setSecondaryPolicy(AudioCapability secondaryPolicy) {
        // The secondary audio capability is stored by reference alongside primaryPolicy. Neither
        // setter looks at the other field.
        this.secondaryPolicy = secondaryPolicy;
        return this;
    }

    public FeatureConfig setSecondaryQuota(FpsCapability secondaryQuota) {
        this.secondaryQuota = secondaryQuota;
        return this;
    }

    public FeatureConfig setSosCustomization(boolean sosCustomization) {
        this.sosCustomization = sosCustomization;
        return this;
    }

    public FeatureConfig setSosMobileDevice(boolean sosMobileDevice) {
        this.sosMobileDevice = sosMobileDevice;
        return this;
    }

    public FeatureConfig setSosMultiSession(boolean sosMultiSession) {
        this.sosMultiSession = sosMultiSession;
        return this;
    }

    /**
     * This setter is the only code path besides Gson that writes sosPerformanceStun, and the value
     * is read through isFeatureEnabled(SOS_PERFORMANCE_STUN), with id 52.
     */
    public FeatureConfig setSosPerformanceStun(boolean allow) {
        this.sosPerformanceStun = allow;
        return this;
    }

    public boolean getFileTransfer() {
        return fileTransfer;
    }

    public FpsCapability getPrimaryQuota() {
        return primaryQuota;
    }

    public AudioCapability getSecondaryPolicy() {
        return secondaryPolicy;
    }

    public FpsCapability getSecondaryQuota() {
        return secondaryQuota;
    }

    /**
     * Returns the raw count. A result of 0 means either an explicit 0 or a key absent from the
     * JSON, and the class cannot tell the two apart.
     */
    public int getSosSessions() {
        return sosSessions;
    }

    public VideoCodecCapability getSecondaryLimit() {
        return secondaryLimit;
    }

    public VideoEncodeCapability getSecondaryRule() {
        return secondaryRule;
    }

    public VideoCodecCapability getPrimaryLimit() {
        return this.primaryLimit;
    }

    public VideoEncodeCapability getPrimaryRule() {
        return primaryRule;
    }

    /**
     * get the flag to enable access schedule or not
     */
    public boolean getAccessSchedule() {
        return accessSchedule;
    }

    /**
     * get the flag to enable audio feature or not
     */
    public boolean getAudio() {
        return audio;
    }

    public boolean getChat() {
        return chat;
    }

    public boolean getCustomizedTokenAccess() {
        return customizedTokenAccess;
    }

    /**
     * get the flag to enable multi session feature or not
     */
    public boolean getMultiSession() {
        return multiSession;
    }

    public boolean getOffSessionFile() {
        return offSessionFile;
    }

    public boolean getRemotePrint() {
        return remotePrint;
    }

    public boolean getRemoteReboot() {
        return remoteReboot;
    }

    public boolean getShareScreen() {
        return shareScreen;
    }

    public boolean getSosCustomization() {
        return sosCustomization;
    }

    public boolean getSosMobileDevice() {
        return sosMobileDevice;
    }

    public boolean getSosMultiSession() {
        return sosMultiSession;
    }

    public boolean getSosReboot() {
        return sosReboot;
    }

    public boolean getSosShareScreen() {
        return sosShareScreen;
    }

    public boolean getSosTrueMultiMonitor() {
        return sosTrueMultiMonitor;
    }

    /**
     * set the flag to enable SOS remote reboot feature or not
     */
    public FeatureConfig setSosReboot(boolean sosReboot) {
        // Writes the flag that isFeatureEnabled(SOS_REBOOT_ID), with id 18, returns. It is
        // independent of remoteReboot, which uses id 6.
        this.sosReboot = sosReboot;
        return this;
    }

    /**
     * SOURCE retention means the annotation is dropped after compilation. Lint and the IDE flag
     * call sites that pass an int outside this list, including the RESERVED ids, but at run time
     * any int is accepted and unknown ones return false.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MULTI_SESSION_ID, FILE_TRANSFER_ID, REMOTE_PRINT_ID, CHAT_ID, WAKE_ON_LAN_ID, REMOTE_REBOOT_ID, AUDIO_ID,
            TERMINAL_SESSION_ID, TRUE_MULTI_MONITOR_ID, SHARE_SCREEN_ID, ACCESS_SCHEDULE_ID, SOS_TRUE_MULTI_MONITOR_ID,
            SOS_SHARE_SCREEN_ID, SOS_MOBILE_DEVICE_ID, SOS_MULTI_SESSION_ID, SOS_CUSTOMIZATION_ID, SOS_REBOOT_ID,
            CUSTOMIZED_TOKEN_ACCESS_ID, VIEWONLY_ID, SOS_VIEWONLY_ID, OFF_SESSION_FILE_ID, PERFORMANCE_ARCH_ID,
            PERFORMANCE_H265_ID, PERFORMANCE_PROFILE_ID, PERFORMANCE_RELAY, PERFORMANCE_STUN, PERFORMANCE_FPS,
            PERFORMANCE_INDICATOR, REMOTE_MIC, SESSION_NOTE, SOS_SESSION_NOTE, SESSION_RECORDING, SOS_SESSION_RECORDING,
            ANNOTATION, SOS_ANNOTATION, WATERMARK, SOS_WATERMARK, SOS_AR, COMMAND_PROMPT, VOICE_CALL,
            SOS_VOICE_CALL, SOS_SERVICE_DESK, SOS_PERFORMANCE_STUN, DEVICE_REDIRECT})
    public @interface FeatureId {
    }

    /**
     * Ids run from 1 to 53, with 12 and 43 through 50 named RESERVED; those appear neither in
     * FeatureId nor in the switch. The values are what isFeatureEnabled matches on, so renumbering
     * a constant changes which flag is returned to any caller using the raw number. For example,
     * 26 would then no longer mean performanceRelay.
     */
    public static final int MULTI_SESSION_ID = 1;
    public static final int FILE_TRANSFER_ID = 2;
    public static final int REMOTE_PRINT_ID = 3;
    public static final int CHAT_ID = 4;
    public static final int WAKE_ON_LAN_ID = 5;
    public static final int REMOTE_REBOOT_ID = 6;
    public static final int AUDIO_ID = 7;
    public static final int TERMINAL_SESSION_ID = 8;
    public static final int TRUE_MULTI_MONITOR_ID = 9;
    public static final int SHARE_SCREEN_ID = 10;
    public static final int ACCESS_SCHEDULE_ID = 11;
    /**
     * This constant keeps 12 taken in the numbering, and isFeatureEnabled(12) returns false
     * because no case handles it.
     */
    public static final int RESERVED_12 = 12;
    public static final int SOS_TRUE_MULTI_MONITOR_ID = 13;
    public static final int SOS_SHARE_SCREEN_ID = 14;
    public static final int SOS_MOBILE_DEVICE_ID = 15;
    public static final int SOS_MULTI_SESSION_ID = 16;
    public static final int SOS_CUSTOMIZATION_ID = 17;
    public static final int SOS_REBOOT_ID = 18;
    public static final int CUSTOMIZED_TOKEN_ACCESS_ID = 19;
    public static final int VIEWONLY_ID = 20;
    public static final int SOS_VIEWONLY_ID = 21;
    public static final int OFF_SESSION_FILE_ID = 22;
    /**
     * Deprecated constants still map to their flags in isFeatureEnabled and stay listed in
     * FeatureId. Using one compiles with a deprecation warning and otherwise behaves like any
     * other id.
     */
    @Deprecated
    public static final int PERFORMANCE_ARCH_ID = 23;
    @Deprecated
    public static final int PERFORMANCE_H265_ID = 24;
    @Deprecated
    public static final int PERFORMANCE_PROFILE_ID = 25;
    public static final int PERFORMANCE_RELAY = 26;
    @Deprecated
    public static final int PERFORMANCE_FPS = 27;
    @Deprecated
    public static final int PERFORMANCE_INDICATOR = 28;
    public static final int REMOTE_MIC = 29;
    public static final int SESSION_NOTE = 30;
    public static final int SOS_SESSION_NOTE = 31;
    public static final int SESSION_RECORDING = 32;
    public static final int SOS_SESSION_RECORDING = 33;
    public static final int ANNOTATION = 34;
    public static final int SOS_ANNOTATION = 35;
    public static final int WATERMARK = 36;
    public static final int SOS_WATERMARK = 37;
    public static final int SOS_AR = 38;
    public static final int COMMAND_PROMPT = 39;
    public static final int VOICE_CALL = 40;
    public static final int SOS_VOICE_CALL = 41;
    public static final int SOS_SERVICE_DESK = 42;
    /**
     * RESERVED_43 through RESERVED_50 have no case, so each gives false. An id placed in this
     * range would also need a FeatureId entry and a switch case before it could return anything
     * but false.
     */
    public static final int RESERVED_43 = 43;
    public static final int RESERVED_44 = 44;
    public static final int RESERVED_45 = 45;
    public static final int RESERVED_46 = 46;
    public static final int RESERVED_47 = 47;
    public static final int RESERVED_48 = 48;
    public static final int RESERVED_49 = 49;
    public static final int RESERVED_50 = 50;
    /**
     * These are the STUN ids for normal and SOS sessions. They are the first values after the
     * reserved block, so numbering resumes at 51.
     */
    public static final int PERFORMANCE_STUN = 51;
    public static final int SOS_PERFORMANCE_STUN = 52;
    /**
     * The highest id. A new feature needs a constant, a FeatureId entry, a boolean field and a
     * switch case; without the case, isFeatureEnabled returns false for it.
     */
    public static final int DEVICE_REDIRECT = 53;

}
