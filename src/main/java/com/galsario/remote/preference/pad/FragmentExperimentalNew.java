/*
 * A preference fragment for experimental settings that loads its list from XML, frames it with a
 * white background and version-dependent side padding, and wires a custom button preference to
 * sending the app's log. onCreateView wraps the superclass's view in a new LinearLayout.
 * onActivityCreated then sets the action bar title in single-pane layouts, disables the
 * low-latency audio option when the application reports no support, and sets the button's listener
 * and visibility. The fragment is itself the button's click listener, so any click routed to
 * onClick sends the log.
 */
package com.galsario.remote.preference.pad;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.RemoteSessionHelper;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.EnhancedButtonPreference;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.utils.ViewUtil;

public class FragmentExperimentalNew extends PreferenceFragment
        implements View.OnClickListener {

    private final static String TAG = "ST-Main";
    private static final StLogger LOG = StLogger.instance(TAG, 1);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.fragmented_preferences_experimental);

    }

    // Wraps the preference list in a white layout with side padding
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        {
            // The list is sized to wrap its content inside the new frame in both directions rather
            // than fill it.
            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout layout = new LinearLayout(getActivity());
            layout.addView(root, rootParams);
            layout.setBackgroundColor(Color.WHITE);
            applyHorizontalPadding(layout);
            // The wrapper replaces the returned view, so the host attaches the white frame and the
            // superclass's view becomes its only child.
            root = layout;
        }

        return root;
    }

    private static void applyHorizontalPadding(View layout)
    {
        // Padding stays 0 on any API level not listed, such as 16 and above, so those versions get
        // no side padding.
        int paddingHorizontalPx = 0;
        switch (Build.VERSION.SDK_INT)
        {
            // Start : API 11 - 12
            case Build.VERSION_CODES.HONEYCOMB :
            case Build.VERSION_CODES.HONEYCOMB_MR1 :
                paddingHorizontalPx = ViewUtil.dpToPx(layout.getContext(), 32);
                break;
            // End : API 11 - 12
            case Build.VERSION_CODES.HONEYCOMB_MR2 :  // level 13
                // Level 13 uses the platform's breadcrumb left padding, and the same value pads
                // both sides.
                paddingHorizontalPx = ViewUtil.getSystemDimensionPx("preference_breadcrumb_paddingLeft");
                break;

            case Build.VERSION_CODES.ICE_CREAM_SANDWICH : // level 14
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 : // level 15
                // Levels 14 and 15 read the platform's side padding for preference fragments by
                // name.
                paddingHorizontalPx = ViewUtil.getSystemDimensionPx("preference_fragment_padding_side");
                break;
        }

        // Only left and right change; top and bottom keep whatever padding the layout already had.
        layout.setPadding( paddingHorizontalPx,
                    layout.getPaddingTop(),
                    paddingHorizontalPx,
                    layout.getPaddingBottom());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        if( LOG.vable() ) LOG.v("FragmentExperimental::onActivityCreated");

		super.onActivityCreated(savedInstanceState);

        // In multi-pane layouts the action bar title is left as it is.
        if( ! ViewUtil.isMultiPane() ) {
            getActivity().getActionBar().setTitle(R.string.settings_header_experimental_features);
        }

        // disable the low latency audio option when the app does not support it
        if (!((RemoteApp) getActivity().getApplication()).isLowLatencyAudioSupported()) {
            // The key must exist in the loaded XML, because this call sits outside the try block
            // and a null result would throw here.
            findPreference("SP_KEY_LOW_LATENCY_AUDIO_SUPPORT").setEnabled(false);
        }

        // Any exception while configuring the button is printed and ignored, so the screen still
        // opens with whatever setup was reached.
        try {
            Preference preference = findPreference("ButtonPreference");
            if (preference instanceof EnhancedButtonPreference) {
                EnhancedButtonPreference button = (EnhancedButtonPreference) preference;
                button.setClickListener(this);
                // The button starts hidden and is shown only in STE mode or with the spid's test
                // server (dev) or beta marker.
                button.setVisibility(View.GONE);
                // Hiding first and then showing leaves the button visible when any of the three
                // checks holds and gone otherwise.
                if (AppMode.isSte() || Common.isTestServer()
                        || Common.isDebugLogging()) {
                    button.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is only logged; every click sends the log whichever view it came
        // from.
        if( LOG.vable() ) LOG.v("FragmentExperimental::onClick id:" +v.getId()  );

        // A click on the button sends the app's log.
        RemoteSessionHelper.sendLog(getActivity(), true, null);
    }

}
