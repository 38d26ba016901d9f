/*
 * Implements every PolicyManager.PolicyMerger callback by returning the server argument unchanged,
 * so any policy section the server sends replaces the local one outright. PolicyManager uses this
 * class when it is built with a null merger, and applyServerPolicy calls one of these methods for
 * each section present in the incoming policy. The class is open, so a subclass can override
 * single sections and keep server-wins behaviour for the rest.
 */
package braravik.policy

import com.galsario.braravik.json.BraravikAlertProfileJson
import com.galsario.braravik.json.BraravikCustomHttpHeader
import com.galsario.braravik.json.BraravikPolicyScheduleJson
import com.galsario.braravik.json.BraravikPolicySystemAlert
import com.galsario.braravik.json.BraravikPolicysJson.BraravikPolicyItemJson

/**
 * Merger that always takes the server's value.
 */
open class DefaultPolicyMerger : PolicyManager.PolicyMerger {
    /**
     * local may be null when no section is stored yet and is ignored here. The returned object is
     * the server instance itself, not a copy, so after the merge the stored policy and the
     * incoming server document share it.
     */
    override fun mergeRemoteSession(
        local: BraravikPolicyItemJson?,
        server: BraravikPolicyItemJson
    ): BraravikPolicyItemJson {
        return server
    }

    override fun mergeCustomizedTokenAccess(
        local: BraravikPolicyItemJson?,
        server: BraravikPolicyItemJson
    ): BraravikPolicyItemJson {
        return server
    }

    override fun mergeChatSession(
        local: BraravikPolicyItemJson?,
        server: BraravikPolicyItemJson
    ): BraravikPolicyItemJson {
        return server
    }

    override fun mergeInventory(
        local: BraravikPolicyItemJson?,
        server: BraravikPolicyItemJson
    ): BraravikPolicyItemJson {
        return server
    }

    /**
     * PolicyManager reads setting from whatever this returns and compares it with the old setting
     * to decide sharingStopped and sharingEnabled, so the returned item alone drives those flags.
     */
    override fun mergeSharing(
        local: BraravikPolicyItemJson?,
        server: BraravikPolicyItemJson
    ): BraravikPolicyItemJson {
        // always get from server
        return server
    }

    override fun mergeScheduleFile(
        local: BraravikPolicyScheduleJson?,
        server: BraravikPolicyScheduleJson
    ): BraravikPolicyScheduleJson {
        return server
    }

    override fun mergeSmartAction(
        local: BraravikPolicyScheduleJson?,
        server: BraravikPolicyScheduleJson
    ): BraravikPolicyScheduleJson {
        return server
    }

    /**
     * PolicyManager turns the returned header back into JSON with toJson() before storing it,
     * rather than assigning the object the way other sections are stored.
     */
    override fun mergeCustomHttpHeader(
        local: BraravikCustomHttpHeader?,
        server: BraravikCustomHttpHeader
    ): BraravikCustomHttpHeader {
        return server
    }

    override fun mergeScheduleCommand(
        local: BraravikPolicyScheduleJson?,
        server: BraravikPolicyScheduleJson
    ): BraravikPolicyScheduleJson {
        return server
    }

    override fun mergeRemoteRelayRecording(
        local: BraravikPolicyItemJson?,
        server: BraravikPolicyItemJson
    ): BraravikPolicyItemJson {
        return server
    }

    override fun mergeFileSession(
        local: BraravikPolicyItemJson?,
        server: BraravikPolicyItemJson
    ): BraravikPolicyItemJson {
        return server
    }

    override fun mergeDiagnosisSession(
        local: BraravikPolicyItemJson?,
        server: BraravikPolicyItemJson
    ): BraravikPolicyItemJson {
        return server
    }

    /**
     * Unlike the other callbacks, local is non-null here and an alert profile from the incoming
     * document is also passed in; both are ignored, so the server alert is kept as sent.
     */
    override fun mergeSystemAlert(
        local: BraravikPolicySystemAlert,
        server: BraravikPolicySystemAlert,
        json: BraravikAlertProfileJson?
    ): BraravikPolicySystemAlert {
        return server
    }

    override fun mergeCmptSession(
        local: BraravikPolicyItemJson?,
        server: BraravikPolicyItemJson
    ): BraravikPolicyItemJson {
        return server
    }

    override fun mergeScheduledApk(
        local: BraravikPolicyScheduleJson?,
        server: BraravikPolicyScheduleJson
    ): BraravikPolicyScheduleJson {
        return server
    }

    override fun mergeScheduledReboot(
        local: BraravikPolicyScheduleJson?,
        server: BraravikPolicyScheduleJson
    ): BraravikPolicyScheduleJson {
        return server
    }

    override fun mergeGoogleFcm(
        local: BraravikPolicyItemJson?,
        server: BraravikPolicyItemJson
    ): BraravikPolicyItemJson {
        return server
    }

    /**
     * Same server-wins rule as the other item sections; the local device name is discarded.
     */
    override fun mergeDevName(local: BraravikPolicyItemJson?, server: BraravikPolicyItemJson): BraravikPolicyItemJson {
        return server
    }
}
