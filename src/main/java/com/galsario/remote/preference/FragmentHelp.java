/*
 * Builds a help screen from an XML preference resource, shows the hints, email and website
 * entries, fills in the address summary, and sends clicks on the upload-log and hints entries to
 * navigation destinations. The resource is inflated by onCreatePreferences, which the superclass
 * onCreate runs, so every lookup in onCreate depends on that call coming first. Once the view
 * exists, onViewCreated reads the host activity's launch intent to decide whether back should
 * close the activity, and onStart sets the action bar title.
 */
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

public class FragmentHelp extends PreferenceFragmentCompat {
    public final static String TAG = "FragmentHelp";;

    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");


    /**
     * Reads the integer extra "ARG_KEY_PREFS_CODE" from the given intent, which is 0 when absent.
     * Only the value 3 installs a callback; any other value, a null intent or missing extras leave
     * back handling unchanged.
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
                            public void handleOnBackPressed() {
                                requireActivity().finish();
                            }
                        };
                        // Tying the callback to the view lifecycle removes it when the view is
                        // destroyed. getViewLifecycleOwner throws before a view exists, so this
                        // method must run from onViewCreated or later.
                        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first: the superclass onCreate calls onCreatePreferences, and without it
        // getPreferenceScreen has nothing for the lookups below to find.
        super.onCreate(savedInstanceState);
        logger.trace("");

        // The account is read once here and captured by the upload-log listener, so a later change
        // of login is not seen until the fragment is created again.
        final AccountItem account = ((RemoteApp) getActivity().getApplication()).getLoginView().getAccount();

        Preference hints = getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_hints));
        if (hints != null) {
            hints.setVisible(true);
        }

        Preference addr = getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_address));
        if (addr != null) {
            addr.setSummary(String.format(getString(AppResources.StringIds.address_summary_format), getString(AppResources.StringIds.help_address)));
        }

        getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_upload_log)).setOnPreferenceClickListener(preference -> {
            Bundle arguments = null;
            // With no account or an empty account id, the upload screen receives a bundle flagging
            // an anonymous upload; otherwise it receives null arguments.
            if (account == null || StringUtils.isEmpty(account.accountId)) {
                arguments = new Bundle();
                arguments.putBoolean("ARGUMENT_KEY_ANONYMOUS_UPLOAD", true);
            }
            androidx.navigation.Navigation.findNavController(FragmentHelp.this.getView()).navigate(AppResources.Id.nav_upload_log, arguments);
            return true;
        });

        getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_hints)).setOnPreferenceClickListener(preference -> {

            androidx.navigation.Navigation.findNavController(FragmentHelp.this.getView()).navigate(AppResources.Id.nav_hints);
            return true;
        });

        Preference email = getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_email));
        if (email != null) {
            email.setVisible(true);
        }

        Preference webSite = getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_website));
        if (webSite != null) {
            webSite.setVisible(true);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(AppResources.XmlIds.help_preferences, s);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.trace("");
    }

    @Override
    public void onDestroyView() {
        logger.trace("");
        // Clearing the adapter before the superclass tears down the view makes the list drop its
        // reference to the preference adapter.
        if (getListView() != null) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.trace("");

        // Assumes the host is an AppCompatActivity; a missing action bar simply skips the title.
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(AppResources.StringIds.help_title);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            finishIfRequested(getActivity().getIntent());
        }
    }
}
