/*
 * Base for device descriptions, holding a repeat policy and a list of actions. The copy
 * constructor copies the source's repeat settings into this object's own RepeatPolicy. It then
 * rebuilds the action list from DefaultActionInfo copies, so subclasses that call super(from) get
 * containers separate from the source.
 */
package com.galsario.remote.xpad.profile.dao;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultDeviceInfo implements DeviceInfo {
    /**
     * Final and created once per object; setRepeatPolicy changes its fields instead of replacing
     * it, so a reference obtained from getRepeatPolicy sees later changes.
     */
    public final RepeatPolicy mRepeat;

    public List<ActionInfo> mActionList;

    private static final long serialVersionUID = 4516071707098631440L;

    public DefaultDeviceInfo() {
        mRepeat = new RepeatPolicy();
    }

    public DefaultDeviceInfo(DeviceInfo fromDevice) {
        mRepeat = new RepeatPolicy();
        RepeatPolicy fromRepeat = fromDevice.getRepeatPolicy();
        setRepeatPolicy(fromRepeat.eMode, fromRepeat.nInitialDelay, fromRepeat.nRepeatDelay);

        mActionList = fromActionList(fromDevice.getActionList());
    }

    /**
     * Turns every action, whatever its class, into a DefaultActionInfo in a list sized to the
     * source; it is protected so subclasses can copy actions differently.
     */
    protected List<ActionInfo> fromActionList(List<ActionInfo> fromActionList) {
        List<ActionInfo> actionList = new ArrayList<ActionInfo>(fromActionList.size());
        for (ActionInfo fromAction : fromActionList) {
            DefaultActionInfo action = new DefaultActionInfo(fromAction);
            actionList.add(action);
        }
        return actionList;
    }

    @Override
    public List<ActionInfo> getActionList() {
        // Objects built with the no-arg constructor get an empty list here on first access instead
        // of returning null.
        if (mActionList == null)
            mActionList = new ArrayList<ActionInfo>();
        return mActionList;
    }

    @Override
    public RepeatPolicy getRepeatPolicy() {
        return mRepeat;
    }

    public void setRepeatPolicy(RepeatMode mode, int initialDelay, int repeatDelay) {
        mRepeat.eMode = mode;
        mRepeat.nInitialDelay = initialDelay;
        mRepeat.nRepeatDelay = repeatDelay;
    }
}
