/*
 * Base for objects that turn a pad button's input into output; each method here does nothing, so
 * subclasses override only what they handle. ActorFactory builds one from trigger type, action and
 * repeat policy.
 */
package com.galsario.remote.xpad.actor;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;

public class Actor {

    public interface ActorFactory {
        Actor create(ButtonInfo.TriggerType type, ActionInfo action, DeviceInfo.RepeatPolicy repeatPolicy);
    }

    public void press() {
    }

    public void release() {
    }

    public void move(float x, float y) {
    }

    public void setValue(int axis, Object value) {
    }

    public void setScale(int axis, float scale) {
    }
}
