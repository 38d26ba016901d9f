/*
 * Help page for questions. It shows the ticket and forum addresses from AppMode, each placed after
 * the shared visit string and a space, and sets the title in single-pane mode.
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

public class HelpPersonal$QuestionsFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View fragmentView = inflater.inflate(R.layout.fragment_help_qs, container, false);
		ViewUtil.applyViewStyle(fragmentView, getActivity());

        // Both text views must exist in fragment_help_qs, because they are cast and used without a
        // null check.
        String ticketUrl = AppMode.getInstance().getTicketUrl();
        String forumsUrl = AppMode.getInstance().getForumsUrl();

		((TextView)fragmentView.findViewById(R.id.ticket_link)).setText(getResources().getString(R.string.help_qs_visit) + " " + ticketUrl);
		((TextView)fragmentView.findViewById(R.id.forums_link)).setText(getResources().getString(R.string.help_qs_visit) + " " + forumsUrl);

		if (!ViewUtil.isMultiPane()) {
			ActionBar actionBar = (getActivity()).getActionBar();
			actionBar.setTitle(R.string.settings_header_help_questions);
		}

		return fragmentView;
	}
}
