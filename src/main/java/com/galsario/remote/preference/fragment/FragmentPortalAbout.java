/*
 * An about page built from preference_portal_about. It shows the app version as the summary of the
 * version entry, opens the acknowledgement page on tap and sets the action bar title on start.
 * Quick repeated taps on the version entry count toward turning on development mode in
 * AppPreferences. FragmentMainGeneral reads that flag in its onStart to enable its development
 * category.
 */
package com.galsario.remote.preference.fragment;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.KeepName;

@KeepName
public class FragmentPortalAbout extends PreferenceFragmentCompat {
	private final Logger logger = LoggerFactory.getLogger("ST-Main");
	
	@Override
	public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.preference_portal_about, rootKey);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final AppPreferences preferences = new AppPreferences(getActivity());
		try {
			PackageInfo info = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);

			Preference version = (Preference) getPreferenceScreen().findPreference("preference_version");
			final String version_text = String.format(
					getResources().getString(R.string.version_info), info.versionName, String.valueOf(info.versionCode));
			version.setSummary(version_text);
			
			// The counter lives in this one listener instance. A tap counts only within the jump
			// tap timeout of the previous one, and a slower tap resets the count to 1. From 15 to
			// 19 the toast shows 20 - tapCount, so the 17th tap shows 3. At 20, or whenever
			// development is already on, each quick tap confirms and sets the flag.
			version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				private int tapCount;
				private long lastTapTime;
				private Toast toast;

				@Override
				public boolean onPreferenceClick(Preference preference) {
					if (System.currentTimeMillis() - lastTapTime < ViewConfiguration.getJumpTapTimeout()) {
						tapCount++;

						//hide prev toast
						if(toast != null){
							toast.cancel();
						}
						
						if (tapCount >= 20 || preferences.isDevelopmentEnabled()) {
							toast = Toast.makeText(getActivity(), getResources()
									.getString(R.string.about_toast_development_on), Toast.LENGTH_SHORT);
							toast.show();
							
							preferences.setDevelopmentEnabled(true);
						}else if (tapCount >= 15) {
							toast = Toast.makeText(getActivity(), getResources()
									.getString(R.string.about_toast_experimental, 20 -tapCount), Toast.LENGTH_SHORT);
							toast.show();
						}
					} else {
						tapCount = 1;
					}

					lastTapTime = System.currentTimeMillis();
					
					return true;
				}
			});

		} catch (Exception e) {
			// Any failure here, including a missing version entry, skips the tap setup, but the
			// acknowledgement entry below is still wired.
			e.printStackTrace();
		}
		
		Preference acknowledgement = (Preference) getPreferenceScreen().findPreference("preference_acknowledgement");
		if(acknowledgement != null){
			acknowledgement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    
                    // Replaces the content with the acknowledgement page and records it on the
                    // back stack, so back returns here.
                    getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AcknowledgementFragment())
                    .addToBackStack((String)null) //add into backstack
                    .commit();
                    
                    return true;
                }
            });
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Restores this page's title on every start, including a return from the acknowledgement
		// page.
		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(actionBar != null){
        	actionBar.setTitle(R.string.settings_header_about);
        }
	}
}
