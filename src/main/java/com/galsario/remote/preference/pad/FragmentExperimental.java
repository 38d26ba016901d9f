/*
 * Preference screen for experimental features, loaded from an XML resource. Its list view is
 * wrapped in a white LinearLayout that ViewUtil then styles. In single-pane mode it sets the
 * action bar title. It disables the low-latency audio preference when the app reports that feature
 * unsupported.
 */
package com.galsario.remote.preference.pad;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentExperimental extends PreferenceFragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragmented_preferences_experimental);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default preference list is placed inside a new layout so the white background sits
        // behind it.
        View inflatedView = super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.addView(inflatedView, params);
        layout.setBackgroundColor(Color.WHITE);

        ViewUtil.applyViewStyle(layout, getActivity());
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!ViewUtil.isMultiPane()) {
            getActivity().getActionBar().setTitle(R.string.settings_header_experimental_features);
        }

        RemoteApp app = (RemoteApp) getActivity().getApplication();
        if (!app.isLowLatencyAudioSupported()) {
            // The key must match one in fragmented_preferences_experimental, or findPreference
            // returns null.
            Preference pref = findPreference("SP_KEY_LOW_LATENCY_AUDIO_SUPPORT");
            pref.setEnabled(false);
        }
    }

}
