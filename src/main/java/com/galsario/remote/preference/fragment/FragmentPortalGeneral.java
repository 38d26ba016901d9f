/*
 * Builds the general settings screen from an XML resource and wires up its entries: an about entry
 * opens a separate fragment, a debug checkbox switches the root logback logger between DEBUG and
 * INFO, and a development-backend checkbox restarts the app. onCreatePreferences inflates the
 * screen first. onActivityCreated then looks up the entries and creates the AppPreferences used to
 * seed the checkbox states, and onStart reuses that same object to enable or disable the
 * development category. Each lookup result is used without a null check, so every key must exist
 * in the XML.
 */
package com.galsario.remote.preference.fragment;

import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceFragmentCompat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.KeepName;

@KeepName
public class FragmentPortalGeneral extends PreferenceFragmentCompat {
    private final Logger logger = LoggerFactory.getLogger("ST-Main");
    /**
     * Created in onActivityCreated and read in onStart, so onStart relies on the activity-created
     * callback having run first.
     */
    private AppPreferences preferences;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.preference_portal_settings, s);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Preference aboutPref = getPreferenceScreen().findPreference(getString(R.string.pref_key_about));
        aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Replacing android.R.id.content swaps out the whole activity content, and the
                // back stack entry lets Back return to this screen.
                getFragmentManager().beginTransaction().
                        replace(android.R.id.content, new FragmentPortalAbout()).
                        addToBackStack((String) null).commit();
                return true;
            }
        });

        preferences = new AppPreferences(getActivity());

        CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen().findPreference("KEY_ENABLE_DEBUG");
        // The checked state comes from AppPreferences each time the activity is created, not only
        // from the value stored for this key.
        pref.setChecked(preferences.isDebugEnabled());
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                logger.trace("KEY_ENABLE_DEBUG newValue:" + o);
                Boolean newValue = (Boolean) o;
                // Shadows the field logger; the cast only succeeds when logback is the SLF4J
                // binding, and changing ROOT affects every logger that inherits its level.
                ch.qos.logback.classic.Logger logger = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("ROOT");
                // A checked box (true) gives DEBUG; an unchecked box gives INFO.
                logger.setLevel(newValue ? Level.DEBUG : Level.INFO);
                // Returning true lets the framework store the new checkbox value.
                return true;
            }
        });

        CheckBoxPreference pref2 = (CheckBoxPreference) getPreferenceScreen().findPreference("KEY_ENABLE_DEV_BACKEND");
        pref2.setChecked(preferences.isBeQaEnabled());
        pref2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                logger.trace("KEY_ENABLE_DEV_BACKEND newValue:" + o);
                Boolean newValue = (Boolean) o;

                try {
                    // The application context must be a RemoteApp; after the restart request the
                    // current activity is finished.
                    RemoteApp remoteApp = ((RemoteApp) getActivity().getApplicationContext());
                    remoteApp.restart(getActivity(), true, false);

                    getActivity().finish();
                } catch (Exception e) {
                    // ignored
                }

                // The change is accepted even when the restart or finish threw, because the
                // exception is caught and dropped above.
                return true;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        android.support.v7.app.ActionBar ab = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.menu_settings);
        }

        // This runs on every onStart() call, so the development category follows the current setting
        // each time.
        setEnabledRecursively(
                getPreferenceScreen().findPreference(getString(R.string.pref_key_category_development)),
                preferences.isDevelopmentEnabled());
    }

    /**
     * Sets the flag on the preference itself and then depth-first on every descendant; for
     * example, a category holding two checkboxes gets three setEnabled calls.
     */
    private static void setEnabledRecursively(Preference p, boolean enabled) {
        p.setEnabled(enabled);
        if (p instanceof PreferenceGroup) {
            PreferenceGroup pg = (PreferenceGroup) p;
            for (int i = 0, n = pg.getPreferenceCount(); i < n; i++) {
                setEnabledRecursively(pg.getPreference(i), enabled);
            }
        }
    }
}
