/*
 * Converts between an in-memory action Event and the flat attribute set of an STActionEvent XML
 * element. For writing, loadEvent sorts the event's code into keyboard, mouse, local or custom by
 * its position in the EventCode declaration order, fills only the attributes of that kind, and
 * writeAttributes emits them. For reading, readAttributes fills the same fields from the parser
 * and buildEvent turns them back into an Event. The event field is read directly by the action
 * handler in this package, so buildEvent must run before that read.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.remote.xpad.profile.dao.ActionInfo.Event;
import com.galsario.remote.xpad.profile.dao.EventCode;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ActionEventXmlHandler implements XmlElementHandler
{
    public static final String TAG_ACTION_EVENT = "STActionEvent";

    /**
     * Holds the event passed to loadEvent or built by buildEvent; after readAttributes it stays
     * null until buildEvent runs.
     */
    protected Event    event;
    // attribute values of the STActionEvent element
    String          type;
    EventCode       keyCode;
    EventCode       mouseCode;
    EventCode       customCode;
    EventCode       localCode;
    String          mouseX;
    String          mouseY;
    String          specialData1;
    String          specialData2;
    String          customData1;
    String          customData2;
    String          localData1;
    String          localData2;

    public ActionEventXmlHandler()
    {
    }

    public void setKeyCode(EventCode keyCode) {
        this.keyCode = keyCode;
    }

    public void setMouseCode(EventCode mouseCode) {
        this.mouseCode = mouseCode;
    }

    public void setCustomCode(EventCode customCode) {
        this.customCode = customCode;
    }

    public void setLocalCode(EventCode localCode) {
        this.localCode = localCode;
    }

    public void setMouseX(String mouseX) {
        this.mouseX = mouseX;
    }

    public void setMouseY(String mouseY) {
        this.mouseY = mouseY;
    }

    public void setSpecialData1(String specialData1) {
        this.specialData1 = specialData1;
    }

    public void setSpecialData2(String specialData2) {
        this.specialData2 = specialData2;
    }

    public void setCustomData1(String customData1) {
        this.customData1 = customData1;
    }

    public void setCustomData2(String customData2) {
        this.customData2 = customData2;
    }

    public void setLocalData1(String localData1) {
        this.localData1 = localData1;
    }

    public void setLocalData2(String localData2) {
        this.localData2 = localData2;
    }

    public void setType(String type) {
        this.type = type;
    }

    public EventCode getCustomCode() {
        return customCode;
    }

    public String getCustomData1() {
        return customData1;
    }

    public String getCustomData2() {
        return customData2;
    }

    public EventCode getKeyCode() {
        return keyCode;
    }

    public EventCode getLocalCode() {
        return localCode;
    }

    public String getLocalData1() {
        return localData1;
    }

    public String getLocalData2() {
        return localData2;
    }

    public EventCode getMouseCode() {
        return mouseCode;
    }

    public String getMouseX() {
        return mouseX;
    }

    @Override
    public String getTagName() {
        return TAG_ACTION_EVENT;
    }

    public String getMouseY() {
        return mouseY;
    }

    public String getSpecialData1() {
        return specialData1;
    }

    public String getSpecialData2() {
        return specialData2;
    }

    public String getType() {
        return type;
    }

    /**
     * Picks the code field that matches the type string; a null or unrecognised type creates
     * nothing and leaves event as it was, which is null for a freshly read handler.
     */
    public void buildEvent()
    {
        if ("KeyboardEvent".equals(type)) {
            event = new Event(keyCode);
        } else if ("MouseEvent".equals(type)) {
            // Mouse data is attached only when both values are non-empty. Long.decode accepts
            // decimal, 0x hex and leading-zero octal text, e.g. "0x10" gives 16, and throws
            // NumberFormatException on anything else.
            if (TextUtils.isEmpty(specialData1) || TextUtils.isEmpty(specialData2))
                event = new Event(mouseCode);
            else
                event = new Event(mouseCode, Long.decode(specialData1), Long.decode(specialData2));
        } else if("CustomEvent".equals(type)) {
            event = new Event(customCode);
        } else if("LocalEvent".equals(type)) {
            event = new Event(localCode);
        }
    }

    public void loadEvent(Event event)
    {
        // Every attribute field is cleared first, so values from an earlier load cannot be written
        // alongside the new event's kind.
        this.event = event;
        this.type     = null;
        this.keyCode  = null;
        this.mouseCode = null;
        this.customCode =  null;
        this.localCode =  null;
        this.mouseX  =    null;
        this.mouseY  =    null;
        this.specialData1 = null;
        this.specialData2 =  null;
        this.customData1 = null;
        this.customData2 = null;
        this.localData1  = null;
        this.localData2  = null;

        // Classification depends on EventCode declaration order: reordering or inserting constants
        // moves codes between ranges, and a code outside all three ranges is treated as custom. A
        // null event or null code throws NullPointerException here.
        if (this.event.eCode.ordinal() >= EventCode.KEYCODE_0.ordinal() &&
                this.event.eCode.ordinal() <= EventCode.KEYCODE_ZOOM_OUT.ordinal()) {
            this.type = "KeyboardEvent";
            this.keyCode = this.event.eCode;
        } else if (this.event.eCode.ordinal() >= EventCode.LEFT_BUTTON_CLICK.ordinal() &&
                this.event.eCode.ordinal() <= EventCode.SPECIAL_EVENT.ordinal()) {
            this.type = "MouseEvent";
            this.mouseCode = this.event.eCode;
            // Mouse coordinates are written as "0". The event's two data values are stored in
            // string form, which buildEvent decodes back, e.g. data1 of 5 becomes "5" and then 5
            // again.
            this.mouseX = "0";
            this.mouseY = "0";
            this.specialData1 = "" + this.event.data1;
            this.specialData2 = "" + this.event.data2;
        } else if (this.event.eCode.ordinal() >= EventCode.LOCAL_GYROSCOPE_POWER.ordinal() &&
                this.event.eCode.ordinal() <= EventCode.LOCAL_THREE_FINGER_TAP.ordinal()) {
            this.type = "LocalEvent";
            this.localCode = this.event.eCode;
            this.localData1 = "0";
            this.localData2 = "0";
        } else {
            this.type = "CustomEvent";
            this.customCode = this.event.eCode;
            this.customData1 = "0";
            this.customData2 = "0";
        }
    }

    /**
     * An action event element has no child elements.
     */
    @Override
    public void        writeChildren(@NonNull XmlSerializer serializer) throws IOException
    {
    }

    @Override
    public void        writeAttributes(@NonNull XmlSerializer serializer) throws IOException
    {
        // All thirteen attributes are passed on every call, including those that loadEvent left
        // null because they belong to other kinds.
        XmlAttrs.writeAttribute(serializer, "type", getType());
        XmlAttrs.writeAttribute(serializer, "key_code", getKeyCode());
        XmlAttrs.writeAttribute(serializer, "mouse_code", getMouseCode());
        XmlAttrs.writeAttribute(serializer, "custom_code", getCustomCode());
        XmlAttrs.writeAttribute(serializer, "local_code", getLocalCode());
        XmlAttrs.writeAttribute(serializer, "mouse_x", getMouseX());
        XmlAttrs.writeAttribute(serializer, "mouse_y", getMouseY());
        XmlAttrs.writeAttribute(serializer, "special_event_data1", getSpecialData1());
        XmlAttrs.writeAttribute(serializer, "special_event_data2", getSpecialData2());
        XmlAttrs.writeAttribute(serializer, "custom_data1", getCustomData1());
        XmlAttrs.writeAttribute(serializer, "custom_data2", getCustomData2());
        XmlAttrs.writeAttribute(serializer, "local_data1", getLocalData1());
        XmlAttrs.writeAttribute(serializer, "local_data2", getLocalData2());
    }

    @Override
    public void readAttributes(@NonNull XmlPullParser xpp)
    {
        // Only fills the fields; buildEvent must be called afterwards to obtain the Event.
        setType(XmlAttrs.readString(xpp, "type"));
        String keyCodeText = XmlAttrs.readString(xpp, "key_code");
        // An absent or empty code leaves the field unchanged; a non-empty name that matches no
        // EventCode constant makes Enum.valueOf throw IllegalArgumentException.
        if (!TextUtils.isEmpty(keyCodeText)) {
            setKeyCode(EventCode.valueOf(keyCodeText));
        }
        String mouseCodeText = XmlAttrs.readString(xpp, "mouse_code");
        if (!TextUtils.isEmpty(mouseCodeText)) {
            setMouseCode(EventCode.valueOf(mouseCodeText));
        }
        String customCodeText = XmlAttrs.readString(xpp, "custom_code");
        if (!TextUtils.isEmpty(customCodeText)) {
            setCustomCode(EventCode.valueOf(customCodeText));
        }
        String localCodeText = XmlAttrs.readString(xpp, "local_code");
        if (!TextUtils.isEmpty(localCodeText)) {
            setLocalCode(EventCode.valueOf(localCodeText));
        }
        setMouseX(XmlAttrs.readString(xpp, "mouse_x"));
        setMouseY(XmlAttrs.readString(xpp, "mouse_y"));
        setSpecialData1(XmlAttrs.readString(xpp, "special_event_data1"));
        setSpecialData2(XmlAttrs.readString(xpp, "special_event_data2"));
        setCustomData1(XmlAttrs.readString(xpp, "custom_data1"));
        setCustomData2(XmlAttrs.readString(xpp, "custom_data2"));
        setLocalData1(XmlAttrs.readString(xpp, "local_data1"));
        setLocalData2(XmlAttrs.readString(xpp, "local_data2"));
    }
}
