/*
 * Scrollbar widget description that adds only an orientation to the common widget fields. The copy
 * constructor copies those fields through DefaultWidgetInfo and then reads the orientation.
 */
package com.galsario.remote.xpad.profile.dao;

public class DefaultScrollbarInfo extends DefaultWidgetInfo implements ScrollbarInfo {
    public ScrollbarInfo.Orientation eOrientation;
    private static final long serialVersionUID = -1985774024224998456L;

    public DefaultScrollbarInfo(ScrollbarInfo fromScrollbar) {
        super(fromScrollbar);
        eOrientation = fromScrollbar.getOrientation();
    }

    /**
     * Leaves eOrientation null.
     */
    public DefaultScrollbarInfo() {

    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.SCROLLBAR;
    }

    @Override
    public ScrollbarInfo.Orientation getOrientation() {
        return eOrientation;
    }
}
