/*
 * Holds the device's root policy document and folds server-pushed policy updates into it section
 * by section. The constructor builds that document from the given policy, preference and EMM
 * parts, the device id and a system-info block with the current GMT offset and OS version, and
 * chooses a PolicyMerger, falling back to the server-wins default. applyServerPolicy hands each
 * section present in the server's policy, together with the current local section, to the matching
 * merger method and stores the result. It reports through an ApplyResult whether anything changed
 * and whether sharing was switched on or off. The remaining methods replace the root document or
 * single parts of it.
 */
package braravik.policy

import com.galsario.braravik.OsInfoHolder
import com.galsario.braravik.json.BraravikAlertProfileJson
import com.galsario.braravik.json.BraravikCustomHttpHeader
import com.galsario.braravik.json.BraravikPolicyScheduleJson
import com.galsario.braravik.json.BraravikPolicySystemAlert
import com.galsario.braravik.json.BraravikPolicysJson
import com.galsario.braravik.json.BraravikPolicysJson.BraravikEMMPolicy
import com.galsario.braravik.json.BraravikPolicysJson.BraravikEMMPolicyItemJson
import com.galsario.braravik.json.BraravikPolicysJson.BraravikPolicy
import com.galsario.braravik.json.BraravikPolicysJson.BraravikPolicyItemJson
import com.galsario.braravik.json.BraravikPolicysJson.BraravikPreferencePolicy
import app.util.GmtOffsets

/**
 * The constructor arguments are used only to build policyJson and pick the merger in init; none of
 * them is kept as a field of its own.
 */
