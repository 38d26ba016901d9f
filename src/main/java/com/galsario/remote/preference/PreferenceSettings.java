/*
 * Shows the top-level settings list under a custom title bar and routes each tapped entry to its
 * own screen. onCreate picks one of three preference XML resources by app mode, sets the content
 * view and custom title layout, and may open the account screen at once when the launching intent
 * asks for it. The account screen is started for result with request code 109, and
 * onActivityResult closes this screen too when that screen returns 1 or 5, passing 1 on to its own
 * caller. onResume and onUserLeaveHint report to Common when in STE mode or an STE session.
 */
package com.galsario.remote.preference;

import android.annotation.TargetApi;
import android.content.Intent;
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

import com.galsario.remote.config.AppMode;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.utils.ViewUtil;

@SuppressWarnings("deprecation")
public class PreferenceSettings extends PreferenceActivity {
	final private StLogger logger = StLogger.instance("ST-View", 3);
	private boolean pendingNotification = false;

    @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The custom title feature has to be requested before any content is added, since Android
        // rejects feature requests after that, and setFeatureInt below depends on it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);

        // STE mode takes priority, so its variant is used whether or not specifying an IP is
        // allowed; otherwise that permission chooses between the two remaining resources.
        if (AppMode.isSte() )
            addPreferencesFromResource(R.xml.preference_headers_settings_legacy_hide_specifyip_ste);
        else if(AppMode.getInstance().isSpecifyIpAllowed())
            addPreferencesFromResource(R.xml.preference_headers_settings_legacy);
        else
		    addPreferencesFromResource(R.xml.preference_headers_settings_legacy_hide_specifyip);

        setContentView(R.layout.settings_customize_list);


        // The custom title layout can only be set once the content view exists, and setupTitleBar
        // must run after it because it looks up views inside that title layout.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.main_custom_title_settings);

        setupTitleBar();
        ViewUtil.applyWindowStyle(this);

        // the notification flag is only read when the intent carries no data
        if( TextUtils.isEmpty(getIntent().getDataString()) )
		try {
			// getExtras() returns null when the intent has no extras; the exception that follows
			// is swallowed by the empty catch and the flag stays false. Removing the extra
			// afterwards means it is read only once from this intent.
			pendingNotification = getIntent().getExtras().getBoolean("showNotification");
			getIntent().removeExtra("showNotification");
		} catch (Exception e)
		{
		}
		
		if (pendingNotification) {
			// Request code 109 matches the case handled in onActivityResult, so this launch and a
			// tap on the account entry end the same way.
			startActivityForResult( new Intent(this, FragmentGalsarioAccount.class), 109);	
		}
	}

	private void setupTitleBar() {	
		LinearLayout homeBtn = (LinearLayout) findViewById(R.id.title_bar_home);		
		TextView barText = (TextView) findViewById(R.id.title_bar_text);		
		
		barText.setText( R.string.menu_settings );

		homeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {							
				finish();
			}
		});			
	}

	@TargetApi(11)
	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Keys come from the loaded preference XML; a key matching none of the four branches opens
		// nothing here, and every click is still passed on to the superclass.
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
	protected boolean isValidFragment(String fragmentName) {

		// Returning false rejects every fragment name, so no header can load a fragment into this
		// activity; entries open separate activities instead.
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
    public void onResume() {
    	// A lost network during an STE session is handled before the plain STE resume hook, and
    	// the else-if keeps both from running on one resume.
    	if (!NetworkHelper.isNetworkConnected(this) && Common.isSteSession()) {
    		Common.onNetworkUnavailable(this, false);
    	} else if( AppMode.isSte() ) {
    		Common.onSteResume(this);
    	}
    		
        super.onResume();    
    }	
	
    @Override
    protected void onUserLeaveHint() {
    	if( AppMode.isSte() ) {
    		Common.setUserLeft(true);
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch( requestCode ) {
    	case 109:
    		// Result 1 is forwarded to this activity's own caller before closing, result 5 closes
    		// without setting a result, and any other code leaves this screen open.
    		if( resultCode == 1 ) {
    			setResult( 1 );
    			finish();
    		} else if (resultCode == 5) {
    			finish();
    		}
    		break;
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
    
}
