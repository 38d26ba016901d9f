/*
 * Holds the server list's filter and display state: selected group id and kind, search on or off
 * with its key, and show flags for device name, domain, empty groups, favourites, logon user,
 * notes and offline devices. Each setter compares against the current value, returns early when
 * nothing changes, and otherwise updates and notifies every observer once. Observers are also
 * called once on registration, so they can apply state immediately. Setting several flags in a row
 * gives one notification per changed flag, so observers see each intermediate combination.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.utils.ObjectsExt;

import java.util.Observable;
import java.util.Observer;

public class ServerFilterState extends Observable {
    /**
     * Fixed at construction; no setter here changes it.
     */
    private final String username;
    private boolean enabled = false;
    private Integer groupId;
    private ServerItem.ServerItemKind groupType;
    private String searchKey;
    /**
     * searching and searchKey are changed only together, by setSearching.
     */
    private boolean searching;
    private boolean showDeviceName;
    private boolean showDomain;
    private boolean showEmptyGroup;
    private boolean showFavoritesOnly;
    private boolean showLogonUser;
    private boolean showNotes;
    private boolean showOffLineDevice;

    public ServerFilterState(String username) {
        this.username = username;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public ServerItem.ServerItemKind getGroupType() {
        return groupType;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Id and kind are compared together: a null id equals only a null id, and the kind is compared
     * by identity. Example: switching the kind while keeping the same id still notifies.
     */
    public ServerFilterState setGroup(Integer groupId, ServerItem.ServerItemKind groupItemKind) {
        if (ObjectsExt.nullSafeEquals(this.groupId, groupId) && this.groupType == groupItemKind) {
            return this;
        }

        this.groupId = groupId;
        this.groupType = groupItemKind;

        setChanged();
        notifyObservers();

        return this;
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Reads showDeviceName, the same field setShowCompactDevice writes.
     */
    public boolean isShowCompactDevice() {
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

    public boolean isEnabled() {
        return enabled;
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

    /**
     * Notifies when either the flag or the key differs, so typing a new key while searching is
     * already on still triggers an update.
     */
    public ServerFilterState setSearching(boolean on, String key) {
        if (this.searching == on && ObjectsExt.nullSafeEquals(this.searchKey, key)) {
            return this;
        }

        this.searching = on;
        this.searchKey = key;

        setChanged();
        notifyObservers();
        return this;
    }

    public ServerFilterState setShowCompactDevice(boolean compactDevice) {
        if (this.showDeviceName == compactDevice) {
            return this;
        }

        this.showDeviceName = compactDevice;

        setChanged();
        notifyObservers();
        return this;
    }

    public ServerFilterState setShowDomain(boolean domain) {
        if (this.showDomain == domain) {
            return this;
        }

        this.showDomain = domain;

        setChanged();
        notifyObservers();
        return this;
    }

    public ServerFilterState setShowEmptyGroup(boolean on) {
        if (this.showEmptyGroup == on) {
            return this;
        }

        this.showEmptyGroup = on;

        setChanged();
        notifyObservers();
        return this;
    }

    public ServerFilterState setShowFavoritesOnly(boolean on) {
        if (showFavoritesOnly == on) {
            return this;
        }

        this.showFavoritesOnly = on;

        setChanged();
        notifyObservers();
        return this;
    }

    public ServerFilterState setShowLogonUser(boolean show) {
        if (showLogonUser == show) {
            return this;
        }

        this.showLogonUser = show;

        setChanged();
        notifyObservers();
        return this;
    }

    public ServerFilterState setShowNotes(boolean show) {
        if (showNotes == show) {
            return this;
        }

        this.showNotes = show;

        setChanged();
        notifyObservers();
        return this;
    }

    public ServerFilterState setShowOffLineDevice(boolean show) {
        if (showOffLineDevice == show) {
            return this;
        }

        this.showOffLineDevice = show;

        setChanged();
        notifyObservers();

        return this;
    }

    /**
     * Pushes the current state to the new observer, with a null argument, right after it joins the
     * list.
     */
    @Override
    public synchronized void addObserver(Observer o) {
        super.addObserver(o);

        if (o != null) {
            o.update(this, null);
        }
    }
}
