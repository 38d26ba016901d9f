/*
 * Holds the server list's display options, selected group and search state, loading them from
 * UserPrefs at construction. Each setter acts only when the value actually differs. It then writes
 * most values back to the preferences, marks the observable changed and notifies observers. Search
 * and empty-group state live in memory only. Observers get an immediate update on registration, so
 * they can render the current state without waiting for a change. Setters return this so calls can
 * be chained.
 */
package com.galsario.remote.serverlist;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.serverlist.ViewModeItem;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.utils.ObjectsExt;

import java.util.Observable;
import java.util.Observer;

public class ServerListViewState extends Observable {
    private final UserPrefs prefs;
    private ViewModeItem.ViewMode viewType;
    private boolean accessSchedule;

    private boolean compactMode;
    private boolean showOffLineDevice;
    private boolean showDeviceName;
    private boolean showLogonUser;
    private boolean showNotes;
    private boolean showFavoritesOnly;

    private boolean showEmptyGroup;
    private boolean showDomain;

    private boolean searching;
    private String searchKey;

    private Integer groupId;
    private int groupType;

    public ServerListViewState(@NonNull UserPrefs prefs) {
        this.prefs = prefs;

        this.compactMode = prefs.isCompactDisplayMode();
        this.showOffLineDevice = prefs.isDisplayWithOfflineMode();
        this.showDeviceName = prefs.isShowDeviceNameMode();
        this.showLogonUser = prefs.isShowLogonUserMode();
        this.showNotes = prefs.isShowLogonNotes();
        this.showDomain = prefs.isShowDomain();

        // The stored pattern is used as an index into ViewMode values, matching setViewType, which
        // saves ordinal(). Reordering the enum constants changes the meaning of saved values, and
        // an out-of-range index throws.
        this.viewType = ViewModeItem.ViewMode.values()[prefs.getDisplayPattern()];
        // Always starts true on construction; it is not read from or saved to the preferences.
        this.showEmptyGroup = true;

        final String tagId = prefs.getSelectedGroupTagId();
        // The tag id is stored as a string. Null or empty means no group, and a non-numeric value
        // makes Integer.valueOf throw NumberFormatException.
        this.groupId = TextUtils.isEmpty(tagId) ? null : Integer.valueOf(tagId);
        // The group type lives under the selected-group-id preference; setGroup writes it back
        // under the same key.
        this.groupType = prefs.getSelectedGroupId();

        this.accessSchedule = prefs.isAccessSchedule();
        this.showFavoritesOnly = prefs.isShowFavoritesOnly();
    }

    public ServerListViewState setViewType(@NonNull ViewModeItem.ViewMode viewType) {
        if (this.viewType != viewType) {
            this.viewType = viewType;
            prefs.setDisplayPattern(viewType.ordinal());
            // java.util.Observable notifies only while the changed flag is set, so setChanged must
            // come before notifyObservers, which then clears the flag.
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListViewState setAccessSchedule(boolean accessSchedule) {
        if (this.accessSchedule != accessSchedule) {
            this.accessSchedule = accessSchedule;
            prefs.setAccessSchedule(accessSchedule);
            setChanged();
            notifyObservers();
        }
        return this;
    }

    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        if (observer != null) {
            // Every registration triggers update(this, null) at once, even for an observer that
            // was already registered.
            observer.update(this, null);
        }
    }

    public ServerListViewState setCompactMode(boolean compact) {
        if (this.compactMode != compact) {
            this.compactMode = compact;
            prefs.setCompactDisplayMode(compact);
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public ViewModeItem.ViewMode getViewType() {
        return viewType;
    }

    public ServerListViewState setGroup(@Nullable Integer groupId, int groupType) {
        // Changes when either the type or the id differs. Example: going from (null, 2) to (null,
        // 3) notifies, while (5, 2) to (5, 2) does nothing.
        if (this.groupType != groupType || !ObjectsExt.nullSafeEquals(this.groupId, groupId)) {
            this.groupType = groupType;
            this.groupId = groupId;
            prefs.setSelectedGroupId(groupType);
            // A null id is stored as null, which the constructor reads back as no group.
            prefs.setSelectedGroupTagId(groupId == null ? null : Integer.toString(groupId));
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public boolean isAccessSchedule() {
        return accessSchedule;
    }

    public boolean isCompactMode() {
        return compactMode;
    }

    public boolean isSearching() {
        return searching;
    }

    public boolean isShowDeviceName() {
        return showDeviceName;
    }

    public boolean isShowDomain() {
        return showDomain;
    }

    public boolean isShowEmptyGroup() {
        return showEmptyGroup;
    }

    public boolean isShowFavoritesOnly() {
        return showFavoritesOnly;
    }

    public boolean isShowLogonUser() {
        return showLogonUser;
    }

    public boolean isShowNotes() {
        return showNotes;
    }

    public boolean isShowOffLineDevice() {
        return showOffLineDevice;
    }

    public ServerListViewState setSearch(boolean searching, String key) {
        // Search state is not persisted. Changing the key while already searching still notifies.
        if (this.searching != searching || !ObjectsExt.nullSafeEquals(this.searchKey, key)) {
            this.searching = searching;
            this.searchKey = key;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListViewState setShowDeviceName(boolean showDeviceName) {
        if (this.showDeviceName != showDeviceName) {
            this.showDeviceName = showDeviceName;
            prefs.setShowDeviceNameMode(showDeviceName);
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListViewState setShowDomain(boolean showDomain) {
        if (this.showDomain != showDomain) {
            this.showDomain = showDomain;
            prefs.setShowDomain(showDomain);
            setChanged();
            notifyObservers();
        }
        return this;
    }

    /**
     * This setter notifies observers but does not persist the value.
     */
    public ServerListViewState setShowEmptyGroup(boolean showEmptyGroup) {
        if (this.showEmptyGroup != showEmptyGroup) {
            this.showEmptyGroup = showEmptyGroup;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListViewState setShowFavoritesOnly(boolean showFavoritesOnly) {
        if (this.showFavoritesOnly != showFavoritesOnly) {
            this.showFavoritesOnly = showFavoritesOnly;
            prefs.setShowFavoritesOnly(showFavoritesOnly);
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListViewState setShowLogonUser(boolean showLogonUser) {
        if (this.showLogonUser != showLogonUser) {
            this.showLogonUser = showLogonUser;
            prefs.setShowLogonUserMode(showLogonUser);
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListViewState setShowNotes(boolean showNotes) {
        if (this.showNotes != showNotes) {
            this.showNotes = showNotes;
            prefs.setShowLogonNotes(showNotes);
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListViewState setShowOffLineDevice(boolean showOffLineDevice) {
        if (this.showOffLineDevice != showOffLineDevice) {
            this.showOffLineDevice = showOffLineDevice;
            prefs.setDisplayWithOfflineMode(showOffLineDevice);
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public String getSavedSearchKey() {
        // The value comes from the preferences' account name, not from the in-memory searchKey.
        return prefs.getAccountName();
    }
}
