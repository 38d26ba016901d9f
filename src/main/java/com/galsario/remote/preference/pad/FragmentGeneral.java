/*
 * General preferences screen whose PreferenceScreen is built in code by PreferenceScreenBuilder.
 * In single-pane mode it sets its own action bar title and inflates settings_customize_list in
 * place of PreferenceFragment's default view. In both modes the view is styled by ViewUtil.
 */
package com.galsario.remote.preference.pad;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.PreferenceScreenBuilder;
import com.galsario.remote.utils.ViewUtil;

public class FragmentGeneral extends PreferenceFragment {
    private PreferenceScreenBuilder screenBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenBuilder = new PreferenceScreenBuilder();
        setPreferenceScreen(screenBuilder.build(getActivity(), getPreferenceManager()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!ViewUtil.isMultiPane()) {
            getActivity().getActionBar().setTitle(R.string.settings_header_general_preferences);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        if (ViewUtil.isMultiPane()) {
            v = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            // PreferenceFragment finds its list by android.R.id.list, so this layout must hold a
            // ListView with that id.
            v = inflater.inflate(R.layout.settings_customize_list, container, false);
        }
        ViewUtil.applyViewStyle(v, getActivity());
        return v;
    }
}