class PolicyManager(
    policy: BraravikPolicy,
    preferencePolicy: BraravikPreferencePolicy, emmPolicy: BraravikEMMPolicy,
    uid: String,
    merger: PolicyMerger?
) {
    /**
     * Fixed at construction and never null afterwards, because init substitutes
     * DefaultPolicyMerger for a null argument.
     */
    private val merger: PolicyMerger
    /**
     * The live root document. replacePolicyJson can swap it, and every later merge and setter then
     * works on the new instance.
     */
    var policyJson: BraravikPolicysJson

    init {
        policyJson = BraravikPolicysJson()
        this.policyJson.policy = policy
        this.policyJson.preferencePolicy = preferencePolicy
        this.policyJson.emmPolicies = emmPolicy
        this.policyJson.setDevUuid(uid)
        // Starts writable. applyServerPolicy marks it read-only on its very first call, even when
        // the server payload turns out to be null.
        this.policyJson.setReadonly(false)
        val sysInfo = BraravikPolicysJson.BraravikSysInfo()
        // The offset and OS version are captured once here, and nothing in this class refreshes
        // them later.
        sysInfo.setTimeZone(GmtOffsets.currentOffsetString())
        sysInfo.setOsVersion("Android " + OsInfoHolder.getInstance().getOsInfo().getOsVersion())
        this.policyJson.setSysInfo(sysInfo)
        this.merger = merger ?: DefaultPolicyMerger() 
    }

    /**
     * With a null payload or a payload without a policy, every flag in the result stays false.
     * Only sections that are non-null in the server policy are merged, so a partial policy leaves
     * the missing sections unchanged. The preference and EMM parts of the incoming document are
     * not read, and its alertProfile is used only for systemAlert.
     */
    fun applyServerPolicy(policyJson: BraravikPolicysJson?): ApplyResult {
        // This runs before the null checks, so any call at all leaves the document read-only.
        this.policyJson.setReadonly(true)
        val result = ApplyResult()

        if (policyJson == null) {
            return result
        }

        val newPolicy = policyJson.policy ?: return result

        if (newPolicy.sharing != null) {
            result.changed = true

            // The local sharing item and its setting are dereferenced directly, so the local
            // policy must already hold a sharing section here. toInt() makes the setting
            // comparable with the enum ordinals used below.
            val oldSharingData = this.policyJson.policy.sharing.setting.toInt()
            this.policyJson.policy.sharing =
                merger.mergeSharing(this.policyJson.policy.sharing, newPolicy.sharing )
            val newSharingData = this.policyJson.policy.sharing.setting.toInt()

            // Suppose NOT_SHARED has ordinal n. Going from n+1 to n sets sharingStopped, going
            // from n to n+1 sets sharingEnabled, and an unchanged setting leaves both false. Any
            // new value above n counts as enabled.
            result.sharingStopped = oldSharingData != newSharingData && newSharingData == BraravikPolicyItemJson.SHARING_SETTINGS.NOT_SHARED.ordinal
            result.sharingEnabled = oldSharingData != newSharingData && newSharingData > BraravikPolicyItemJson.SHARING_SETTINGS.NOT_SHARED.ordinal
        }

        if (newPolicy.devName != null) {
            result.changed = true
            this.policyJson.policy.devName =
                merger.mergeDevName(this.policyJson.policy.devName, newPolicy.devName)
        }

        if (newPolicy.inventory != null) {
            result.changed = true
            this.policyJson.policy.inventory =
                merger.mergeInventory(this.policyJson.policy.inventory, newPolicy.inventory)
        }

        // The merged header is stored as the JSON produced by toJson() through the setter, unlike
        // the object assignments used for every other section.
        if (newPolicy.customHttpHeader != null) {
            result.changed = true
            this.policyJson.policy.setCustomHttpHeader(
                merger.mergeCustomHttpHeader(
                    this.policyJson.policy.customHttpHeader,
                    newPolicy.customHttpHeader
                )
                    .toJson()
            )
        }

        if (newPolicy.scheduledReboot != null) {
            result.changed = true
            this.policyJson.policy.scheduledReboot =
                merger.mergeScheduledReboot(
                    this.policyJson.policy.scheduledReboot,
                    newPolicy.scheduledReboot
                )
        }

        if (newPolicy.scheduledApk != null) {
            result.changed = true
            this.policyJson.policy.scheduledApk =
                merger.mergeScheduledApk(
                    this.policyJson.policy.scheduledApk,
                    newPolicy.scheduledApk
                )
        }

        if (newPolicy.scheduleFile != null) {
            result.changed = true
            this.policyJson.policy.scheduleFile =
                merger.mergeScheduleFile(
                    this.policyJson.policy.scheduleFile,
                    newPolicy.scheduleFile
                )
        }

        if (newPolicy.scheduleCommand != null) {
            result.changed = true
            this.policyJson.policy.scheduleCommand =
                merger.mergeScheduleCommand(
                    this.policyJson.policy.scheduleCommand,
                    newPolicy.scheduleCommand
                )
        }

        if (newPolicy.remoteSession != null) {
            result.changed = true
            this.policyJson.policy.remoteSession =
                merger.mergeRemoteSession(
                    this.policyJson.policy.remoteSession,
                    newPolicy.remoteSession
                )
        }

        if (newPolicy.fileSession != null) {
            result.changed = true
            this.policyJson.policy.fileSession =
                merger.mergeFileSession(
                    this.policyJson.policy.fileSession,
                    newPolicy.fileSession
                )
        }

        if (newPolicy.chatSession != null) {
            result.changed = true
            this.policyJson.policy.chatSession =
                merger.mergeChatSession(
                    this.policyJson.policy.chatSession,
                    newPolicy.chatSession
                )
        }

        if (newPolicy.cmptSession != null) {
            result.changed = true
            this.policyJson.policy.cmptSession =
                merger.mergeCmptSession(
                    this.policyJson.policy.cmptSession,
                    newPolicy.cmptSession
                )
        }

        if (newPolicy.diagnosisSession != null) {
            result.changed = true
            this.policyJson.policy.diagnosisSession =
                merger.mergeDiagnosisSession(
                    this.policyJson.policy.diagnosisSession,
                    newPolicy.diagnosisSession
                )
        }

        if (newPolicy.remoteRelayRecording != null) {
            result.changed = true
            this.policyJson.policy.remoteRelayRecording =
                merger.mergeRemoteRelayRecording(
                    this.policyJson.policy.remoteRelayRecording,
                    newPolicy.remoteRelayRecording
                )
        }

        // The alert profile comes from the incoming document, the parameter, not from
        // this.policyJson, and may be null. The local alert goes to a non-null parameter, unlike
        // the nullable local of the other sections.
        if (newPolicy.systemAlert != null) {
            result.changed = true
            this.policyJson.policy.systemAlert =
                merger.mergeSystemAlert(
                    this.policyJson.policy.systemAlert, newPolicy.systemAlert,
                    policyJson.alertProfile
                )
        }

        if (newPolicy.smartAction != null) {
            result.changed = true
            this.policyJson.policy.smartAction =
                merger.mergeSmartAction(
                    this.policyJson.policy.smartAction,
                    newPolicy.smartAction
                )
        }

        // As in every section, changed is set before merging, so it is true even if the merger
        // hands back the old local value.
        if (newPolicy.googleFcm != null) {
            result.changed = true
            this.policyJson.policy.googleFcm =
                merger.mergeGoogleFcm(this.policyJson.policy.googleFcm, newPolicy.googleFcm)
        }

        if (newPolicy.customizedTokenAccess != null) {
            result.changed = true
            this.policyJson.policy.customizedTokenAccess =
                merger.mergeCustomizedTokenAccess(
                    this.policyJson.policy.customizedTokenAccess,
                    newPolicy.customizedTokenAccess
                )
        }

        // The same ApplyResult instance is returned whether or not any section was present.
        return result
    }

    /**
     * update root PolicysJson
     */
    fun replacePolicyJson(localPolicy: BraravikPolicysJson) {
        // Only the reference is swapped: the new document keeps its own readonly flag and sysInfo,
        // and the merger stays the same.
        policyJson = localPolicy
    }

    fun setEmmPolicies(emmPolicies: BraravikEMMPolicy) {
        policyJson.emmPolicies = emmPolicies
    }

    fun setEmmStreamerPolicy(emmStreamerPolicy: BraravikEMMPolicyItemJson) {
        // This writes into the current emmPolicies object, so after setEmmPolicies it lands in the
        // replacement.
        policyJson.emmPolicies.setStreamerPolicy(emmStreamerPolicy)
    }

    fun setPreferencePolicy(preferencePolicy: BraravikPreferencePolicy) {
        policyJson.preferencePolicy = preferencePolicy
    }


    /**
     * All flags start false. sharingEnabled and sharingStopped can never both be true, because one
     * needs the new setting to equal NOT_SHARED's ordinal and the other needs it above that
     * ordinal.
     */
    class ApplyResult {
        var changed: Boolean = false
        var sharingEnabled: Boolean = false
        var sharingStopped: Boolean = false
    }

    /**
     * Has one method per policy section. Each one gets the stored local section, nullable
     * everywhere except systemAlert, and the server's section, and its return value replaces the
     * local one. applyServerPolicy calls a method only when the server sent that section.
     */
    interface PolicyMerger {
        fun mergeSharing(
            local: BraravikPolicyItemJson?,
            server: BraravikPolicyItemJson
        ): BraravikPolicyItemJson

        fun mergeInventory(
            local: BraravikPolicyItemJson?,
            server: BraravikPolicyItemJson
        ): BraravikPolicyItemJson

        fun mergeCustomHttpHeader(
            local: BraravikCustomHttpHeader?,
            server: BraravikCustomHttpHeader
        ): BraravikCustomHttpHeader

        fun mergeScheduledReboot(
            local: BraravikPolicyScheduleJson?,
            server: BraravikPolicyScheduleJson
        ): BraravikPolicyScheduleJson

        fun mergeScheduledApk(
            local: BraravikPolicyScheduleJson?,
            server: BraravikPolicyScheduleJson
        ): BraravikPolicyScheduleJson

        fun mergeScheduleFile(
            local: BraravikPolicyScheduleJson?,
            server: BraravikPolicyScheduleJson
        ): BraravikPolicyScheduleJson

        fun mergeScheduleCommand(
            local: BraravikPolicyScheduleJson?,
            server: BraravikPolicyScheduleJson
        ): BraravikPolicyScheduleJson

        fun mergeRemoteSession(
            local: BraravikPolicyItemJson?,
            server: BraravikPolicyItemJson
        ): BraravikPolicyItemJson

        fun mergeFileSession(
            local: BraravikPolicyItemJson?,
            server: BraravikPolicyItemJson
        ): BraravikPolicyItemJson

        fun mergeChatSession(
            local: BraravikPolicyItemJson?,
            server: BraravikPolicyItemJson
        ): BraravikPolicyItemJson

        fun mergeCmptSession(
            local: BraravikPolicyItemJson?,
            server: BraravikPolicyItemJson
        ): BraravikPolicyItemJson

        fun mergeDiagnosisSession(
            local: BraravikPolicyItemJson?,
            server: BraravikPolicyItemJson
        ): BraravikPolicyItemJson

        fun mergeRemoteRelayRecording(
            local: BraravikPolicyItemJson?,
            server: BraravikPolicyItemJson
        ): BraravikPolicyItemJson

        /**
         * This is the only callback that also receives the incoming alert profile, which may be
         * null when the server document has none.
         */
        fun mergeSystemAlert(
            local: BraravikPolicySystemAlert,
            server: BraravikPolicySystemAlert,
            json: BraravikAlertProfileJson?
        ): BraravikPolicySystemAlert

        fun mergeSmartAction(
            local: BraravikPolicyScheduleJson?,
            server: BraravikPolicyScheduleJson
        ): BraravikPolicyScheduleJson

        fun mergeGoogleFcm(
            local: BraravikPolicyItemJson?,
            server: BraravikPolicyItemJson
        ): BraravikPolicyItemJson

        fun mergeCustomizedTokenAccess(
            local: BraravikPolicyItemJson?,
            server: BraravikPolicyItemJson
        ): BraravikPolicyItemJson

        fun mergeDevName(
            local: BraravikPolicyItemJson?,
            server: BraravikPolicyItemJson
        ): BraravikPolicyItemJson
    }
}
