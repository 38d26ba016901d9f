/*
 * Keeps neither argument and overrides nothing, so every call does nothing.
 */
package com.galsario.remote.xpad.actor;

import com.galsario.remote.xpad.XPadHost;
import com.galsario.remote.xpad.profile.dao.ActionInfo;

public class UnimplementedActor extends Actor {

    public UnimplementedActor(XPadHost host, ActionInfo.Event event) {

    }
}
