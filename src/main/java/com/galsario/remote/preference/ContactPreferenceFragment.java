/*
 * Shows the contact settings screen, inflated from an XML resource, and makes its contact
 * preference visible. While being created it also records the device's UI mode type in a static
 * field. On start it sets the host action bar title. Most other lifecycle overrides only log.
 * onDestroyView detaches the list adapter before the superclass tears the view down.
 */
package com.galsario.remote.preference;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.AppResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactPreferenceFragment extends PreferenceFragmentCompat {
    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    public final static String FRAGMENT_NAME = "FragmentContact";
    /**
     * Static, so the last value read is shared by all instances and outlives recreation; it stays
     * UNDEFINED until onCreate has run.
     */
    private static int uiModeType = Configuration.UI_MODE_TYPE_UNDEFINED;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty message at trace level still records that the callback ran, because the logger
        // adds its own context.
        logger.trace("");

        // getCurrentModeType reports the device class, for example television or normal, and the
        // value is stored in the static field for the whole class.
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        uiModeType = uiModeManager.getCurrentModeType();

        // This runs after super.onCreate, which calls onCreatePreferences, so the screen is
        // already inflated here. If the XML has no preference under that key, findPreference
        // returns null and the null check skips it.
        Preference pro = getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_contact));
        if (null != pro) {
            pro.setVisible(true);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(AppResources.XmlIds.preference_contact, rootKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        logger.trace("");
    }

    @Override
    public void onDestroyView() {
        logger.trace("");

        // Clearing the adapter before super.onDestroyView drops the list's reference to the
        // adapter while the list still exists.
        if (null != getListView()) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        logger.trace("");

        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != actionbar) {
            actionbar.setTitle(AppResources.StringIds.contact_title);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        logger.trace("");

        super.onViewCreated(view, savedInstanceState);
    }
}
