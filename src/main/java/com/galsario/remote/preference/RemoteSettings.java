/*
 * Shows the top-level settings list, routes taps on its entries to separate screens, and passes
 * changes of the user tracking preference to ActivityTracker. onCreate picks the preference
 * resource by the experimental flags in Common and registers the change listener that onDestroy
 * removes. When launched with a showNotification extra and no data, it opens the account screen
 * right away. The account screen is started for result with request code 109 from both onCreate
 * and its list entry, and onActivityResult closes this screen for results 1 and 5, passing 1 back
 * to its own caller.
 */
package com.galsario.remote.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.tracking.ActivityTracker;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.StLogger;

public class RemoteSettings extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {
	private final StLogger LOG = StLogger.instance("ST-View", 3);
	private boolean shouldShowNotification = false;
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title feature must be requested before any content is set, so this comes
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		
		if (Common.experimentalEnabled || Common.experimentalForced) addPreferencesFromResource(R.xml.settings);
		else addPreferencesFromResource(R.xml.settings_without_experimental);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
   		setContentView(R.layout.settings_customize_list);
   		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title_settings);
   		setupTitleBar();
   		
   		// The extra is read only when the intent carries no data string; a missing extras bundle
   		// throws, is swallowed and leaves the flag false. Removing the extra stops a later read of
   		// the same intent from opening the account screen again.
   		if(TextUtils.isEmpty(getIntent().getDataString()))
   		try{
   			shouldShowNotification = getIntent().getExtras().getBoolean("showNotification");
   			getIntent().removeExtra("showNotification");
   		}catch(Exception e){}
   		
   		if (shouldShowNotification) {
   			Intent intent = new Intent(this,FragmentGalsarioAccount.class);
   			startActivityForResult(intent, 109);
   		}
	}
	
    private void setupTitleBar(){
    	LinearLayout home = (LinearLayout) findViewById(R.id.title_bar_home);

		TextView titleName = (TextView) findViewById(R.id.title_bar_text);
		titleName.setText(R.string.menu_settings);
		
		home.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Tracking defaults to enabled when the key has no stored value.
		if ("USRTRACK".equals(key)) {
			ActivityTracker.setTrackingEnabled(this, sharedPreferences.getBoolean(key, true));
		}
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		// Each known key starts its screen, and the click is still passed to the superclass, whose
		// result is returned.
		if ("galsario_account".equals(preference.getKey())) {
			Intent intent = new Intent(this,FragmentGalsarioAccount.class);
			startActivityForResult(intent, 109);
		
		} else if ("general_preferences".equals(preference.getKey())) {
			startActivity(new Intent(this, PreferenceViewActivity.class));
		
		} else if ("advanced_preferences".equals(preference.getKey())) {
			startActivity(new Intent(this, FragmentSpecifyIP.class));
		
		} else if ("experimental_preferences".equals(preference.getKey())) {
			startActivity(new Intent(this, FragmentExperimental.class));
		
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Begin the ACTIVITY session.
    	ActivityTracker.startSession(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		//      End the ACTIVITY session.
        //      The session started in the onStart method is ended.
        ActivityTracker.endSession(this);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onDestroy() {
		// Undoes the registration from onCreate so the shared preferences no longer hold this
		// activity as a listener.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		
		switch (requestCode) {
		case 109:
			// Result 1 is passed on to this screen's caller before closing; result 5 closes
			// without setting a result; other codes leave the settings open.
			if (resultCode == 1) {
				setResult(1);
				finish();
			} else if(resultCode == 5 ){
				finish();
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

}
