/*
 * Top-level device policy: an id, a readonly flag, backend info and a nested PolicyControl, filled
 * from JSON keys. copyFrom merges another policy in and hands the nested objects to their own copy
 * or merge methods. The getters walk from policy into its sections and return null at the first
 * missing level instead of throwing. equals and hashCode go through all four fields, and so
 * through the nested objects' own methods.
 */
package com.galsario.remote.service.policy;

import static com.galsario.remote.utils.ObjectsExt.deepHashCodeOf;
import static com.galsario.remote.utils.ObjectsExt.nullSafeEquals;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class DevicePolicy implements Cloneable {

    @SerializedName("dev_uuid")
    public String devUuid;

    /**
     * Indicate if readonly
     */
    @SerializedName("readonly")
    public Boolean readonly;

    /**
     * Indicate the backend info
     */
    @SerializedName("backend_info")
    public BackendInfo backendInfo;

    @SerializedName("policy")
    public PolicyControl policy;

    /**
     * devUuid and readonly change only when the incoming value is non-null. An existing
     * backendInfo is instead overwritten field by field, nulls included. When this policy has no
     * backendInfo or policy yet, it takes the other policy's object itself. Both then hold the
     * same instance, so later merges into this one also change the other's.
     */
    public void copyFrom(@Nullable DevicePolicy another) {
        if (null == another) return;
        if (null != another.devUuid) {
            devUuid = another.devUuid;
        }
        if (null != another.readonly) {
            readonly = another.readonly;
        }
        if (null != backendInfo) {
            backendInfo.copyFrom(another.backendInfo);
        } else {
            backendInfo = another.backendInfo;
        }
        if (null != policy) {
            policy.mergeFrom(another.policy);
        } else {
            policy = another.policy;
        }
    }

    @Nullable
    public final WebsocketConfig getWebsocket() {
        return policy != null ? policy.websocket : null;
    }

    @Nullable
    public final UiControl getUiControl() {
        return policy != null ? policy.uiControl : null;
    }

    @Nullable
    public final SecurityControl getSecurityControl() {
        return policy != null ? policy.securityControl : null;
    }

    @Nullable
    public final FeatureControl getFeatureControl() {
        return policy != null ? policy.featureControl : null;
    }

    @Nullable
    public final BubbleConfig getConnBubble() {
        // Two-level lookup: null when policy or its uiControl is null, otherwise
        // uiControl.connBubble.
        UiControl control = getUiControl();
        return control != null ? control.connBubble : null;
    }

    @Nullable
    public final SecurityControl.RecordingStorage getForceSessionRecording() {
        SecurityControl control = getSecurityControl();
        return control != null ? control.forceSessionRecording : null;
    }

    @Nullable
    public final SecurityControl.RecordingStorage getSosForceSessionRecording() {
        SecurityControl control = getSecurityControl();
        return control != null ? control.sosForceSessionRecording : null;
    }

    @NonNull
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The clone shares backendInfo and policy with the original, so merging into the clone's
        // nested objects changes the original as well.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;
        DevicePolicy that = (DevicePolicy) o;
        return nullSafeEquals(devUuid, that.devUuid) &&
                nullSafeEquals(readonly, that.readonly) &&
                nullSafeEquals(backendInfo, that.backendInfo) &&
                nullSafeEquals(policy, that.policy);
    }

    @Override
    public int hashCode() {
        return deepHashCodeOf(
                devUuid,
                readonly,
                backendInfo,
                policy);
    }
}
