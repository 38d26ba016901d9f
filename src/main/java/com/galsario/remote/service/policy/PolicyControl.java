/*
 * Groups the four policy sections: UI, security, websocket and feature settings. mergeFrom folds
 * another PolicyControl into this one section by section. equals and hashCode compare the four
 * sections through the sections' own equals and hashCode.
 */
package com.galsario.remote.service.policy;

import static com.galsario.remote.utils.ObjectsExt.deepHashCodeOf;
import static com.galsario.remote.utils.ObjectsExt.nullSafeEquals;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PolicyControl implements Cloneable {

    @SerializedName("ui_control")
    public UiControl uiControl;

    @SerializedName("security_control")
    public SecurityControl securityControl;

    @SerializedName("websocket")
    public WebsocketConfig websocket;

    @SerializedName("feature_control")
    public FeatureControl featureControl;

    /**
     * For each section that exists here, the source's section is copied into it, and each copyFrom
     * leaves it as is when the source section is null. When a section is missing here, this takes
     * the source's section object itself, so the two controls then share it. A null argument
     * changes nothing.
     */
    public void mergeFrom(@Nullable PolicyControl another) {
        if (null == another) return;
        if (null != uiControl) {
            uiControl.copyFrom(another.uiControl);
        } else {
            uiControl = another.uiControl;
        }
        if (null != securityControl) {
            securityControl.copyFrom(another.securityControl);
        } else {
            securityControl = another.securityControl;
        }
        if (null != websocket) {
            websocket.copyFrom(another.websocket);
        } else {
            websocket = another.websocket;
        }
        if (null != featureControl) {
            featureControl.copyFrom(another.featureControl);
        } else {
            featureControl = another.featureControl;
        }
    }

    @NonNull
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The clone holds the same four section objects as the original, so changing a section
        // through one shows in the other.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;
        PolicyControl that = (PolicyControl) o;
        return nullSafeEquals(uiControl, that.uiControl) &&
                nullSafeEquals(securityControl, that.securityControl) &&
                nullSafeEquals(websocket, that.websocket) &&
                nullSafeEquals(featureControl, that.featureControl);
    }

    @Override
    public int hashCode() {
        return deepHashCodeOf(uiControl,
                securityControl,
                websocket,
                featureControl);
    }
}
