/*
 * Holds the saved settings of a button widget: a default icon, toggle mode, trigger type and
 * background colour. The static checks read a widget's action events to decide whether it counts
 * as a keyboard button or a mouse button. The description is stored as the title, but only for
 * buttons that count as keyboard buttons. The copy constructor copies toggle mode, trigger and
 * colour on top of the base data.
 */
package com.galsario.remote.xpad.profile.dao;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonInfo extends WidgetInfo {
    private static final Logger mLogger = LoggerFactory.getLogger("ST-View");

    private static final long serialVersionUID = 1632361791718310855L;
    public static final String MOUSE_LEFT = "M_LEFT";
    public static final String MOUSE_MIDDLE = "M_MIDDLE";
    public static final String MOUSE_RIGHT = "M_RIGHT";

    private String mDefaultIcon;
    private boolean bToggleMode;
    private TriggerType mTrigger;
    private int mBGcolor;

    public enum TriggerType {
        DOWN,
        UP,
        DEFAULT
    }

    public int getBGColor() {
        return mBGcolor;
    }

    public String getDefaultIcon() {
        // Filled in lazily from the foreground-up image. The copy constructor does not copy this
        // field, so a copy works it out again on first use.
        if (mDefaultIcon == null) {
            mDefaultIcon = getForegroundUp();
        }
        return mDefaultIcon;
    }

    /**
     * Returns false for a null widget, a null list or an empty list. An action with no events
     * counts as a keyboard action. For example, actions [keyboard-only, mouse] give false and
     * [mouse, keyboard-only] give true.
     */
    public static boolean isKindKey(WidgetInfo buttonInfo) {
        boolean isKind = false;
        if (buttonInfo != null) {
            List<ActionInfo> actions = buttonInfo.getActionList();
            if (actions != null) {
                // the last action in the list decides the result
                for (ActionInfo actionInfo : actions) {
                    isKind = true;
                    for (ActionInfo.Event event : actionInfo.getEvents()) {
                        if (event.eCode.kind != EventCode.Kind.KEYBOARD) {
                            isKind = false;
                            break;
                        }
                    }
                }
            }
        }
        return isKind;
    }

    /**
     * Returns true as soon as any event in any action is a mouse event, and false for null or
     * empty input.
     */
    public static boolean isKindMouse(WidgetInfo buttonInfo) {
        if (buttonInfo !=  null) {
            List<ActionInfo> actions = buttonInfo.getActionList();
            if (actions !=  null) {
                for (ActionInfo action : actions) {
                   for (ActionInfo.Event event: action.getEvents()) {
                       if (event.eCode.kind == EventCode.Kind.MOUSE) {
                           return true;
                       }
                   }
                }
            }
        }
        return false;
    }

    public String getDescription() {
        // Buttons that are not keyboard buttons have no description and return null.
        return isKindKey(this) ? getTitle() : null;
    }

    public boolean getToggleMode() {
        return bToggleMode;
    }

    public TriggerType getTrigger() {
        return mTrigger;
    }

    public ButtonInfo setBGColor(int color) {
        mBGcolor = color;
        return this;
    }

    public ButtonInfo setDefaultIcon(String imgName) {
        mDefaultIcon = imgName;
        return this;
    }

    public ButtonInfo setDescription(String desc) {
        // For other buttons only an error is logged and the title stays unchanged. This still
        // returns this, so chained calls carry on.
        if (isKindKey(this)) {
            setTitle(desc);
        } else {
            mLogger.error("Only KeyButton support set description as title");
        }
        return this;
    }

    public ButtonInfo setToggle(boolean bToggle) {
        bToggleMode = bToggle;
        return this;
    }

    public ButtonInfo setTrigger(TriggerType tgrType) {
        mTrigger = tgrType;
        return this;
    }

    public ButtonInfo() {
        this.bToggleMode = false;
        // New buttons start without toggle mode and with the DEFAULT trigger.
        this.mTrigger = TriggerType.DEFAULT;
    }

    public ButtonInfo(ButtonInfo buttonInfo) {
        super(buttonInfo);
        this.bToggleMode = buttonInfo.getToggleMode();
        this.mTrigger = buttonInfo.getTrigger();
        this.mBGcolor = buttonInfo.getBGColor();
    }

    @Override
    public DeviceInfo.DeviceType getDeviceType() {
        return DeviceInfo.DeviceType.BUTTON;
    }
}
