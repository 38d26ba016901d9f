/*
 * Holds UI switches, a calendar string, a notes setting kept as an int and a nested BubbleConfig,
 * all read from JSON keys. copyFrom overwrites the plain fields and merges the bubble config, and
 * the chainable setters return this. equals and hashCode cover the same eight fields, comparing
 * the bubble config through BubbleConfig's own methods.
 */
package com.galsario.remote.service.policy;

import static com.galsario.remote.utils.ObjectsExt.deepHashCodeOf;
import static com.galsario.remote.utils.ObjectsExt.nullSafeEquals;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class UiControl implements Cloneable {

    @SerializedName("show_os_logon")
    public Boolean showOsLogon;

    @SerializedName("conn_bubble")
    public BubbleConfig connBubble;

    @SerializedName("my_calendar")
    public String myCalendar;

    /**
     * A primitive int, unlike its boxed neighbours, so it is never null and an absent key leaves
     * 0. equals compares it after autoboxing.
     */
    @SerializedName("access_computer_notes")
    public int accessComputerNotes;

    @SerializedName("remote_mic")
    public Boolean remoteMic;

    @SerializedName("wacom_bridge")
    public Boolean wacomBridge;

    @SerializedName("device_redirect")
    public Boolean deviceRedirect;

    @SerializedName("sos_invitation_link")
    public Boolean sosInvitationLink;

    /**
     * Every plain field, nulls included, is taken from the source. A null source is ignored.
     */
    public void copyFrom(@Nullable UiControl another) {
        if (null == another) return;
        showOsLogon = another.showOsLogon;
        myCalendar = another.myCalendar;
        accessComputerNotes = another.accessComputerNotes;
        remoteMic = another.remoteMic;
        wacomBridge = another.wacomBridge;
        deviceRedirect = another.deviceRedirect;
        // An existing bubble config is updated in place, which replaces its three flags with the
        // source's, nulls included. A source with no bubble config leaves it untouched. When this
        // has none, it takes the source's object, so both UiControl instances share it afterwards.
        if (null != connBubble) {
            connBubble.copyFrom(another.connBubble);
        } else {
            connBubble = another.connBubble;
        }
        sosInvitationLink = another.sosInvitationLink;

    }

    public UiControl setAccessComputerNotes(int accessComputerNotes) {
        this.accessComputerNotes = accessComputerNotes;
        return this;
    }

    public UiControl setMyCalendar(String myCalendar) {
        this.myCalendar = myCalendar;
        return this;
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone shares its connBubble object with the original, so changes to that bubble
        // config show in both.
        return super.clone();
    }

    /**
     * Replaces the reference outright, unlike copyFrom, which merges into an existing bubble
     * config.
     */
    public UiControl setConnBubble(BubbleConfig connBubble) {
        this.connBubble = connBubble;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;
        UiControl that = (UiControl) o;
        return nullSafeEquals(showOsLogon, that.showOsLogon) &&
                nullSafeEquals(connBubble, that.connBubble) &&
                nullSafeEquals(myCalendar, that.myCalendar) &&
                nullSafeEquals(accessComputerNotes, that.accessComputerNotes) &&
                nullSafeEquals(remoteMic, that.remoteMic) &&
                nullSafeEquals(wacomBridge, that.wacomBridge) &&
                nullSafeEquals(deviceRedirect, that.deviceRedirect) &&
                nullSafeEquals(sosInvitationLink, that.sosInvitationLink);
    }

    public UiControl setDeviceRedirect(Boolean deviceRedirect) {
        this.deviceRedirect = deviceRedirect;
        return this;
    }

    public UiControl setRemoteMic(Boolean remoteMic) {
        this.remoteMic = remoteMic;
        return this;
    }

    public UiControl setShowOsLogon(Boolean showOsLogon) {
        this.showOsLogon = showOsLogon;
        return this;
    }

    @Override
    public int hashCode() {
        return deepHashCodeOf(showOsLogon,
                connBubble,
                myCalendar,
                accessComputerNotes,
                remoteMic,
                wacomBridge,
                deviceRedirect,
                sosInvitationLink);
    }

    public UiControl setSosInvitationLink(Boolean sosInvitationLink) {
        this.sosInvitationLink = sosInvitationLink;
        return this;
    }

    public UiControl setWacomBridge(Boolean wacomBridge) {
        this.wacomBridge = wacomBridge;
        return this;
    }
}
