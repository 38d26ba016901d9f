/*
 * Remote connection screen. After the session check, it refreshes RemoteServiceManager's state and
 * shows or hides four entries by device type and Android version. The device switch is seeded from
 * the app preferences, and the notification switch is hidden in onCreate. onResume updates the
 * notification switch from the system's notification setting, but only while that switch is
 * visible. onStart sets the action-bar title.
 */
package com.galsario.remote.preference;

import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ResourceIds;
import com.galsario.remote.AccountItem;
import com.galsario.remote.service.RemoteServiceManager;
import com.galsario.remote.utils.DeviceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentRemoteConnection extends PreferenceFragmentCompat {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    public static final String FRAGMENT_TAG = "FragmentRemoteConnection";
    private AppPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.trace("");
        // Fetched before the session check.
        settings = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();

        // check session
        AccountItem userAccount = ((RemoteApp) getActivity().getApplication()).getAccountProvider().getAccount();
        // With no account, the app logs out with LOGOUT_AND_AUTO_LOGIN and finishes. The return
        // skips the visibility setup.
        if (userAccount == null) {
            ((RemoteApp) getActivity().getApplicationContext()).logout(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        // Refreshes RemoteServiceManager's state; its result is not read here.
        RemoteServiceManager.getInstance().refreshState();

        Preference prefService;
        prefService = getPreferenceScreen().findPreference(getString(ResourceIds.string.pref_key_remote_connection_hidden));
        if (null != prefService) {
            // This entry is hidden unconditionally whenever it exists.
            prefService.setVisible(false);
        }

        prefService = getPreferenceScreen().findPreference(getString(ResourceIds.string.pref_key_remote_connection_api26));
        if (null != prefService) {
            // Shown only on devices that are neither TV nor desktop, running API 26 (O) or later.
            // Example: a phone on API 26 shows it, while a TV or a phone on API 25 does not.
            boolean showOption = !DeviceUtils.isTvDevice(getContext()) &&
                    !DeviceUtils.isDesktopDevice(getContext()) &&
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
            prefService.setVisible(showOption);
        }

        SwitchPreferenceCompat spCompat;
        spCompat = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(ResourceIds.string.pref_key_remote_connection_device));
        // Shown for TV or desktop devices on API 24 (N) or later. There is no null check, so the
        // key must exist in preference_remote_connection.
        if ((DeviceUtils.isTvDevice(getContext()) || DeviceUtils.isDesktopDevice(getContext())) &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        ) {
            spCompat.setVisible(true);
            // The device switch starts from the value stored in the app preferences.
            spCompat.setChecked(settings.isRemoteConnectionDeviceEnabled());
        } else {
            spCompat.setVisible(false);
        }

        spCompat = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(ResourceIds.string.pref_key_remote_connection_notification));
        if (null != spCompat) {
            // Hidden here; onResume only updates it while it is visible.
            spCompat.setVisible(false);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(ResourceIds.xml.preference_remote_connection, s);
    }

    @Override
    public void onResume() {
        super.onResume();

        SwitchPreferenceCompat spCompat = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(ResourceIds.string.pref_key_remote_connection_notification));
        if (null != spCompat) {
            // Only when the switch is visible does the switch take NotificationManagerCompat's result, read
            // again each time onResume runs rather than from stored settings.
            if (spCompat.isVisible()) {
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getContext());
                // Read from the system on every resume, so the switch follows changes made in
                // system settings while the screen was in the background.
                boolean isDbOnFlag = notificationManagerCompat.areNotificationsEnabled();
                spCompat.setChecked(isDbOnFlag);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("");

        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Title set on every onStart.
            actionBar.setTitle(ResourceIds.string.title_remote_connection);
        }
    }
}
