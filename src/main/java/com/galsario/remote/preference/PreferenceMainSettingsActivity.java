/*
 * Hosts the main settings screen. onCreate sets up an action bar with an up button, then adds a
 * FragmentMainGeneral into the content view unless one with the same tag already exists. A boolean
 * showNotification extra from the launching intent is moved into the fragment's arguments.
 * Pressing up acts like back, and leaving the screen hands the activity to the application's
 * ActivityCallback.
 */
package com.galsario.remote.preference;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.galsario.remote.ActivityCallback;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.fragment.FragmentMainGeneral;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceMainSettingsActivity extends AppCompatActivity {
	private final Logger logger = LoggerFactory.getLogger("ST-Main");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.trace("");
		super.onCreate(savedInstanceState);


        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.menu_settings);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

		showGeneralFragment();
	}

	private void showGeneralFragment() {
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After a restore the fragment with this tag already exists, so only a first start builds
        // and adds one, and no second copy is stacked.
        Fragment frag = fm.findFragmentByTag("FragmentMainGeneral");
        logger.trace("frag:{}", frag);
        
        if (frag == null) {
            Bundle bundle = new Bundle();
            
            // The extra is read only when the intent has no data string.
            if(TextUtils.isEmpty(getIntent().getDataString())){
        		String key = "showNotification";
        		try{
        			// getExtras() is null when the intent carries none. The catch then leaves the
        			// bundle empty, and the fragment reads showNotification as false. Removing the
        			// extra keeps later reads of this intent from seeing it again.
        			boolean isWakeUp = getIntent().getExtras().getBoolean(key);
        			getIntent().removeExtra(key);
        			bundle.putBoolean(key, isWakeUp);
        		}catch(Exception e){
            		
            	}
        	}
            
            Fragment fragmentMainAccount = new FragmentMainGeneral();
            fragmentMainAccount.setArguments(bundle);
            ft.add(android.R.id.content, fragmentMainAccount, "FragmentMainGeneral");
            ft.commit();
            // Runs the commit at once, so the fragment is attached before onCreate returns.
            fm.executePendingTransactions();
        }
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
        switch (item.getItemId()) {
	        //Up
	        case android.R.id.home:
	        	onBackPressed();
	            handled = true;
	            break;
	        default:
	        	handled = super.onOptionsItemSelected(item);
	        	break;
        }
        return handled;
    }	
	
	@Override
	protected void onDestroy() {
		logger.trace("");
		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		logger.trace("");
		// The callback is optional, so the activity is attached only when the application has one
		// registered.
		ActivityCallback handler = ((RemoteApp) getApplication()).getActivityCallback();
		if (handler != null) {
			handler.attachActivity(this);
		}
	}
}
