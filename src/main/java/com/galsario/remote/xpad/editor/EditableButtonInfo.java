/*
 * Lets an editor change a button's single action as a set of modifier key codes plus one primary
 * event, then write them back as the action's event list. The copy constructor reads `action`
 * right after `super(buttonInfo)`, so it relies on `fromActionList` having already stored a copy
 * of the first action there. It then splits that action's events into the modifier set and a
 * primary event. The setters chain and change only this editor state until `apply()` rebuilds the
 * event array and restores the default backgrounds.
 */
package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class EditableButtonInfo extends ButtonInfo {
    /**
     * An `EnumSet` collapses duplicate codes and iterates in enum declaration order, so `apply()`
     * emits modifiers in that order, not in the order they were added.
     */
    private final EnumSet<EventCode> modifiers = EnumSet.noneOf(EventCode.class);
    private ActionInfo.Event primaryEvent;
    private ActionInfo action;
    private String defaultBackgroundDown;
    private String defaultBackgroundUp;
    private String toggleBackgroundDown;
    private String toggleBackgroundUp;
    private static final long serialVersionUID = -3657105062199877538L;

    public EditableButtonInfo(ButtonInfo buttonInfo) {
        super(buttonInfo);
        ActionInfo.Event[] events = action.getEvents();

        if (events != null && events.length > 0) {
            // The last event becomes primary: events [e1, e2, e3] give primary e3 and modifiers
            // {e1.eCode, e2.eCode}. A null or empty array leaves `primaryEvent` null, so `apply()`
            // throws until `setPrimaryEvent` is called.
            primaryEvent = events[events.length - 1];
            for (int i = 0; i < events.length - 1; i++) {
                modifiers.add(events[i].eCode);
            }
        }

        defaultBackgroundDown = getBackgroundDown();
        defaultBackgroundUp = getBackgroundUp();
        // The toggle backgrounds start as copies of the current backgrounds. In this class they
        // are read back only by `toString`.
        toggleBackgroundDown = getBackgroundDown();
        toggleBackgroundUp = getBackgroundUp();
    }

    public EditableButtonInfo apply() {
        // go through modifier list and add key events,
        // then add the primary key event
        List<ActionInfo.Event> eventList = new ArrayList<>();
        for (EventCode eCode : modifiers) {
            // Each modifier is rebuilt as a fresh event with both long values set to 0, so any
            // other values the source modifier events carried are lost.
            eventList.add(new ActionInfo.Event(eCode, 0L, 0L));
        }

        // This check runs before `setEventList`, so a missing primary event throws and leaves the
        // action's existing events untouched.
        if (primaryEvent == null) {
            throw new IllegalArgumentException("primary event not set");
        }

        eventList.add(primaryEvent);
        // This writes into the same `action` object that `fromActionList` or the no-arg
        // constructor put into the action list, so the widget's list sees the change.
        action.setEventList(eventList.toArray(new ActionInfo.Event[0]));

        // apply the default backgrounds
        setBackgroundDown(defaultBackgroundDown);
        // Backgrounds chosen through `setDefaultBackground` take effect only here, and each
        // `apply()` overwrites whatever backgrounds were set directly.
        setBackgroundUp(defaultBackgroundUp);
        return this;
    }

    public ButtonInfo asButtonInfo() {
        return this;
    }

    public ActionInfo.Event getPrimaryEvent() {
        return primaryEvent;
    }

    public EditableButtonInfo() {
        action = new ActionInfo();
        // A new, empty action becomes the only entry of the action list, so `apply()` edits that
        // entry.
        setActionList(Arrays.asList(action));
    }

    @Override
    protected List<ActionInfo> fromActionList(List<ActionInfo> list) {
        // Only the first action is kept, copied through `new ActionInfo(...)`, and any later
        // entries are dropped. An empty list gets a blank action. `Arrays.asList` returns a
        // fixed-size list.
        if (list.size() == 0) {
            action = new ActionInfo();
        } else {
            action = new ActionInfo(list.get(0));
        }
        return Arrays.asList(action);
    }

    public boolean hasModifier(EventCode eCode) {
        return modifiers.contains(eCode);
    }

    /**
     * Parameters come as (up, down) but are stored down first. Callers must pass the up image
     * first.
     */
    public EditableButtonInfo setDefaultBackground(String up, String down) {
        defaultBackgroundDown = down;
        defaultBackgroundUp = up;
        return this;
    }

    /**
     * The same foreground is used for both the pressed and released states.
     */
    public EditableButtonInfo setForeground(String foreground) {
        setForegroundDown(foreground);
        setForegroundUp(foreground);
        return this;
    }

    /**
     * Adding a code that is already present, or removing one that is absent, changes nothing.
     */
    public EditableButtonInfo setModifier(EventCode eCode, boolean enable) {
        if (enable) {
            modifiers.add(eCode);
        } else {
            modifiers.remove(eCode);
        }
        return this;
    }

    public EditableButtonInfo setPrimaryEvent(ActionInfo.Event primaryEvent) {
        this.primaryEvent = primaryEvent;
        return this;
    }

    public EditableButtonInfo setToggleBackground(String up, String down) {
        toggleBackgroundDown = down;
        toggleBackgroundUp = up;
        return this;
    }

    @Override
    public String toString() {
        return "EditableButtonInfo{" +
                "mPrimary=" + primaryEvent +
                ", mAction=" + action +
                ", mModifiers=" + modifiers +
                ", mDefaultBackgroundDown='" + defaultBackgroundDown + '\'' +
                ", mDefaultBackgroundUp='" + defaultBackgroundUp + '\'' +
                ", mToggleBackgroundDown='" + toggleBackgroundDown + '\'' +
                ", mToggleBackgroundUp='" + toggleBackgroundUp + '\'' +
                ", WidgetInfo='" + super.toString() + '\'' +
                '}';
    }
}
