/*
 * Builds the main settings list from preference_main_settings and seeds each known entry from
 * AppPreferences. Where a change must act at once, the entry is wired to native options, a
 * broadcast, the logging level, SessionContext or a new login. onActivityCreated also opens the
 * account page on tap, or right away when the arguments carry showNotification. It disables the
 * advanced category when AppMode disallows specifying an IP. Between onStart and onStop the
 * fragment listens to the shared LoginProgressManager and rewrites the account summary on the UI
 * thread.
 */
package com.galsario.remote.preference.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import android.text.TextUtils;
import android.view.View;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.galsario.remote.JNILib;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.SessionContext;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.FragmentMainAccount;
import com.galsario.remote.preference.FragmentSpecifyIP;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.preference.widget.WidgetPreference;
import com.galsario.remote.progress.LoginProgress;
import com.galsario.remote.progress.LoginProgressManager;
import com.galsario.remote.progress.LoginStateListener;
import com.galsario.remote.progress.STLoginState.State;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.KeepName;

@KeepName
public class FragmentMainGeneral extends PreferenceFragmentCompat {
	private final Logger logger = LoggerFactory.getLogger("ST-Main");
	
	/**
	 * Holds the account preference found in onActivityCreated, or null if the screen has none.
	 * StateSummaryUpdater writes the login summary into it.
	 */
	private WidgetPreference accountPreference;

	/**
	 * Created in onActivityCreated and read again in onStart, so onStart depends on that having
	 * run first.
	 */
	private AppPreferences preferences;

