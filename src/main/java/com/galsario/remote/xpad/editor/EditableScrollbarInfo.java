/*
 * Gives an editor setters for text and for the scrollbar's inherited work type and sensitivity.
 * Both constructors only delegate to `ScrollbarInfo`.
 */
package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;

public class EditableScrollbarInfo extends ScrollbarInfo {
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

    public EditableScrollbarInfo(ScrollbarInfo scrollbarInfo) {
        super(scrollbarInfo);

    }

    public EditableScrollbarInfo() {
        super();
    }
}
