/*
 * Handles the STNumericKeypad element, which adds no attributes of its own. Reading and writing
 * are inherited unchanged from WidgetXmlHandler; this class only supplies the tag name and the two
 * ways to obtain a NumericKeypadInfo.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;

public class NumericKeypadWidgetXmlHandler extends WidgetXmlHandler<NumericKeypadInfo> {
    public static final String NUMERIC_KEYPAD_TAG = "STNumericKeypad";

    public static NumericKeypadWidgetXmlHandler forInfo(NumericKeypadInfo info) {
        return new NumericKeypadWidgetXmlHandler(info);
    }

    /**
     * Create a handler for {@link NumericKeypadInfo}
     */
    public NumericKeypadWidgetXmlHandler() {
        super(new NumericKeypadInfo());
    }

    /**
     * The name of this element
     *
     * @return {@value NUMERIC_KEYPAD_TAG}
     */
    @Override
    public String getTagName() {
        return NUMERIC_KEYPAD_TAG;
    }

    private NumericKeypadWidgetXmlHandler(NumericKeypadInfo info) {
        super(info);
    }
}
