/*
 * Maps ActionInfo to Simple XML as a region_id attribute plus an inline list of STActionEvent
 * elements. wrap gives a read-only adapter for writing: getters read the given data, and mEditable
 * stays null. The no-arg constructor, used when reading, creates an empty ActionInfo; setters fill
 * it and get returns it. Each event goes through EventWrapper, which flattens an Event into
 * type-specific attributes on write. On read it rebuilds the Event from those attributes.
 */
package com.galsario.remote.xpad.profile.simplexml;

import android.text.TextUtils;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo.Event;
import com.galsario.remote.xpad.profile.dao.EventCode;

import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ActionInfoImpl {
    public static final String LIST_DELIMITER = "|";
    /**
     * Getters read mData and setters write mEditable; both are the same object for the no-arg
     * form.
     */
    private final ActionInfo mData;
    private final ActionInfo mEditable;

    public static ActionInfoImpl wrap(ActionInfo data) {
        return new ActionInfoImpl(data);
    }

    public ActionInfoImpl() {
        this.mEditable = new ActionInfo();
        this.mData = mEditable;
    }

    public ActionInfoImpl(ActionInfo data) {
        this.mEditable = null;
        this.mData = data;
    }

    /**
     * Returns null for instances made by wrap, since only the no-arg form has an editable
     * ActionInfo.
     */
    public ActionInfo get() {
        return mEditable;
    }

    @Attribute(name = "region_id", required = false)
    public int getRegion_id() {
        return mData.getRegion();
    }

    @Attribute(name = "region_id", required = false)
    public void setRegion_id(int region) {
        mEditable.setRegion(region);
    }

    @ElementList(inline = true, required = true, entry = "STActionEvent", type = EventWrapper.class)
    public List<EventWrapper> getEventList() {
        // Returns null when there are no events. Otherwise it builds one fresh wrapper per event,
        // in order, and returns them as a fixed-size list.
        Event[] events = mData.getEvents();
        if (events == null || events.length == 0) return null;
        EventWrapper[] listOfEvent = new EventWrapper[events.length];
        int i = 0;
        for (Event event : events)
            (listOfEvent[i++] = new EventWrapper()).setEvent(event);
        return Arrays.asList(listOfEvent);
    }

    @ElementList(inline = true, required = true, entry = "STActionEvent", type = EventWrapper.class)
    public void setEventList(List<EventWrapper> list) {
        // list must not be null. Each wrapper rebuilds its Event from its parsed attributes before
        // the Event is copied, in list order, into the array.
        ActionInfo.Event[] events = new ActionInfo.Event[list.size()];
        int i = 0, count = list.size();
        while (i < count) {
            list.get(i).productEvent();
            events[i] = list.get(i).mEvent;
            i++;
        }
        mEditable.setEventList(events);
    }

    public static class EventWrapper {
        private Event mEvent;

        // "type" attribute for different type of event :
        // - KeyboardEvent/MouseEvent/CustomEvent/LocalEvent
        String mType;
        /**
         * Only the code and data fields of the group named by mType are filled; the rest stay
         * null.
         */
        EventCode mKey_code;
        EventCode mMouse_code;
        EventCode mCustom_code;
        EventCode mLocal_code;
        String mMouse_x;
        String mMouse_y;
        String mSpecial_event_data1;
        String mSpecial_event_data2;
        String mCustom_data1;
        String mCustom_data2;
        String mLocal_data1;
        String mLocal_data2;


        @Attribute(name = "type", required = false)
        public String getType() {
            return mType;
        }

        @Attribute(name = "key_code", required = false)
        public EventCode getKey_code() {
            return mKey_code;
        }

        @Attribute(name = "mouse_code", required = false)
        public EventCode getMouse_code() {
            return mMouse_code;
        }

        @Attribute(name = "custom_code", required = false)
        public EventCode getCustom_code() {
            return mCustom_code;
        }

        @Attribute(name = "local_code", required = false)
        public EventCode getLocal_code() {
            return mLocal_code;
        }

        @Attribute(name = "mouse_x", required = false)
        public String getMouse_x() {
            return mMouse_x;
        }

        @Attribute(name = "mouse_y", required = false)
        public String getMouse_y() {
            return mMouse_y;
        }

        @Attribute(name = "special_event_data1", required = false)
        public String getSpecial_event_data1() {
            return mSpecial_event_data1;
        }

        @Attribute(name = "special_event_data2", required = false)
        public String getSpecial_event_data2() {

            return mSpecial_event_data2;
        }

        @Attribute(name = "custom_data1", required = false)
        public String getCustom_data1() {

            return mCustom_data1;
        }

        @Attribute(name = "custom_data2", required = false)
        public String getCustom_data2() {


            return mCustom_data2;
        }

        @Attribute(name = "local_data1", required = false)
        public String getLocal_data1() {

            return mLocal_data1;
        }

        @Attribute(name = "local_data2", required = false)
        public String getLocal_data2() {
            return mLocal_data2;
        }

        @Attribute(name = "type", required = false)
        public void setType(String mType) {
            this.mType = mType;
        }

        @Attribute(name = "key_code", required = false)
        public void setKey_code(EventCode mKey_code) {
            this.mKey_code = mKey_code;
        }

        @Attribute(name = "mouse_code", required = false)
        public void setMouse_code(EventCode mMouse_code) {
            this.mMouse_code = mMouse_code;
        }

        @Attribute(name = "custom_code", required = false)
        public void setCustom_code(EventCode mCustom_code) {
            this.mCustom_code = mCustom_code;
        }

        @Attribute(name = "local_code", required = false)
        public void setLocal_code(EventCode mLocal_code) {
            this.mLocal_code = mLocal_code;
        }

        @Attribute(name = "mouse_x", required = false)
        public void setMouse_x(String mMouse_x) {
            this.mMouse_x = mMouse_x;
        }

        @Attribute(name = "mouse_y", required = false)
        public void setMouse_y(String mMouse_y) {
            this.mMouse_y = mMouse_y;
        }

        @Attribute(name = "special_event_data1", required = false)
        public void setSpecial_event_data1(String mSpecial_event_data1) {
            this.mSpecial_event_data1 = mSpecial_event_data1;
        }

        @Attribute(name = "special_event_data2", required = false)
        public void setSpecial_event_data2(String mSpecial_event_data2) {
            this.mSpecial_event_data2 = mSpecial_event_data2;
        }

        @Attribute(name = "custom_data1", required = false)
        public void setCustom_data1(String mCustom_data1) {
            this.mCustom_data1 = mCustom_data1;
        }

        @Attribute(name = "custom_data2", required = false)
        public void setCustom_data2(String mCustom_data2) {
            this.mCustom_data2 = mCustom_data2;
        }

        @Attribute(name = "local_data1", required = false)
        public void setLocal_data1(String mLocal_data1) {
            this.mLocal_data1 = mLocal_data1;
        }

        @Attribute(name = "local_data2", required = false)
        public void setLocal_data2(String mLocal_data2) {
            this.mLocal_data2 = mLocal_data2;
        }

        /**
         * All attribute fields are cleared first so values from an earlier event are never written
         * again. eCode must be non-null.
         */
        public void setEvent(Event toEvent) {
            mEvent = toEvent;
            mType = null;
            mKey_code = null;
            mMouse_code = null;
            mCustom_code = null;
            mLocal_code = null;
            mMouse_x = null;
            mMouse_y = null;
            mSpecial_event_data1 = null;
            mSpecial_event_data2 = null;
            mCustom_data1 = null;
            mCustom_data2 = null;
            mLocal_data1 = null;
            mLocal_data2 = null;
            // The category comes from where the code's ordinal falls among EventCode constants:
            // keyboard, mouse and local each cover an inclusive ordinal range, and anything else
            // is custom. Reordering EventCode therefore changes which attributes are written.
            if (mEvent.eCode.ordinal() >= EventCode.KEYCODE_0.ordinal() && mEvent.eCode.ordinal() <= EventCode.KEYCODE_ZOOM_OUT.ordinal()) {
                mType = "KeyboardEvent";
                mKey_code = mEvent.eCode;
            } else if (mEvent.eCode.ordinal() >= EventCode.LEFT_BUTTON_CLICK.ordinal() && mEvent.eCode.ordinal() <= EventCode.SPECIAL_EVENT.ordinal()) {
                mType = "MouseEvent";
                mMouse_code = mEvent.eCode;
                // Mouse coordinates are always written as "0". The event's two data values are
                // written as decimal strings.
                mMouse_x = "" + 0;
                mMouse_y = "" + 0;
                mSpecial_event_data1 = "" + mEvent.data1;
                mSpecial_event_data2 = "" + mEvent.data2;
            } else if (mEvent.eCode.ordinal() >= EventCode.LOCAL_GYROSCOPE_POWER.ordinal() && mEvent.eCode.ordinal() <= EventCode.LOCAL_THREE_FINGER_TAP.ordinal()) {
                mType = "LocalEvent";
                mLocal_code = mEvent.eCode;
                // Local and custom events write "0" for both data fields and drop the event's own
                // data values.
                mLocal_data1 = "" + 0;
                mLocal_data2 = "" + 0;
            } else {
                mType = "CustomEvent";
                mCustom_code = mEvent.eCode;
                mCustom_data1 = "" + 0;
                mCustom_data2 = "" + 0;
            }
        }

        /**
         * Rebuilds mEvent from the attributes by exact type string. An unknown or missing type
         * leaves mEvent as it was, which is null for a freshly parsed wrapper.
         */
        public void productEvent() {
            if ("KeyboardEvent".equals(mType)) {
                mEvent = new Event(mKey_code);
            } else if ("MouseEvent".equals(mType)) {
                // If either data string is missing or empty, the mouse event is built from its
                // code alone.
                if (TextUtils.isEmpty(mSpecial_event_data1) || TextUtils.isEmpty(mSpecial_event_data2)) {
                    mEvent = new Event(mMouse_code);
                } else {
                    // Long.decode accepts decimal, "0x" or "#" hex, and leading-zero octal, so
                    // "0x10" gives 16 and "010" gives 8. Malformed text throws
                    // NumberFormatException.
                    mEvent = new Event(mMouse_code, Long.decode(mSpecial_event_data1), Long.decode(mSpecial_event_data2));
                }

            } else if ("CustomEvent".equals(mType)) {
                mEvent = new Event(mCustom_code);
            } else if ("LocalEvent".equals(mType)) {
                mEvent = new Event(mLocal_code);
            }
        }

    }

}
