/*
 * Button widget description that adds a toggle flag and a default icon to the shared widget
 * fields. When no icon is set, the foreground-up image is used.
 */
package com.galsario.remote.xpad.profile.dao;

public class DefaultButtonInfo extends DefaultWidgetInfo implements ButtonInfo {
    public boolean bToggleMode;

    public String mDefaultIcon;

    private static final long serialVersionUID = 1632361791718310855L;

    public DefaultButtonInfo(ButtonInfo fromButton) {
        super(fromButton);
        // mDefaultIcon is not copied, so the copy works out its icon from its own foreground-up
        // image on first use.
        bToggleMode = fromButton.getToggleMode();
    }

    public DefaultButtonInfo() {

    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.BUTTON;
    }

    @Override
    public boolean getToggleMode() {
        return bToggleMode;
    }

    @Override
    public String getDefaultIcon() {
        if (mDefaultIcon == null)
            mDefaultIcon = getForegroundUp();
        return mDefaultIcon;
    }
}
