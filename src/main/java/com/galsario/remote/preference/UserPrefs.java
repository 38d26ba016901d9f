/*
 * Stores one account's settings in its own SharedPreferences file and gives each setting a typed
 * getter and setter. The file name is a hex digest of the account id plus the package name, so
 * each account id always maps to the same file. Every setter makes one edit and calls apply(), so
 * the new value is visible in memory at once and written to disk in the background. Every getter
 * supplies a default that is returned while the key is absent. Keys are either string constants in
 * this class or string resources looked up on each call. The file-list sort and hidden-file
 * settings and a stored message version serve the FileListPreferences and VersionInfo interfaces.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.galsario.file.preference.FileListPreferences;
import com.galsario.file.utils.FileComparator;
import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.R;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.security.HashUtils;
import com.galsario.remote.service.VersionInfo;

import app.serverlist.ViewModeItem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserPrefs implements FileListPreferences, VersionInfo {
    private final Logger     log = LoggerFactory.getLogger("ST-Prefs");
    private final Resources  resources;
    private final SharedPreferences prefs;
    private final String     prefsName;
    private final String     accountName;
    /**
     * Holds the account's serverAddress, which getAccountKey returns, while accountName holds
     * accountId.
     */
    private final String     accountToken;
    private final boolean   accountFlag;

    private static final String showLogonNotesKey = "SERVERS_DISPLAY_SHOW_LOGON_NOTES";
    private static final String showDomainKey = "SERVERS_DISPLAY_SHOW_DOMAIN";
    private static final String lastStayTabKey = "USER_LAST_STAY_TAB";
    private static final String lastStayFileTabTypeKey = "USER_LAST_STAY_FILE_TAB_TYPE";
    private static final String showFavoritesOnlyKey = "SERVERS_DISPLAY_SHOW_FAVORITES_ONLY";
    /**
     * These four are stored values for lastStayTabKey rather than keys; stayTabRemote is the
     * default read back by getLastStayTab and the value written by resetToDefaults.
     */
    public static final String stayTabRemote = "LAST_STAY_TAB_REMOTE";
    public static final String stayTabSos = "LAST_STAY_TAB_SOS";
    public static final String stayTabService = "LAST_STAY_TAB_SERVICE";
    public static final String stayTabRecent = "LAST_STAY_TAB_RECENT";
    private static final String collapseGroupsKey = "COLLAPSE_GROUPS_TAG_ID";
    private static final String lastAccessScheduleKey = "LAST_ACCESS_SCHEDULE";
    private static final String neverRemindSmcKey = "NEVER_REMIND_SMC_NOTIFICATION_SET";
    private static final String neverShowShortcutTipKey = "NEVER_SHOW_SHORTCUT_TIP";
    private static final String showArBetaBannerKey = "SHOW_AR_BETA_BANNER";
    private static final String sosLaunchTimesKey = "SOS_LAUNCH_TIMES";
    private static final String messageVersionKey = "MESSAGE_VERSION";
    private static final String pcpStayLoginKey = "PCP_STAY_LOGIN";
    private static final String notShowAapFreemiumBannerKey = "SP_KEY_NOT_SHOW_AAP_FREEMIUM_BANNER";
    private static final String aapFreemiumSessionCountKey = "SP_KEY_AAP_FREEMIUM_SESSION_CNT";
    private static final String clipboardSyncKey = "CLIPBOARD_SYNC";
    private static final String autoRecordingLastKey = "SP_KEY_AUTO_RECORDING_LAST";
    private static final String autoRecordingSosLastKey = "SP_KEY_AUTO_RECORDING_SOS_LAST";
    private static final String searchFilterGroupKey = "SP_KEY_SEARCH_COMPUTER_FILTER_GROUP";
    private static final String searchFilterNameKey = "SP_KEY_SEARCH_COMPUTER_FILTER_NAME";
    private static final String searchFilterDeviceKey = "SP_KEY_SEARCH_COMPUTER_FILTER_DEVICE";
    private static final String searchFilterNotesKey = "SP_KEY_SEARCH_COMPUTER_FILTER_NOTES";
    private static final String searchFilterUserKey = "SP_KEY_SEARCH_COMPUTER_FILTER_USER";
    private static final String searchFilterIpKey = "SP_KEY_SEARCH_COMPUTER_FILTER_IP";
    private static final String searchFilterDomainKey = "SP_KEY_SEARCH_COMPUTER_FILTER_DOMAIN";
    private static final String tempIdKey = "SP_KEY_TEMP_ID";
    private static final String fingerprintOobeKey = "SP_KEY_FINGERPRINT_OOBE";

    public static final String defaultName = "Acme";

    private static final String autoConnectUuidKey = "SP_KEY_AUTO_CONNECT_UUID";
    private static final String sortTypeKey = "SERVERS_SORT_TYPE";
    private static final String sortOrderKey = "SERVERS_SORT_ORDER";
    /**
     * These two are stored values rather than keys: the defaults for the server-list sort type and
     * sort order, also written by resetToDefaults.
     */
    private static final String sortByComputerName = "SORT_BY_COMPUTER_NAME";
    private static final String sortAscending = "SORT_IN_Ascending_ORDER";
    private static final String displayPatternKey = "SERVERS_DISPLAY_PATTERN";
    private static final String displayWithGroupPatternKey = "SERVERS_DISPLAY_WITH_GROUP_PATTERN";
    private static final String compactDisplayModeKey = "SERVERS_COMPACT_DISPLAY_MODE";
    private static final String selectedGroupTagIdKey = "CURRENT_SELECTED_GROUP_TAG_ID";
    private static final String selectedGroupIdKey = "CURRENT_SELECTED_GROUP_ID";
    private static final String doPreGroupFilterKey = "DO_PRE_GROUP_FILTER";
    private static final String displayWithOfflineModeKey = "SERVERS_DISPLAY_WITH_OFFLINE_MODE";
    private static final String showDeviceNameModeKey = "SERVERS_DISPLAY_SHOW_DEVICE_NAME_MODE";
    private static final String showLogonUserModeKey = "SERVERS_DISPLAY_SHOW_LOGON_USER_MODE";

    public UserPrefs(@NonNull Context ctx, @NonNull AccountItem accountItem) {
        if (ctx == null) {
            throw new IllegalArgumentException("UserPrefs Context should not be null");
        }
        if (accountItem== null) {
            throw new IllegalArgumentException("UserPrefs AccountItem should not be null");
        }

        String accountKey = accountItem.accountId;
        String prefsName = "";
        try {
            // Concatenating the package name with the account id keeps file names distinct per
            // account, and appending "_preferences" to the hex digest gives the final file name.
            String idString = accountKey + ctx.getPackageName();
            prefsName = HashUtils.digestDefaultHex(idString.getBytes()) + "_preferences";
        } catch (Exception e) {
            log.warn("Exception:\n",e);
        }
        resources = ctx.getResources();
        // MODE_PRIVATE limits the file to this app; the resources handle is kept so resource-based
        // keys can be resolved on every later call.
        prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.prefsName = prefsName;
        this.accountName = accountKey;
        this.accountToken = accountItem.serverAddress;
        this.accountFlag = accountItem.enterprise;
    }

    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    public String getPrefsName() {
        return prefsName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountKey() {
        return accountToken;
    }

    public boolean isAccountFlag() {
        return accountFlag;
    }

    public void setAutoConnectEnabled(boolean isEnabled) {
        // The key is a string resource, so a setting stored before a change to that resource
        // string is no longer found and the caller's default is returned instead.
        prefs.edit()
                .putBoolean(resources.getString(R.string.autoConnectEnabled), isEnabled)
                .apply();
    }

    public boolean isAutoConnectEnabled(boolean isDefaultEnabled) {
        return prefs.getBoolean(resources.getString(R.string.autoConnectEnabled), isDefaultEnabled);
    }

    public int getTempId() {
        return prefs.getInt(tempIdKey, 0);
    }

    public void setFingerprintOobe(boolean status) {
        prefs.edit()
                .putBoolean(fingerprintOobeKey, status)
                .apply();
    }

    public boolean isFingerprintOobe() {
        return prefs.getBoolean(fingerprintOobeKey, false);
    }

    // begin of lastStayFileTabType
    public int getLastStayFileTabType(int defaultType) {
        // The caller supplies the default, so an account that never stored a tab type gets
        // whatever the caller passes.
        return prefs.getInt(lastStayFileTabTypeKey, defaultType);
    }
    public void setLastStayFileTabType(int fileTabType) {
        prefs.edit()
                .putInt(lastStayFileTabTypeKey, fileTabType)
                .apply();
    }
    // end of lastStayFileTabType

    // begin of compactDisplayMode
    public void setCompactDisplayMode(boolean isCompactDisplayMode) {
        prefs.edit()
                .putBoolean(compactDisplayModeKey, isCompactDisplayMode)
                .apply();
    }

    public boolean isCompactDisplayMode() {
        return prefs.getBoolean(compactDisplayModeKey, false);
    }
    // end of compactDisplayMode

    public String getLastStayTab() {
        FeatureViewModel.getInstance().getFeatureSet().isFeatureEnabled("business_team");
        // Returns stayTabRemote until setLastStayTab has stored a value.
        return prefs.getString(lastStayTabKey, stayTabRemote);
    }

    public void setLastStayTab(String lastStayTab) {
        prefs.edit()
                .putString(lastStayTabKey, lastStayTab)
                .apply();
    }

    // begin of ShowDeviceNameMode
    public void setShowDeviceNameMode(boolean isShowDeviceNameMode) {
        prefs.edit()
                .putBoolean(showDeviceNameModeKey, isShowDeviceNameMode)
                .apply();
    }

    public boolean isShowDeviceNameMode() {
        return prefs.getBoolean(showDeviceNameModeKey, false);
    }
    // end of ShowDeviceNameMode

    // begin of show computer's domain
    public void setShowDomain(boolean isShowDomain) {
        prefs.edit()
                .putBoolean(showDomainKey, isShowDomain)
                .apply();
    }

    public boolean isShowDomain() {
        return prefs.getBoolean(showDomainKey, false);
    }
    // end of show computer's domain

    // begin of show favorites only
    public void setShowFavoritesOnly(boolean isShowFavoritesOnly) {
        prefs.edit()
                .putBoolean(showFavoritesOnlyKey, isShowFavoritesOnly)
                .apply();
    }

    public boolean isShowFavoritesOnly() {
        return prefs.getBoolean(showFavoritesOnlyKey, false);
    }
    // end of show favorites only

    // begin of SortType
    public int getSortTypeIndex() {
        // The validated name is parsed as a number, so every entry of sortTypeNames must be an
        // integer string for this to return.
        return Integer.parseInt(getSortTypeName());
    }

    public String getSortTypeName() {
        String[] sortTypeNameList = resources.getStringArray(R.array.sortTypeNames);
        String defaultSortTypeName = sortTypeNameList[0];
        // This reads a resource-named key, not sortTypeKey, so it is independent of
        // getServersSortType. sortTypeNames must have at least one entry for the default at index
        // 0.
        String sortTypeName = prefs.getString(resources.getString(R.string.sortTypeName),defaultSortTypeName);
        // Any stored name that is not one of the array entries falls back to the first entry. For
        // example, with entries "0","1","2", a stored "5" returns "0".
        if (Arrays.asList(sortTypeNameList).contains(sortTypeName)) {
            return sortTypeName;
        } else {
            return defaultSortTypeName;
        }
    }
    // end of SortType

    // begin of ShowLogonUser
    public void setShowLogonUserMode(boolean isShowLogonUserMode) {
        prefs.edit()
                .putBoolean(showLogonUserModeKey, isShowLogonUserMode)
                .apply();
    }

    public boolean isShowLogonUserMode() {
        return prefs.getBoolean(showLogonUserModeKey, false);
    }
    // end of ShowLogonUser

    // begin of show logon user note
    public void setShowLogonNotes(boolean isShowNotes) {
        prefs.edit()
                .putBoolean(showLogonNotesKey, isShowNotes)
                .apply();
    }

    public boolean isShowLogonNotes() {
        return prefs.getBoolean(showLogonNotesKey, false);
    }
    // end of show logon user note

    public void incrementAapFreemiumSessionCount () {
        // Read-modify-write: an absent count reads as 0, so the first call stores 1 and a stored 3
        // becomes 4. At Integer.MAX_VALUE the addition wraps to Integer.MIN_VALUE.
        int count = getAapFreemiumSessionCount();

        prefs.edit()
                .putInt(aapFreemiumSessionCountKey, count + 1)
                .apply();
    }

    // begin of OfflineMode
    public void setDisplayWithOfflineMode(boolean isOfflineMode) {
        prefs.edit()
                .putBoolean(displayWithOfflineModeKey, isOfflineMode)
                .apply();
    }

    public boolean isDisplayWithOfflineMode() {
        // Unlike most display flags here, this one defaults to true.
        return prefs.getBoolean(displayWithOfflineModeKey, true);
    }
    // end of OfflineMode

    // begin of Access Schedule
    public void setAccessSchedule(boolean isAccessSchedule) {
        prefs.edit()
                .putBoolean(lastAccessScheduleKey, isAccessSchedule)
                .apply();
    }

    public boolean isAccessSchedule() {
        return prefs.getBoolean(lastAccessScheduleKey, false);
    }
    // end of Access Schedule

    public void setAutoRecording(boolean isSosRecording, boolean isAutoRecording) {
        // Normal and SOS recording keep separate flags, chosen by isSosRecording, and
        // isAutoRecording reads the same pair.
        String key = isSosRecording ? autoRecordingSosLastKey: autoRecordingLastKey;
        prefs.edit()
                .putBoolean(key, isAutoRecording)
                .apply();
    }

    public boolean isAutoRecording(boolean isSosRecording) {
        String key = isSosRecording ? autoRecordingSosLastKey: autoRecordingLastKey;
        return prefs.getBoolean(key, false);
    }

    // begin of searchComputerFilterType
    public void setSearchFilterGroup(boolean isSearchFilter) {
        prefs.edit()
                .putBoolean(searchFilterGroupKey, isSearchFilter)
                .apply();
    }

    public boolean isSearchFilterGroup() {
        return prefs.getBoolean(searchFilterGroupKey, false);
    }

    public void setSearchFilterName(boolean isSearchFilter) {
        prefs.edit()
                .putBoolean(searchFilterNameKey, isSearchFilter)
                .apply();
    }

    public boolean isSearchFilterName() {
        return prefs.getBoolean(searchFilterNameKey, false);
    }

    public void setSearchFilterDevice(boolean isSearchFilter) {
        prefs.edit()
                .putBoolean(searchFilterDeviceKey, isSearchFilter)
                .apply();
    }

    public boolean isSearchFilterDevice() {
        return prefs.getBoolean(searchFilterDeviceKey, false);
    }

    public void setSearchFilterNotes(boolean isSearchFilter) {
        prefs.edit()
                .putBoolean(searchFilterNotesKey, isSearchFilter)
                .apply();
    }

    public boolean isSearchFilterNotes() {
        return prefs.getBoolean(searchFilterNotesKey, false);
    }

    public void setSearchFilterUser(boolean isSearchFilter) {
        prefs.edit()
                .putBoolean(searchFilterUserKey, isSearchFilter)
                .apply();
    }

    public boolean isSearchFilterUser() {
        return prefs.getBoolean(searchFilterUserKey, false);
    }

    public void setSearchFilterIp(boolean isSearchFilter) {
        prefs.edit()
                .putBoolean(searchFilterIpKey, isSearchFilter)
                .apply();
    }

    public boolean isSearchFilterIp() {
        return prefs.getBoolean(searchFilterIpKey, false);
    }

    public void setSearchFilterDomain(boolean isSearchFilter) {
        prefs.edit()
                .putBoolean(searchFilterDomainKey, isSearchFilter)
                .apply();
    }

    public boolean isSearchFilterDomain() {
        // While the domain filter has never been set it follows the user filter. For example, with
        // only the user filter stored as true, this returns true; once the domain filter is
        // stored, its own value wins.
        return prefs.getBoolean(searchFilterDomainKey, isSearchFilterUser());
    }
    // end of searchComputerFilterType

    public boolean isRecordingAllowed(boolean isSosRecording) {
        // The SOS and normal cases each check only their own disabled flag, so both are allowed
        // unless that flag has been stored as true.
        return isSosRecording? !isSosRecordingDisabled(): !isRecordingDisabled();
    }

    public void setTempId(int tempId) {
        prefs.edit()
                .putInt(tempIdKey, tempId)
                .apply();
    }
    // begin of SortType2
    public String getServersSortType() {
        // The server-list sort type is a string under sortTypeKey. It is distinct from the int
        // overload setSortType(int), which writes the file-list key "FILE_SORT_TYPE".
        return prefs.getString(sortTypeKey, sortByComputerName);
    }

    public void setSortType(String sortType) {
        prefs.edit()
                .putString(sortTypeKey, sortType)
                .apply();
    }
    // end of SortType2

    public String getServersSortOrder() {
        // Like the sort type, the server-list sort order is a string, separate from the int
        // file-list overload of setSortOrder.
        return prefs.getString(sortOrderKey, sortAscending);
    }

    public void setSortOrder(String sortOrder) {
        prefs.edit()
                .putString(sortOrderKey, sortOrder)
                .apply();
    }

    /**
     * Removes every key in this account's file, so each getter afterwards returns its default.
     */
    public void clearAll() {
        prefs.edit()
                .clear()
                .apply();
    }

    /**
     * Rewrites only the listed settings, each with its own apply(). Search filters, show-domain
     * and similar toggles, the screen-lock and notification settings and the freemium counters are
     * left unchanged.
     */
    public void resetToDefaults() {
        FeatureViewModel.getInstance().getFeatureSet().isFeatureEnabled("business_team");
        setLastStayTab(UserPrefs.stayTabRemote);

        setDisplayWithOfflineMode(true);
        setSelectedGroupId(0);
        // Putting a null string removes the key in SharedPreferences, so getSelectedGroupTagId
        // returns its null default afterwards.
        setSelectedGroupTagId(null);
        setCompactDisplayMode(false);
        setDisplayPattern(ViewModeItem.ViewMode.VP_COMPUTER.ordinal());
        setSortOrder(sortAscending);
        setSortType(sortByComputerName);
        setDoPreGroupFilter(false);

        // A null folder removes the key, so getRecordingFolder then returns defaultName for both
        // normal and SOS recording.
        setRecordingFolder(false, null);
        setRecordingFolder(true, null);

        setRecordingSize(false, 0);
        setRecordingSize(true, 0);

        setRecordingEnabled(false, false);
        setRecordingEnabled(true, false);

        setAutoRecording(true, false);
        setAutoRecording(false, false);

        setAutoConnectUuid(null);

        // Writes true explicitly, which matches the default isPcpStayLogin returns while the key
        // is absent.
        setPcpStayLogin(true);
    }

    public void setAutoConnectUuid(String uuid) {
        prefs.edit()
                .putString(autoConnectUuidKey, uuid)
                .apply();
    }

    public String getAutoConnectUuid() {
        return prefs.getString(autoConnectUuidKey, null);
    }

    // begin of DisplayPattern
    public void setDisplayPattern(int displayPattern) {
        prefs.edit()
                .putInt(displayPatternKey, displayPattern)
                .apply();
    }

    public int getDisplayPattern() {
        try {
            // If a value of another type is stored under this key, getInt throws
            // ClassCastException and the catch returns the VP_COMPUTER ordinal instead.
            return prefs.getInt(displayPatternKey, ViewModeItem.ViewMode.VP_COMPUTER.ordinal());
        } catch (Exception e) {
            return ViewModeItem.ViewMode.VP_COMPUTER.ordinal();
        }
    }
    // end of DisplayPattern

    // begin of group selector
    public void setSelectedGroupTagId(String groupTagId) {
        prefs.edit()
                .putString(selectedGroupTagIdKey, groupTagId)
                .apply();
    }

    public String getSelectedGroupTagId() {
        return prefs.getString(selectedGroupTagIdKey, null);
    }

    public void setSelectedGroupId(int groupId) {
        prefs.edit()
                .putInt(selectedGroupIdKey, groupId)
                .apply();
    }

    public int getSelectedGroupId() {
        int groupId = 0;
        try {
            // A type mismatch is swallowed here, so the result falls back to 0, the same value
            // resetToDefaults writes.
            groupId = prefs.getInt(selectedGroupIdKey, groupId);
        } catch (Exception ignored) {
        }
        return groupId;
    }

    public void setDoPreGroupFilter(boolean doPreGroupFilter) {
        prefs.edit()
                .putBoolean(doPreGroupFilterKey, doPreGroupFilter)
                .apply();
    }

    public boolean isDoPreGroupFilter() {
        return prefs.getBoolean(doPreGroupFilterKey, false);
    }
    // end of group selector

    public boolean isCheckUpdatesEnabled() {
        // This getter reads a key named by the resource AppResources.Id.key_hevc and returns false
        // when it is absent.
        return prefs.getBoolean(resources.getString(AppResources.Id.key_hevc), false);
    }

    public boolean isEnabledR() {
        return prefs.getBoolean(resources.getString(AppResources.Id.key_enable_r), false);
    }

    public boolean isScreenLockEnabled() {
        return prefs.getBoolean(resources.getString(R.string.screenLockEnabled), false);
    }

    public void setScreenLockEnabled(boolean isEnabled) {
        prefs.edit()
                .putBoolean(resources.getString(R.string.screenLockEnabled), isEnabled)
                .apply();
    }

    public boolean isKeepAwakeEnabled() {
        return prefs.getBoolean(resources.getString(R.string.keepAwakeEnabled), false);
    }

    public void setNotificationEnabled(boolean isEnabled) {
        prefs.edit()
                .putBoolean(resources.getString(R.string.notification), isEnabled)
                .apply();
    }

    public boolean isNotificationEnabled(boolean isDefaultEnabled) {
        return prefs.getBoolean(resources.getString(R.string.notification), isDefaultEnabled);
    }

    public void setSecureModeEnabled(boolean isEnabled) {
        prefs.edit()
                .putBoolean(resources.getString(R.string.secureMode), isEnabled)
                .apply();
    }

    public boolean isSecureModeEnabled(boolean isDefaultEnabled) {
        return prefs.getBoolean(resources.getString(R.string.secureMode), isDefaultEnabled);
    }

    public void setLegacyModeEnabled(boolean isEnabled) {
        prefs.edit()
                .putBoolean(resources.getString(R.string.legacyMode), isEnabled)
                .apply();
    }

    public boolean isLegacyModeEnabled() {
        return prefs.getBoolean(resources.getString(R.string.legacyMode), false);
    }

    public boolean isRecordingDisabled() {
        // The two recording-disabled flags have no setter in this class and are read by
        // isRecordingAllowed.
        return prefs.getBoolean(resources.getString(R.string.recordingDisabled), false);
    }

    public boolean isSosRecordingDisabled() {
        return prefs.getBoolean(resources.getString(R.string.recordingDisabledSos), false);
    }

    public void setLaunchOnStartupEnabled(boolean isEnabled) {
        prefs.edit()
                .putBoolean(resources.getString(R.string.launchOnStartup), isEnabled)
                .apply();
    }

    public boolean isLaunchOnStartupEnabled(boolean isDefaultEnabled) {
        return prefs.getBoolean(resources.getString(R.string.launchOnStartup), isDefaultEnabled);
    }

    public void setNeverShowShortcutTip(Boolean enabled) {
        prefs.edit()
                .putBoolean(neverShowShortcutTipKey, enabled)
                .apply();
    }

    public boolean isNeverShowShortcutTip() {
        return prefs.getBoolean(neverShowShortcutTipKey, false);
    }

    public void setPcpStayLogin(Boolean stayLogin) {
        // A null argument writes nothing and leaves any stored value in place.
        if (stayLogin != null) {
            prefs.edit()
                    .putBoolean(pcpStayLoginKey, stayLogin)
                    .apply();
        }
    }

    public boolean isPcpStayLogin() {
        return prefs.getBoolean(pcpStayLoginKey, true);
    }

    public String getSessionTimeout() {
        // The timeout is stored as a string and defaults to "30"; callers that need a number must
        // parse it.
        return prefs.getString(resources.getString(R.string.sessionTimeout), String.valueOf(30));
    }

    public void setNeverRemindSmcNotificationIds(Set<String> notificationIds) {
        prefs.edit()
                .putStringSet(neverRemindSmcKey, notificationIds)
                .apply();
    }

    public Set<String> getNeverRemindSmcNotificationIds() {
        // A fresh empty set is the default on each call. A set returned from SharedPreferences
        // must not be modified, so build a new set and pass it to
        // setNeverRemindSmcNotificationIds.
        return prefs.getStringSet(neverRemindSmcKey, new HashSet<>());
    }

    public boolean isArBetaBannerShown() {
        return prefs.getBoolean(showArBetaBannerKey, true);
    }

    public void setArBetaBannerShown(boolean status) {
        prefs.edit()
                .putBoolean(showArBetaBannerKey, status)
                .apply();
    }

    // begin of FileManagerPreferences
    @Override
    public void setShowHiddenFiles(boolean value) {
        prefs.edit()
                .putBoolean("FILE_SHOW_HIDDEN_FILES", value)
                .apply();
    }

    @Override
    public boolean isShowHiddenFiles() {
        return prefs.getBoolean("FILE_SHOW_HIDDEN_FILES", false);
    }

    @Override
    public void setSortType(int sortType) {
        prefs.edit()
                .putInt("FILE_SORT_TYPE", sortType)
                .apply();
    }

    @Override
    public FileComparator.FileSortType getSortType() {
        // The stored int is mapped to an enum by fromIndex, and DEFAULT_SORT_TYPE is used while
        // the key is absent.
        return FileComparator.FileSortType.fromIndex(prefs.getInt("FILE_SORT_TYPE", FileListPreferences.DEFAULT_SORT_TYPE));
    }

    @Override
    public void setSortOrder(int sortOrder) {
        prefs.edit()
                .putInt("FILE_SORT_ORDER", sortOrder)
                .apply();
    }

    @Override
    public FileComparator.FileSortOrder getSortOrder() {
        return FileComparator.FileSortOrder.fromIndex(prefs.getInt("FILE_SORT_ORDER", FileListPreferences.DEFAULT_SORT_ORDER));
    }
    // end of FileManagerPreferences

    public int getSosLaunchTimes() {
        return prefs.getInt(sosLaunchTimesKey, 0);
    }

    public void setSosLaunchTimes(int sosLaunchTimes) {
        prefs.edit()
                .putInt(sosLaunchTimesKey, sosLaunchTimes)
                .apply();
    }

    @Override
    public void setVersion(String version) {
        prefs.edit()
                .putString(messageVersionKey, version)
                .apply();
    }

    @Override
    public String getVersion() {
        // Returns the empty string while no version has been stored.
        return prefs.getString(messageVersionKey, "");
    }

    // begin of AAP free mium
    public int getAapFreemiumSessionCount() {
        return prefs.getInt(aapFreemiumSessionCountKey, 0);
    }

    public void resetAapFreemiumSessionCount() {
        prefs.edit()
                .putInt(aapFreemiumSessionCountKey, 0)
                .apply();
    }

    public boolean isAapFreemiumBannerShown() {
        // The stored flag means hidden, so this inverts it: absent or false reads as shown, and
        // setAapFreemiumBannerHidden(true) makes this return false.
        return !prefs.getBoolean(notShowAapFreemiumBannerKey, false);
    }

    public void setAapFreemiumBannerHidden(boolean status) {
        prefs.edit()
                .putBoolean(notShowAapFreemiumBannerKey, status)
                .apply();
    }
    // end of AAP free mium

    public int getClipboardSync(int defaultStatus) {
        return prefs.getInt(clipboardSyncKey, defaultStatus);
    }

    public void setClipboardSync(int status) {
        prefs.edit()
                .putInt(clipboardSyncKey, status)
                .apply();
    }

    // begin of collapseGroups
    public Set<String> getCollapsedGroupIds() {
        // Only the removal happens; entries under the old key are not carried into the collapsed
        // set.
        if (prefs.contains("EXPANDED_GROUPS_TAG_ID")) {
            // drop the obsolete expanded-groups key
            prefs.edit()
                    .remove("EXPANDED_GROUPS_TAG_ID")
                    .apply();
        }
        // As with other string sets here, treat the returned set as read-only and store changes
        // through setCollapsedGroupIds.
        return prefs.getStringSet(collapseGroupsKey, new HashSet<String>());
    }

    public void setCollapsedGroupIds(Set<String> groupIds) {
        prefs.edit()
                .putStringSet(collapseGroupsKey, groupIds)
                .apply();
    }
    // end of collapseGroups

    // begin of recording
    public void setRecordingFolder(boolean isSosRecording, String folder) {
        // Normal and SOS recording each use their own resource-named key, chosen by
        // isSosRecording, and the getters below pick the same pair.
        String key = resources.getString(isSosRecording? R.string.recordingFolderSos: R.string.recordingFolder);
        prefs.edit()
                .putString(key, folder)
                .apply();
    }

    public String getRecordingFolder(boolean isSosRecording) {
        String key = resources.getString(isSosRecording? R.string.recordingFolderSos: R.string.recordingFolder);
        // Returns defaultName while the key is absent, including after a null folder removed it.
        return prefs.getString(key, defaultName);
    }

    public void setRecordingEnabled(boolean isSosRecording, boolean enabled) {
        String key = resources.getString(isSosRecording? R.string.recordingEnabledSos: R.string.recordingEnabled);
        prefs.edit()
                .putBoolean(key, enabled)
                .apply();
    }

    public boolean isRecordingEnabled(boolean isSosRecording) {
        String key = resources.getString(isSosRecording? R.string.recordingEnabledSos: R.string.recordingEnabled);
        return prefs.getBoolean(key, false);
    }

    public void setRecordingSize(boolean isSosRecording, int size) {
        String key = resources.getString(isSosRecording? R.string.recordingSizeSos: R.string.recordingSize);
        prefs.edit()
                .putInt(key, size)
                .apply();
    }

    public int getRecordingSize(boolean isSosRecording) {
        String key = resources.getString(isSosRecording? R.string.recordingSizeSos: R.string.recordingSize);
        return prefs.getInt(key, 0);
    }
    // end of recording

    public Boolean getOptionalFlag(Boolean flag) {
        String flagKey = resources.getString(R.string.optionalFlag);
        // Tri-state: a stored value wins even when it is false, and while the key is absent the
        // caller's flag, possibly null, is returned unchanged.
        return prefs.contains(flagKey) ? Boolean.valueOf(prefs.getBoolean(flagKey, false)) : flag;
    }
}
