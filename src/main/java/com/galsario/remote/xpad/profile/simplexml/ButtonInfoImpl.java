/*
 * Maps ButtonInfo to Simple XML, adding BGColor, toggle and trigger attributes on top of the
 * WidgetInfoImpl base. wrap adapts existing data for writing, and the no-arg constructor creates a
 * fresh ButtonInfo to be filled when reading.
 */
package com.galsario.remote.xpad.profile.simplexml;

import com.galsario.remote.xpad.profile.dao.ButtonInfo;

import java.util.Locale;

import org.simpleframework.xml.Attribute;

public class ButtonInfoImpl extends WidgetInfoImpl<ButtonInfo> {
    public static ButtonInfoImpl wrap(ButtonInfo data) {
        return new ButtonInfoImpl(data);
    }

    public ButtonInfoImpl() {
        this(new ButtonInfo());
    }

    /**
     * Private, so instances come only from wrap or the no-arg constructor.
     */
    private ButtonInfoImpl(ButtonInfo data) {
        super(data);
    }

    @Attribute(name = "BGColor", required = false)
    public int getBGColor() {
        return mData.getBGColor();
    }

    @Attribute(name = "BGColor", required = false)
    public void setBGColor(int bgColor) {
        mEditable.setBGColor(bgColor);
    }

    @Attribute(name = "toggle", required = false)
    public boolean getToggle() {
        return mData.getToggleMode();
    }

    @Attribute(name = "toggle", required = false)
    public void setToggle(boolean enabled) {
        mEditable.setToggle(enabled);
    }

    @Attribute(name = "trigger", required = false)
    public String getTrigger() {
        return mData.getTrigger().toString();
    }

    @Attribute(name = "trigger", required = false)
    public void setTrigger(String trigger) {
        // The text is upper-cased with Locale.US, so the device locale cannot change the letters,
        // and then matched by constant name. Unknown text, or a null that makes toUpperCase throw,
        // is caught and falls back to DEFAULT.
        ButtonInfo.TriggerType type = ButtonInfo.TriggerType.DEFAULT;
        try {
            type = ButtonInfo.TriggerType.valueOf(trigger.toUpperCase(Locale.US));
        } catch (Exception ignore) {
        }
        mEditable.setTrigger(type);
    }


}
