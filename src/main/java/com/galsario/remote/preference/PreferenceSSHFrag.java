/*
 * Shows the SSH settings screen and keeps its two controls in step with an SshConfig built over
 * the app's shared preferences: a switch for enabling SSH and a list holding a numeric value.
 */
package com.galsario.remote.preference;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.galsario.remote.AppResources;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.session.ssh.SshConfig;

public class PreferenceSSHFrag extends PreferenceFragmentCompat {
    public static final String TAG = "PreferenceFragmentCompat";
    private SshConfig sshConfig;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemoteApp app = (RemoteApp) requireActivity().getApplication();
        // The controls below are set from this config and write each change back through it.
        sshConfig = new SshConfig(app.getAppPrefs().getPrefs());

        // The screen exists here because super.onCreate has already called onCreatePreferences.
        SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(AppResources.StringIds.ssh_switch_pref_key));
        switchPreferenceCompat.setChecked(sshConfig.isEnabled());
        switchPreferenceCompat.setOnPreferenceChangeListener((preference, newValue) -> {
            sshConfig.setEnabled((Boolean) newValue);
            // Returning true lets the switch keep the new state as well.
            return true;
        });
        Preference preference = (WidgetListPreference) getPreferenceScreen().findPreference(getString(AppResources.StringIds.ssh_list_pref_key));
        // The list works on strings, so the int is turned into one here and parsed back on change;
        // for example, choosing entry value "2" stores 2.
        preference.setDefaultValue(String.valueOf(sshConfig.getListValue()));
        preference.setOnPreferenceChangeListener((preference1, newValue) -> {
            // Entry values must be integer strings, or parseInt throws.
            sshConfig.setListValue(Integer.parseInt((String) newValue));
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(AppResources.XmlIds.preference_ssh, rootKey);
    }

}
