/*
 * Four help pages, each a static Fragment nested in an otherwise empty holder class. Each inflates
 * its own layout and fills in any text that needs runtime values. In single-pane mode, as reported
 * by UiUtils, each also sets the host SettingsBaseActivity's action bar title to its page name.
 * The pages cover gestures, the computer list, finding a computer and common questions.
 */
package com.galsario.remote.preference.fragment;

import android.app.Fragment;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsario.remote.config.AppMode;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.SettingsBaseActivity;
import com.galsario.remote.utils.UiUtils;

/**
 * The class holds no state or methods of its own; it only groups the fragments below.
 */
public class FragmentHelp {
	public static class GestureFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_help_gesture, container, false);
            ViewGroup container_fragment_gesture = (ViewGroup) rootView.findViewById(R.id.fragment_gesture);
            
            // Picks gesture_table_tablet_invert_portrait when multi-pane and
            // gesture_table_handset_invert otherwise. The outer container is used only for layout
            // parameters, and the result is placed inside the inner fragment_gesture group.
            View gesture_layout = inflater.inflate(UiUtils.isMultiPane()?
            		R.layout.gesture_table_tablet_invert_portrait : R.layout.gesture_table_handset_invert, container, false);
            container_fragment_gesture.addView(gesture_layout);
            
        	if(!UiUtils.isMultiPane()){
	        	ActionBar ab = ((SettingsBaseActivity)getActivity()).getSupportActionBar();
	        	ab.setTitle(R.string.settings_header_help_gesture);
            }
            
            return rootView;
        }
    }
	
	public static class ComputerListFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_help_streamer, container, false);
            TextView tv = (TextView)rootView.findViewById(R.id.offline_stream_txt);
            // The number 30 is substituted into the string's format placeholder. The null check
            // lets a layout without this TextView still load.
            String s = String.format(getActivity().getApplicationContext().getString(R.string.help_streamer_list_2_offline), Integer.valueOf(30));
            if(tv != null)
            	tv.setText(s);
            
        	if(!UiUtils.isMultiPane()){
	        	ActionBar ab = ((SettingsBaseActivity)getActivity()).getSupportActionBar();
	        	ab.setTitle(R.string.settings_header_help_computer_list);
        	}
            
            return rootView;
        }
    }
	
	public static class FindComputerFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_help_discovery, container, false);
            
            TextView tv = (TextView)rootView.findViewById(R.id.help_discovery3_content);
            // The app name fills the placeholder in the third discovery paragraph. As above, a
            // missing TextView is skipped.
            String s = String.format(getResources().getString(R.string.help_discovery_3_context), getResources().getString(R.string.app_name));
            if(tv != null)
            	tv.setText(s);
            
        	if(!UiUtils.isMultiPane()){
	        	ActionBar ab = ((SettingsBaseActivity)getActivity()).getSupportActionBar();
	        	ab.setTitle(R.string.settings_header_help_find_computer);
        	}
            
            return rootView;
        }
    }
	
	public static class QuestionsFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_help_qs, container, false);
            
            // Both links come from AppMode and are each shown after the same "visit" string,
            // separated by one space.
            String sTicketLink = AppMode.getInstance().getTicketUrl();
            String sForumsLink = AppMode.getInstance().getForumsUrl();
            
            // Unlike the other pages, these two lookups have no null check, so the layout must
            // contain both ticket_link and forums_link.
            TextView tvTicket = (TextView) rootView.findViewById(R.id.ticket_link);
            tvTicket.setText(getResources().getString(R.string.help_qs_visit)+" "+sTicketLink);
            
            TextView tvForums = (TextView) rootView.findViewById(R.id.forums_link);
            tvForums.setText(getResources().getString(R.string.help_qs_visit)+" "+sForumsLink);
            
        	if(!UiUtils.isMultiPane()){
	        	ActionBar ab = ((SettingsBaseActivity)getActivity()).getSupportActionBar();
	        	ab.setTitle(R.string.settings_header_help_questions);
        	}
            
            return rootView;
        }
    }
}
