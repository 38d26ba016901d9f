/*
 * Base Simple XML adapter for DeviceInfo subtypes. It maps a repeat boolean and an inline list of
 * STAction elements, each wrapped as an ActionInfoImpl. Getters read and setters write the same
 * object, which get returns.
 */
package com.galsario.remote.xpad.profile.simplexml;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public abstract class DeviceInfoImpl<E extends DeviceInfo> {
    protected final E mData;
    protected final E mEditable;

    public E get() {
        return mEditable;
    }

    protected DeviceInfoImpl(E data) {
        this.mEditable = data;
        this.mData = data;
    }

    @Attribute(name = "repeat", required = false)
    public final boolean getRepeatMode() {
        // True for any mode other than NONE. Together with setRepeatMode, this means any non-NONE
        // mode is read back as ALL.
        return mData.getRepeatPolicy().eMode != DeviceInfo.RepeatMode.NONE;
    }

    @Attribute(name = "repeat", required = false)
    public final void setRepeatMode(boolean repeat) {
        mEditable.mRepeat.eMode = repeat ? DeviceInfo.RepeatMode.ALL : DeviceInfo.RepeatMode.NONE;
    }

    @ElementList(inline = true, required = false, entry = "STAction", type = ActionInfoImpl.class)
    public final List<ActionInfoImpl> getActionList() {
        List<ActionInfoImpl> actions = new ArrayList<>();
        // Each ActionInfo is wrapped for writing. getActionList must return non-null for this loop
        // to run.
        for (ActionInfo data : mData.getActionList())
            actions.add(ActionInfoImpl.wrap(data));
        return actions;
    }

    @ElementList(inline = true, required = false, entry = "STAction", type = ActionInfoImpl.class)
    public final void setActionList(List<ActionInfoImpl> actions) {
        List<ActionInfo> actionData = new ArrayList<>();
        for (ActionInfoImpl action : actions) {
            // get() returns each adapter's editable ActionInfo, which is null for adapters made by
            // wrap.
            actionData.add(action.get());
        }
        mEditable.setActionList(actionData);
    }

}
