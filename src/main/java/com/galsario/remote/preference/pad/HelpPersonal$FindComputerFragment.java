/*
 * Help page on finding a computer. It inflates AppMode's discovery layout, puts the product name
 * into the third discovery paragraph, styles the view and sets the action bar title in single-pane
 * mode.
 */
package com.galsario.remote.preference.pad;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsario.remote.config.AppMode;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.ViewUtil;

public class HelpPersonal$FindComputerFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(AppMode.getInstance().getHelpDiscoveryLayout(), container, false);
        TextView tv;

        tv = (TextView) fragmentView.findViewById(R.id.help_discovery3_content);
        // AppMode supplies the product name as a resource id, which is resolved and substituted
        // into the format string. A layout without that TextView just skips the text.
        String text = String.format(getResources().getString(R.string.help_discovery_3_context), getResources().getString(AppMode.getInstance().getProductNameRes()));
        if (tv != null) {
            tv.setText(text);
        }

        ViewUtil.applyViewStyle(fragmentView, (getActivity()));

        if (!ViewUtil.isMultiPane()) {
            ActionBar actionBar = (getActivity()).getActionBar();
            actionBar.setTitle(R.string.settings_header_help_find_computer);
        }

        return fragmentView;
    }
}
