package com.galsario.remote.preference;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Help settings screen built from help_preferences. Each entry's summary, visibility and click
 * handling are wired in the setup method below.
 */
public class FragmentHelp extends PreferenceFragmentCompat {
    public final static String TAG = "FragmentHelp";;

    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");


    /**
     * Reads the "ARG_KEY_PREFS_CODE" extra from the launching intent, defaulting to 0. A null
     * intent, missing extras or any code other than 3 leaves back handling unchanged.
     */
    private void finishIfRequested(Intent intent) {
        logger.trace("");
        if (intent != null) {
            Bundle arguments = intent.getExtras();
            if (arguments != null) {
                int requesterCode = arguments.getInt("ARG_KEY_PREFS_CODE", 0);
                switch (requesterCode) {
                    // Opened directly for this screen: back press finishes the host activity
                    case 3:
                        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
                            @Override
                            public void g() {
                                M2().finish();
                            }
                        };
                        M2().Y().addCallback(i1(), backPressedCallback);
                        break;
                }
            }
        }
    }

    @Override
    public void H1(Bundle savedInstanceState) {
        super.H1(savedInstanceState);
        logger.trace("");

        // The account is read once here. The upload-log click handler uses this snapshot and does
        // not look it up again on each tap.
        final AccountItem account = ((RemoteApp) m0().getApplication()).getLoginView().getAccount();

        Preference hints = F3().y1(Z0(AppResources.StringIds.pref_key_hints));
        if (hints != null) {
            hints.o1(true);
        }

        Preference addr = F3().y1(Z0(AppResources.StringIds.pref_key_address));
        if (addr != null) {
            // The address summary comes from address_summary_format with help_address as its only
            // argument.
            addr.m1(String.format(Z0(AppResources.StringIds.address_summary_format), Z0(AppResources.StringIds.help_address)));
        }

        F3().y1(Z0(AppResources.StringIds.pref_key_upload_log)).setOnPreferenceClickListener(preference -> {
            Bundle arguments = null;
            // With no account or an empty accountId, the upload screen gets
            // ARGUMENT_KEY_ANONYMOUS_UPLOAD = true. Otherwise it gets no arguments at all.
            if (account == null || StringUtils.isEmpty(account.accountId)) {
                arguments = new Bundle();
                arguments.putBoolean("ARGUMENT_KEY_ANONYMOUS_UPLOAD", true);
            }
            androidx.navigation.Navigation.findNavController(FragmentHelp.this.h1()).k0(AppResources.Id.nav_upload_log, arguments);
            return true;
        });

        F3().y1(Z0(AppResources.StringIds.pref_key_hints)).setOnPreferenceClickListener(preference -> {

            androidx.navigation.Navigation.findNavController(FragmentHelp.this.h1()).j0(AppResources.Id.nav_hints);
            return true;
        });

        Preference email = F3().y1(Z0(AppResources.StringIds.pref_key_email));
        if (email != null) {
            email.o1(true);
        }

        Preference webSite = F3().y1(Z0(AppResources.StringIds.pref_key_website));
        if (webSite != null) {
            webSite.o1(true);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(AppResources.XmlIds.help_preferences, s);
    }


    @Override
    public void M1() {
        super.M1();
        logger.trace("");
    }

    @Override
    public void O1() {
        logger.trace("");
        // The list adapter is detached before the base teardown runs.
        if (D3() != null) {
            D3().setAdapter(null);
        }
        super.O1();
    }

    @Override
    public void e2() {
        super.e2();
        logger.trace("");

        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) m0()).p1();
        if (actionBar != null) {
            actionBar.z0(AppResources.StringIds.help_title);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onViewCreated(view, savedInstanceState);

        // Skipped when there is no host, so no intent is read.
        if (m0() != null) {
            finishIfRequested(m0().getIntent());
        }
    }
}