	/**
	 * The shared login state source. stateListener is registered on it only between onStart and
	 * onStop.
	 */
	private LoginProgressManager sessionMonitor;

	
	@Override
	public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.preference_main_settings, rootKey);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		logger.trace("");
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		logger.trace("");
		super.onDestroyView();
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logger.trace("");

        sessionMonitor = LoginProgressManager.getInstance(getActivity());

        getPreferenceScreen();

        preferences = new AppPreferences(getActivity());


        // Account
        Preference accountPref = getPreferenceScreen().findPreference(
        		getString(R.string.pref_key_account));
        // The cast comes before the null check. A null reference casts without error, so
        // accountPreference simply stays null then.
        accountPreference = (WidgetPreference) accountPref;
        if (accountPref != null) {
        	accountPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                	
                	// Hides this fragment's options menu. It then adds the account page on top
                	// with add rather than replace, so this fragment stays attached underneath and
                	// back pops the account page.
                	setHasOptionsMenu(false);
                	
                	getFragmentManager().beginTransaction()
                	.add(android.R.id.content, new FragmentMainAccount(), "FragmentMainAccount")
                    .addToBackStack((String)null) //add into backstack
                    .commit();
                    
                    return true;
                }
            });
        }
        
        // Reconn hint
        final CheckBoxPreference hintpf = (CheckBoxPreference) getPreferenceScreen().findPreference("HINTCHECK");
        // Check boxes without a change listener are only given their stored value here, and this
        // fragment triggers nothing when they change.
        if (hintpf != null) {
        	hintpf.setChecked(preferences.getHintCheck().booleanValue());
        }
        
        // Auto-Lock
        final CheckBoxPreference autolockpf = (CheckBoxPreference) getPreferenceScreen().findPreference("AUTOLOCK");
        if (autolockpf != null) {
        	autolockpf.setChecked(preferences.getAutoLock().booleanValue());
        }
        
        // Run in Background
        WidgetListPreference bkgdpf = (WidgetListPreference) getPreferenceScreen().findPreference("SP_KEY_RUN_BACKGROUND");
        if (bkgdpf != null) {
        	// The list starts at the stored value, which AppPreferences reads with the current
        	// context.
        	bkgdpf.setValue(preferences.getRunBackground(getContext()));
        	bkgdpf.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// An empty value falls back to 5*60 = 300. Otherwise the string is parsed, so
					// "600" gives 600, and it is sent as native option 23. Returning true lets the
					// new value be kept.
					String sec = (String)newValue;
					int timeout = !TextUtils.isEmpty(sec) ? Integer.parseInt(sec) : 5*60;
					JNILib.nativeSetOption(23, timeout);
					return true;
				}
			});
        }
        
        // Auto Connect
        final CheckBoxPreference autoConnect = (CheckBoxPreference) getPreferenceScreen().findPreference("SP_KEY_AUTO_CONNECT");
        if (autoConnect != null) {
        	autoConnect.setChecked(preferences.isAutoConnectEnabled());
        }
        
        // Show offline streamer
        final CheckBoxPreference showOffline = (CheckBoxPreference) getPreferenceScreen().findPreference("SP_KEY_SHOW_OFFLINE");
        if (showOffline != null) {
        	showOffline.setChecked(preferences.getShowOffline().booleanValue());
        	showOffline.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The broadcast carries no extras, so any receiver has to read the setting
					// itself.
					Intent intent = new Intent("SP_KEY_SHOW_OFFLINE"); 
					getActivity().sendBroadcast(intent);
					return true;
				}
			});
        }
        
        // Compatible Mode
        final CheckBoxPreference compatibleMode = (CheckBoxPreference) getPreferenceScreen().findPreference("SP_KEY_COMPATIBLE_MODE");
        if (compatibleMode != null) {
        	compatibleMode.setChecked(preferences.getCompatibleMode().booleanValue());
        	compatibleMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The new checked state goes to SessionContext at once. Returning true lets
					// the check box keep it.
					SessionContext.setBaseline((Boolean)newValue);
					return true;
				}
			});
        }
        
        // NetWorkDegradation
        final CheckBoxPreference networkDegradationMode = (CheckBoxPreference) getPreferenceScreen().findPreference("SP_KEY_NETWORK_DEGRADATION");
        if (networkDegradationMode != null) {
        	networkDegradationMode.setChecked(preferences.isNetworkDegradationEnabled());
        	networkDegradationMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				// Checked maps to 1 and unchecked to 0 for native option 12.
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					//enableNetWorkDegradation
					JNILib.nativeSetOption(12, (Boolean)newValue? 1: 0);
					return true;
				}
			});
        }
        

        // 2Finger Trackpad
        final CheckBoxPreference trackpad2finger = (CheckBoxPreference) getPreferenceScreen().findPreference("SP_KEY_2FINGER_SWITCH_TRACKPAD");
        if (trackpad2finger != null) {
        	trackpad2finger.setChecked(preferences.getTwoFingerSwitchTrackpad().booleanValue());
        }
        
        // UsrTrack
        final CheckBoxPreference usrtrackpf = (CheckBoxPreference) getPreferenceScreen().findPreference("USRTRACK");
        if (usrtrackpf != null) {
        	usrtrackpf.setChecked(preferences.getUserTrack().booleanValue());
        }
        
        // ENABLE_DEBUG
        final CheckBoxPreference enableDebugCb = (CheckBoxPreference) getPreferenceScreen().findPreference("KEY_ENABLE_DEBUG");
        if (enableDebugCb != null) {
        	enableDebugCb.setChecked(preferences.isDebugEnabled());
        	enableDebugCb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					logger.trace("KEY_ENABLE_DEBUG newValue:"+newValue);
					// Sets logback's root logger to DEBUG when checked and INFO otherwise, taking
					// effect at once for the whole process. The cast assumes slf4j is bound to
					// logback's LoggerContext.
					Boolean enable = (Boolean) newValue;
					((LoggerContext)LoggerFactory.getILoggerFactory()).getLogger("ROOT").setLevel(enable? Level.DEBUG: Level.INFO);
					return true;
				}
			});
        }

        // ENABLE_DEV_BACKEND
        final CheckBoxPreference enableDevApi = (CheckBoxPreference) getPreferenceScreen().findPreference("KEY_ENABLE_DEV_BACKEND");
        if (enableDevApi != null) {
            enableDevApi.setChecked(preferences.isBeQaEnabled());
            enableDevApi.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    logger.trace("KEY_ENABLE_DEV_BACKEND newValue:"+newValue);
                    Boolean enable = (Boolean) newValue;
                    // Any change to this entry restarts login in LOGOUT_AND_SWITCH_ACCOUNT mode
                    // and closes this activity. A failure here is ignored, and the new value is
                    // still accepted.
                    try {
                        ((RemoteApp) getActivity().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_SWITCH_ACCOUNT);
                        getActivity().finish();
                    } catch (Exception e) {
                    }
                    return true;
                }
            });
        }
        // Low Latency Audio Support
        final CheckBoxPreference LowLatencySupport = (CheckBoxPreference) getPreferenceScreen().findPreference("SP_KEY_LOW_LATENCY_AUDIO_SUPPORT");
        if (LowLatencySupport != null) {
        	LowLatencySupport.setChecked(preferences.getLowLatencyAudioSupport().booleanValue());
        }

        
        // Specify IP
        if(AppMode.getInstance().isSpecifyIpAllowed()){
            Preference specifyip = getPreferenceScreen().findPreference(
            		getString(R.string.pref_key_specify_ip));
            if (specifyip != null) {
            	specifyip.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        
                    	setHasOptionsMenu(false);
                    	
                        
                    	// Unlike the account page, FragmentSpecifyIP replaces the content. It is
                    	// kept on the back stack so back returns to this list.
                    	getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new FragmentSpecifyIP())
                        .addToBackStack((String)null)
                        .commit();
                        return true;
                    }
                });
                
                specifyip.setEnabled(true);
            }
        }else{
        	// Without permission to specify an IP, the whole advanced category and everything
        	// under it is disabled.
        	setTreeEnabled(getPreferenceScreen().findPreference(getString(R.string.pref_key_category_advanced)), false);
        }
        
        // PreferenceMainSettingsActivity sets this flag from its launching intent. performClick
        // runs the account listener set above, so this path needs the account preference to exist.
        Bundle bundle = getArguments();
    	if(bundle != null && bundle.getBoolean("showNotification")){
    		accountPreference.performClick();
    	}
    }
    
    @Override
    public void onPause() {
    	
        super.onPause();
    }
    
    @Override
    public void onStart() {
    	logger.trace("");
    	super.onStart();
    	
    	ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(actionBar != null){
        	actionBar.setTitle(R.string.menu_settings);
        }
        
        // Re-evaluated on every start, so a development flag turned on while this fragment was
        // stopped shows up on return. The experimental category is always disabled.
        setTreeEnabled(getPreferenceScreen().findPreference(getString(R.string.pref_key_category_development)), 
        		preferences.isDevelopmentEnabled());
        setTreeEnabled(getPreferenceScreen().findPreference(getString(R.string.pref_key_category_experimental)), 
        		false);
        
        // This listener must stay paired with the removal in onStop(), or the monitor keeps calling
        // into a detached fragment.
        sessionMonitor.addListener(stateListener);
    }
    
    @Override
	public void onStop() {
    	logger.trace("");
		super.onStop();
		sessionMonitor.removeListener(stateListener);
	}


    // Updates the account summary for the given session state
    private class StateSummaryUpdater implements Runnable {
        private State state;

        public StateSummaryUpdater(State state) {
            this.state = state;
        }

        @Override
        public void run() {
            // The summary starts as not logged in, and only ST_LOGIN replaces it. Any exception,
            // such as getResources() after the fragment detaches, is swallowed.
            try {
                String summary = getResources().getString(R.string.oobe_notloggedin_hit);

                // Only ST_LOGIN shows the logged-in text. Every other state, including any not
                // listed, shows not logged in.
                switch (state) {
	                case ST_LOGIN:
	                	summary = getResources().getString(R.string.oobe_loggedin_hit);
	                    break;
	                case ST_LOGOUT:
	                	summary = getResources().getString(R.string.oobe_notloggedin_hit);
	                    break;
	                case ST_DOING_LOGIN:
	                case ST_DOING_LOGOUT:
	                case ST_DOING_CANCEL:
	                	summary = getResources().getString(R.string.oobe_notloggedin_hit);
	                    break;
                }

                if (accountPreference != null) {
                	accountPreference.setText(summary);
                }
            } catch (Exception ex) {

            }
        }
    }
    
    /**
     * The State argument passed in is what the summary shows. runOnUiThread applies the update on
     * the main thread, at once if the callback is already there.
     */
    private LoginStateListener stateListener = new LoginStateListener() {
        @Override
        protected void onStateChanged(LoginProgress progress, State old) {
            logger.trace("state:{}", old);
            getActivity().runOnUiThread(new StateSummaryUpdater(old));
        }
    };
    
    /**
     * Recursively sets the enabled flag on a preference and, for groups, on every descendant,
     * depth-first. A null preference is ignored. For example, a category with a leaf and a
     * subgroup of three leaves receives six calls in all.
     */
    private static void setTreeEnabled(Preference preference, boolean enable){
    	if(preference == null)
			return;
		
		preference.setEnabled(enable);

		if(preference instanceof PreferenceGroup){
			PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
			int allCount = preferenceGroup.getPreferenceCount();
			for(int i = 0; i < allCount; i++){
				Preference childPreference = preferenceGroup.getPreference(i);
				setTreeEnabled(childPreference, enable);
			}
		}
    }
}
