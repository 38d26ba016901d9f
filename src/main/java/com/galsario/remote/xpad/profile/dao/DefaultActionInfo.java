/*
 * Holds one action as a trigger string plus an event array. It is built from explicit arguments or
 * copied from another ActionInfo, and getEvents replaces a missing array with an empty one, so
 * callers never receive null.
 */
package com.galsario.remote.xpad.profile.dao;

public class DefaultActionInfo implements ActionInfo {
    public ActionInfo.Event[] mEventList;

    public String mTrigger;

    private static final long serialVersionUID = -1956676730028335576L;

    public DefaultActionInfo(final String name, ActionInfo.Event... events) {
        mTrigger = name;
        mEventList = events;
    }

    public DefaultActionInfo() {
    }

    public DefaultActionInfo(ActionInfo fromAction) {
        mTrigger = fromAction.getTrigger();

        // shallow copy of the event array
        ActionInfo.Event[] fromEvents = fromAction.getEvents();
        mEventList = fromEvents.clone();
    }

    @Override
    public String getTrigger() {
        return mTrigger;
    }

    @Override
    public ActionInfo.Event[] getEvents() {
        // A null array comes from the no-arg constructor or from passing a null varargs array; the
        // empty array is stored, so later calls return that same instance.
        if (mEventList == null)
            mEventList = new ActionInfo.Event[0];
        return mEventList;
    }
}
