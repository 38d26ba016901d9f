/*
 * Help page for gestures. It inflates a frame layout, adds a gesture table chosen by pane mode,
 * styles the result and sets the title in single-pane mode.
 */
package com.galsario.remote.preference.pad;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.ViewUtil;

public class HelpPersonal$GestureFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The table is inflated with container only for its layout parameters, with attachToRoot
        // false, and then added to the fragment_gesture group. Multi-pane mode uses the tablet
        // portrait table, and single pane uses the handset table.
        View fragmentView = inflater.inflate(R.layout.fragment_help_gesture, container, false);
        ((ViewGroup) fragmentView.findViewById(R.id.fragment_gesture))
                .addView(inflater.inflate(ViewUtil.isMultiPane() ? R.layout.gesture_table_tablet_invert_portrait : R.layout.gesture_table_handset_invert, container, false));

        ViewUtil.applyViewStyle(fragmentView, getActivity());

        if (!ViewUtil.isMultiPane()) {
            ActionBar actionBar = (getActivity()).getActionBar();
            actionBar.setTitle(R.string.settings_header_help_gesture);
        }
        return fragmentView;
    }
}
