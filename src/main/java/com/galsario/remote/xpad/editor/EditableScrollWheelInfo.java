/*
 * Gives an editor setters for text and for the scroll wheel's inherited work type and sensitivity.
 * Both constructors only delegate to `ScrollWheelInfo`.
 */
package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;

public class EditableScrollWheelInfo extends ScrollWheelInfo {
    public String text;

    public void setText(String text) {
        this.text = text;
    }
    public void setWorkType(int workType) {
        // The value is stored as given, with no range check here.
        this.mWorkType = workType;
    }
    public void setSensitivity(float sensitivity) {
        this.mSensitivity = sensitivity;
    }

    public EditableScrollWheelInfo(ScrollWheelInfo scrollWheelInfo) {
        super(scrollWheelInfo);

    }

    public EditableScrollWheelInfo() {
        super();
    }
}
