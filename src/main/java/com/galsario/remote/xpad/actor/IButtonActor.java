/*
 * The contract of what a control triggers: paired press and release calls plus indexed float and
 * object parameters. Its Factory builds one actor from an action and a repeat policy.
 */
package com.galsario.remote.xpad.actor;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;

public interface IButtonActor {

    interface Factory {
        IButtonActor create(ActionInfo actionInfo, DeviceInfo.RepeatPolicy repeatPolicy);
    }

    void press();

    void release();

    void setFloatParam(int index, float value);

    void setObjectParam(int index, Object value);
}
