/*
 * Lets an editor set text on a numeric keypad through a public `text` field and `setText`. Both
 * constructors only delegate to `NumericKeypadInfo`.
 */
package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;

public class EditableNumericKeypadInfo extends NumericKeypadInfo {
    public String text;

    public void setText(String text) {
        this.text = text;
    }

    public EditableNumericKeypadInfo(NumericKeypadInfo numerickeypadInfo) {
        super(numerickeypadInfo);

    }

    public EditableNumericKeypadInfo() {
        super();
    }
}
