/*
 * Shows the "More" list under a custom title bar and opens one shared detail screen for whichever
 * entry is tapped. onCreate chooses the STE or regular preference resource by whether an STE
 * session is active, then sets the content view and the title layout in the order the custom title
 * feature requires. The tapped preference's key travels to the detail screen as the "data" extra,
 * so that screen decides what to show.
 */
package com.galsario.remote.preference;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.config.AppMode;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.ViewUtil;

/**
 * "More" preference screen; each entry opens its detail page.
 *
 */
@SuppressWarnings({ "deprecation"})
public class RemoteMorePreference extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		super.onCreate(savedInstanceState);

        // The list is chosen once per creation; a later change of session does not swap it until
        // the activity is created again.
        if (Common.isSteSession()) 
            addPreferencesFromResource(R.xml.preference_more_ste);
        else
        	addPreferencesFromResource(R.xml.preference_more);

        setContentView(R.layout.settings_customize_list);
        // This has to follow setContentView, and setupTitleBar must follow this, because the title
        // bar views live in this custom title layout.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.main_custom_title_settings);

        setupTitleBar();
        ViewUtil.applyWindowStyle(this);
	}


	private void setupTitleBar() {
		
		TextView barText = (TextView) findViewById(R.id.title_bar_text);		
		barText.setText( R.string.menu_more );
		
		LinearLayout homeBtn = (LinearLayout) findViewById(R.id.title_bar_home);
		homeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {							
				finish();
			}
		});		

	}
	
	@TargetApi(11)
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {		

		// Every preference, whatever its key, opens the same MoreDetail screen; there is no
		// per-key branching here.
		Intent intent = new Intent( this, MoreDetail.class );
		
		Bundle bundle = new Bundle();		
		bundle.putString( "data", preference.getKey()); 
		intent.putExtras(bundle);
		
		startActivity( intent );		

        return super.onPreferenceTreeClick(preferenceScreen, preference);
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
    	// A lost network during an STE session takes precedence over the plain STE resume hook,
    	// and only one of the two runs per resume.
    	if (!NetworkHelper.isNetworkConnected(this) && Common.isSteSession()) {
    		Common.onNetworkUnavailable(this, false);
    	} else if( AppMode.isSte() ) {
    		Common.onSteResume(this);
    	}

    	super.onResume();    
    }	
    
	@Override
	protected boolean isValidFragment(String fragmentName) {
	    // Rejecting every fragment name means no preference header can load a fragment into this
	    // activity.
	    return false;
	}	
	
    @Override
    protected void onUserLeaveHint() {
    	if( AppMode.isSte() ) {
    		Common.setUserLeft(true);
    	}
    }	
}
