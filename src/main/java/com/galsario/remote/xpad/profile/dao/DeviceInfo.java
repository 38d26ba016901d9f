/*
 * Base for serializable widget data. It owns an action list and a repeat policy, and each subclass
 * reports its own device type. The list and policy objects are final, so setters change them in
 * place and getters return the live objects. The copy constructor copies the repeat values and
 * deep-copies each action through the ActionInfo copy constructor.
 */
package com.galsario.remote.xpad.profile.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 4516071707098631440L;

    public enum RepeatMode {
        NONE,
        ALL,
        DOWN
    }

    public enum DeviceType {
        BUTTON,
        JOYSTICK,
        SCROLLBAR,
        SCROLLWHEEL,
        GESTURE,
        NUMERICKEYPAD,
        TRACKPOINT
    }

    /**
     * The list object is never replaced, so lists handed out by getActionList keep seeing later
     * changes.
     */
    private final List<ActionInfo> mActionList = new ArrayList<>();

    public final RepeatPolicy mRepeat = new RepeatPolicy();

    public static class RepeatPolicy implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Defaults to 200 for the initial delay and 50 for the repeat delay, with mode NONE.
         */
        public int nInitialDelay;
        public int nRepeatDelay;
        public RepeatMode eMode;

        public RepeatPolicy() {
            this.nInitialDelay = 200;
            this.nRepeatDelay = 50;
            this.eMode = RepeatMode.NONE;
        }

        /**
         * Copies values into this policy, so anyone holding a reference to it sees the change.
         */
        public void update(RepeatPolicy repeat) {
            nInitialDelay = repeat.nInitialDelay;
            nRepeatDelay = repeat.nRepeatDelay;
            eMode = repeat.eMode;
        }

        public void validate() {
            // Any mode other than NONE needs a non-zero repeat delay, or an
            // IllegalArgumentException is thrown. A null mode makes the switch throw a
            // NullPointerException.
            switch (eMode) {
                case NONE:
                    break;
                default:
                    if (nRepeatDelay == 0) {
                        throw new IllegalArgumentException("validation failed");
                    }
                    break;
            }
        }
    }

    public List<ActionInfo> getActionList() {
        return mActionList;
    }

    public void setActionList(List<ActionInfo> newInfo) {
        // A null argument leaves the current actions unchanged. Otherwise the contents are
        // replaced and later changes to the passed list are not seen here.
        if (newInfo == null) {
            return;
        }
        mActionList.clear();
        mActionList.addAll(newInfo);
    }

    public RepeatPolicy getRepeatPolicy() {
        return mRepeat;
    }

    public void setRepeatPolicy(RepeatMode mode, int initialDelay, int repeatDelay) {
        mRepeat.eMode = mode;
        mRepeat.nInitialDelay = initialDelay;
        mRepeat.nRepeatDelay = repeatDelay;
    }

    public abstract DeviceType getDeviceType();

    protected List<ActionInfo> fromActionList(List<ActionInfo> actionInfos) {
        // Each action is copied, so the result shares no ActionInfo objects with the input. A null
        // input throws when size() is called.
        List<ActionInfo> newActionInfos = new ArrayList<>(actionInfos.size());
        for(ActionInfo act: actionInfos) {
            newActionInfos.add(new ActionInfo(act));
        }
        return newActionInfos;
    }

    public DeviceInfo() {
    }

    public DeviceInfo(DeviceInfo baseInfo) {
        RepeatPolicy repeat = baseInfo.getRepeatPolicy();
        setRepeatPolicy(repeat.eMode, repeat.nInitialDelay, repeat.nRepeatDelay);
        mActionList.addAll(fromActionList(baseInfo.getActionList()));
    }
}
