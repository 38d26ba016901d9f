package com.galsario.remote.xpad.profile.dao;

import java.io.Serializable;

/**
 * One action of a widget: the events it sends, and for a joystick the region that triggers it.
 */
public class ActionInfo implements Serializable {
    private static final long serialVersionUID = -1956676730028335576L;

    public static class Event implements Serializable {
        private static final long serialVersionUID = 1L;

        public final EventCode eCode;
        public final long data1;
        public final long data2;

        public Event(EventCode eCode) {
            this(eCode, 0L, 0L);
        }

        public Event(EventCode eCode, long data1, long data2) {
            this.eCode = eCode;
            this.data1 = data1;
            this.data2 = data2;
        }
    }

    private Event[] mEventList;
    private int nRegion;

    public ActionInfo() {
    }

    public ActionInfo(int region, Event[] events) {
        nRegion = region;
        mEventList = events;
    }

    /**
     * The copy has its own event array, holding the same events.
     */
    public ActionInfo(ActionInfo fromAction) {
        nRegion = fromAction.getRegion();
        mEventList = fromAction.getEvents().clone();
    }

    /**
     * Never null; the array is live.
     */
    public Event[] getEvents() {
        if (mEventList == null) {
            mEventList = new Event[0];
        }
        return mEventList;
    }

    public void setEventList(Event[] events) {
        mEventList = events;
    }

    public int getRegion() {
        return nRegion;
    }

    public void setRegion(int region) {
        nRegion = region;
    }
}
