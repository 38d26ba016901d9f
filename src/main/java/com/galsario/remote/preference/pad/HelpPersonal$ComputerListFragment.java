/*
 * Help page about the computer list. It inflates the layout that AppMode picks and fills the
 * offline explanation text with the number 30. It sets the action bar title only in single-pane
 * mode, a flag it reads from ViewUtil.
 */
package com.galsario.remote.preference.pad;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsario.remote.config.AppMode;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.ViewUtil;

public class HelpPersonal$ComputerListFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(AppMode.getInstance().getHelpComputerListLayout(), container, false);

        ViewUtil.applyViewStyle(fragmentView, (getActivity()));

        {
            TextView stream_offline_txt = (TextView) fragmentView.findViewById(R.id.offline_stream_txt);
            Context context = getActivity().getApplicationContext();

            // The resource string is a format, and 30 fills its placeholder, so changing the
            // number changes only the displayed text.
            String text = String.format(context.getString(R.string.help_streamer_list_2_offline), 30);

            // The null check covers an AppMode layout that has no offline text view; the string is
            // then built but not shown.
            if (stream_offline_txt != null) {
                stream_offline_txt.setText(text);
            }
        }

        if (!ViewUtil.isMultiPane()) {
            ActionBar actionBar = (getActivity()).getActionBar();
            actionBar.setTitle(R.string.settings_header_help_computer_list);
        }

        return fragmentView;
    }
}
