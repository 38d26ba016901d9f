/*
 * Lets an editor edit a joystick whose four actions each send one key code, one per direction:
 * north, east, south and west. `detectLayout` reads the first event of each action, keyed by
 * region, and compares the codes with each preset layout. `setLayout2` and `setEventCodes` write
 * codes back by index, and they rebuild the action list when its size differs from the number of
 * codes.
 */
package com.galsario.remote.xpad.editor;

import static com.galsario.remote.xpad.profile.dao.EventCode.*;

import android.util.SparseArray;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;

import java.util.List;

public class EditableJoystickInfo extends JoystickInfo {
    enum DirectionKeyLayout {
        /**
         * Each preset lists its codes in up, right, down, left order, the same order as
         * `directionRegions`.
         */
        DPAD(KEYCODE_UP, KEYCODE_RIGHT, KEYCODE_DOWN, KEYCODE_LEFT),
        WSAD(KEYCODE_W, KEYCODE_D, KEYCODE_S, KEYCODE_A),
        WSQE(KEYCODE_W, KEYCODE_E, KEYCODE_S, KEYCODE_Q),
        TGFH(KEYCODE_T, KEYCODE_H, KEYCODE_G, KEYCODE_F),
        IKJL(KEYCODE_I, KEYCODE_L, KEYCODE_K, KEYCODE_J),
        NUMPAD(KEYCODE_NUMPAD_8, KEYCODE_NUMPAD_6, KEYCODE_NUMPAD_2, KEYCODE_NUMPAD_4),
        ZQSD(KEYCODE_Z, KEYCODE_D, KEYCODE_S, KEYCODE_Q),
        ZQAE(KEYCODE_Z, KEYCODE_E, KEYCODE_Q, KEYCODE_A);
        public final EventCode[] keyCodes;

        DirectionKeyLayout(EventCode... eCodes) {
            keyCodes = eCodes;
        }
    }

    /**
     * Code index i is written to the action created for the region at index i here.
     */
    private static final Region[] directionRegions = {
            Region.NORTH, Region.EAST, Region.SOUTH, Region.WEST
    };
    private static final long serialVersionUID = 3502945160005769921L;

    public EditableJoystickInfo(JoystickInfo info) {
        super(info);
    }

    public JoystickInfo asJoystickInfo() {
        return this;
    }

    /**
     * Get the current keyboard layout that's represented by the joystick.
     *
     * @return keyboard layout
     */
    public DirectionKeyLayout detectLayout() {
        SparseArray<EventCode> directions = new SparseArray<>();

        for (ActionInfo actionInfo : getActionList()) {
            // A region that appears twice keeps the code of the later action. `keyAt(i)` walks
            // regions in ascending key order, so layout slot i is compared with the i-th smallest
            // region value.
            directions.put(actionInfo.getRegion(), actionInfo.getEvents()[0].eCode);
        }

        // `DPAD` is returned when no preset matches, including whenever the number of distinct
        // regions is not four, since every preset has four codes.
        DirectionKeyLayout matchedLayout = DirectionKeyLayout.DPAD;
        for (DirectionKeyLayout layout : DirectionKeyLayout.values()) {
            EventCode[] layoutCodes = layout.keyCodes;
            if (layoutCodes.length != directions.size()) {
                continue;
            }

            boolean match = true;
            for (int i = 0; i < directions.size(); i++) {
                if (layoutCodes[i] != directions.get(directions.keyAt(i))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                matchedLayout = layout;
                // The first matching preset in declaration order wins.
                break;
            }
        }

        return matchedLayout;
    }

    public void setLayout2(DirectionKeyLayout keyboardLayout) {
        setEventCodes(keyboardLayout.keyCodes);
    }

    public void setEventCodes(EventCode[] eCodes) {
        // Null or fewer than four codes are ignored, leaving `eventCodes` and the actions
        // unchanged.
        if (eCodes == null || eCodes.length < 4) {
            return;
        }

        eventCodes = eCodes;
        List<ActionInfo> actionInfoList = getActionList();

        if (actionInfoList.size() != eCodes.length) {
            // On a size mismatch, the list is cleared and refilled with one action per direction
            // region, each holding a single null event slot.
            actionInfoList.clear();
            for (Region region : directionRegions) {
                actionInfoList.add(new ActionInfo(region.ordinal(), new ActionInfo.Event[] {null}));
            }
        }

        for (int i = 0; i < eCodes.length; i++) {
            ActionInfo actionInfo = actionInfoList.get(i);
            // An event is replaced only when its slot is empty or its code differs, so an existing
            // event that already has the right code keeps its other values.
            if (actionInfo.getEvents()[0] == null ||
                    actionInfo.getEvents()[0].eCode != eCodes[i]) {
                actionInfo.getEvents()[0] = new ActionInfo.Event(eCodes[i]);
            }
        }
    }

    public void setMode(JoystickMode jMode) {
        eMode = jMode;
    }

    public EditableJoystickInfo() {
        super();
    }
}
