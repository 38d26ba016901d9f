/*
 * Records which server-list fields a text search looks in, with one boolean per field. The flags
 * start all off, or are loaded from UserPrefs, or are set by copyFrom and the setters.
 * applyConditions then clears flags for fields the current view does not show. The matches methods
 * treat an empty selection as choosing everything: with no flag set every field matches, and once
 * any flag is set only the chosen ones do.
 */
package com.galsario.remote;

import app.serverlist.ViewModeItem;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.serverlist.ServerListViewState;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SearchFilter {

    public boolean computerName = false;
    public boolean ip = false;
    public boolean deviceName = false;
    public boolean notes = false;
    public boolean groupName = false;
    public boolean user = false;
    public boolean domain = false;

    public SearchFilter() {
    }

    /**
     * Loads each of the seven flags from its own preference getter; settings must not be null.
     */
    public SearchFilter(@NonNull UserPrefs settings) {
        groupName = settings.isSearchFilterGroup();
        deviceName = settings.isSearchFilterDevice();
        user = settings.isSearchFilterUser();
        notes = settings.isSearchFilterNotes();
        ip = settings.isSearchFilterIp();
        computerName = settings.isSearchFilterName();
        domain= settings.isSearchFilterDomain();
    }

    /**
     * After clear, hasAnyFilter is false and every matches method returns true.
     */
    public void clear() {
        groupName = false;
        deviceName = false;
        user = false;
        notes = false;
        ip = false;
        computerName = false;
        domain = false;
    }

    /**
     * Copies all seven flags; vs must not be null.
     */
    public void copyFrom(SearchFilter vs) {
        ip = vs.ip;
        deviceName = vs.deviceName;
        computerName = vs.computerName;
        notes = vs.notes;
        groupName = vs.groupName;
        user = vs.user;
        domain = vs.domain;
    }

    /**
     * With only ip set, this returns false and matchesIp returns true. With no flag set, both
     * return true. The other matches methods follow the same rule.
     */
    public boolean matchesComputerName() {
        return computerName || !hasAnyFilter();
    }

    public boolean matchesDeviceName() {
        return deviceName || !hasAnyFilter();
    }

    public boolean matchesDomain() {
        return domain || !hasAnyFilter();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Compares all seven flags. Null or any object that is not a SearchFilter is unequal.
        if ((o instanceof SearchFilter)) {
            final SearchFilter vs = (SearchFilter) o;

            return this.computerName == vs.computerName &&
                    this.deviceName == vs.deviceName &&
                    this.user == vs.user &&
                    this.notes == vs.notes &&
                    this.ip == vs.ip &&
                    this.groupName == vs.groupName &&
                    this.domain == vs.domain;
        }
        return false;
    }

    public boolean matchesGroupName() {
        return groupName || !hasAnyFilter();
    }

    public boolean matchesIp() {
        return ip || !hasAnyFilter();
    }

    public boolean matchesNotes() {
        return notes || !hasAnyFilter();
    }

    public boolean matchesUser() {
        return user || !hasAnyFilter();
    }

    /**
     * True as soon as any one of the seven flags is set; the matches methods rely on this.
     */
    public boolean hasAnyFilter() {
        return ip || computerName || groupName || notes || deviceName || user || domain;
    }

    /**
     * Can only turn flags off, and ip and computerName are never changed. Group name survives only
     * in the group view mode or when the group type is 3. If this clears every flag that was set,
     * hasAnyFilter becomes false and every matches method returns true, so the search widens to
     * all fields.
     */
    public void applyConditions(ServerListViewState mViewState) {
        deviceName = deviceName && mViewState.isShowDeviceName();
        groupName = groupName && (mViewState.getViewType() == ViewModeItem.ViewMode.VP_GROUP || mViewState.getGroupType() == 3);
        user = user && mViewState.isShowLogonUser();
        notes = notes && mViewState.isShowNotes();
        domain = domain && mViewState.isShowDomain();
    }

    public void setComputerName(boolean contain_computer_name) {
        computerName = contain_computer_name;
    }

    public void setDeviceName(boolean contain_device_name) {
        deviceName = contain_device_name;
    }

    public void setDomain(boolean contain_domain) {
        domain = contain_domain;
    }

    public void setGroupName(boolean contain_group_name) {
        groupName = contain_group_name;
    }

    public void setIp(boolean contain_ip) {
        ip = contain_ip;
    }

    public void setNotes(boolean contain_notes) {
        notes = contain_notes;
    }

    public void setUser(boolean contain_user) {
        user = contain_user;
    }
}
