package com.galsario.remote.preference;

import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.galsario.remote.LogoutReason;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ResourceIds;
import com.galsario.remote.UserAccount;
import com.galsario.remote.service.RemoteServiceManager;
import com.galsario.remote.utils.DeviceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentRemoteConnection extends PreferenceFragmentCompat {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    public static final String FRAGMENT_TAG = "FragmentRemoteConnection";
    private SettingsStore settings;

    @Override
    public void E1(Bundle savedInstanceState) {
        super.E1(savedInstanceState);
        LOG.trace("");
        settings = ((RemoteApp) r0().getApplicationContext()).getSettingsStore();

        // check session
        UserAccount userAccount = ((RemoteApp) j0().getApplication()).getAccountProvider().getAccount();
        // With no account the app logs out with auto-login, finishes the host and configures no
        // preferences.
        if (userAccount == null) {
            ((RemoteApp) j0().getApplicationContext()).logout(LogoutReason.LOGOUT_AND_AUTO_LOGIN);
            j0().finish();
            return;
        }

        // State is refreshed before any preference below is configured.
        RemoteServiceManager.getInstance().refreshState();

        Preference prefService;
        prefService = C3().findPreference(getString(ResourceIds.string.pref_key_remote_connection_hidden));
        if (null != prefService) {
            // This preference is always given false, as is the notification switch further down.
            prefService.o1(false);
        }

        prefService = C3().findPreference(getString(ResourceIds.string.pref_key_remote_connection_api26));
        if (null != prefService) {
            // true only on devices that are neither TV nor desktop and run API 26 or later, e.g. a
            // TV on API 30 gives false.
            boolean showOption = !DeviceUtils.isTvDevice(r0()) &&
                    !DeviceUtils.isDesktopDevice(r0()) &&
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
            prefService.o1(showOption);
        }

        SwitchPreferenceCompat spCompat;
        spCompat = (SwitchPreferenceCompat) C3().findPreference(getString(ResourceIds.string.pref_key_remote_connection_device));
        // The device switch takes the opposite condition: only TV or desktop devices on API 24 or
        // later. spCompat is not null-checked here, so this key must exist.
        if ((DeviceUtils.isTvDevice(r0()) || DeviceUtils.isDesktopDevice(r0())) &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        ) {
            spCompat.o1(true);
            // The device switch starts from the value in SettingsStore.
            spCompat.A1(settings.isRemoteConnectionDeviceEnabled());
        } else {
            spCompat.o1(false);
        }

        spCompat = (SwitchPreferenceCompat) C3().findPreference(getString(ResourceIds.string.pref_key_remote_connection_notification));
        if (null != spCompat) {
            spCompat.o1(false);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(ResourceIds.xml.preference_remote_connection, s);
    }

    @Override
    public void Z1() {
        super.Z1();

        SwitchPreferenceCompat spCompat = (SwitchPreferenceCompat) C3().findPreference(getString(ResourceIds.string.pref_key_remote_connection_notification));
        if (null != spCompat) {
            // Only when Z() is true does the switch take NotificationManagerCompat's result, read
            // again each time Z1 runs rather than from stored settings.
            if (spCompat.Z()) {
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(r0());
                boolean isDbOnFlag = notificationManagerCompat.a();
                spCompat.A1(isDbOnFlag);
            }
        }
    }

    @Override
    public void b2() {
        super.b2();
        LOG.trace("");

        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) j0()).f1();
        if (actionBar != null) {
            actionBar.setTitle(ResourceIds.string.title_remote_connection);
        }
    }
}
