/*
 * Shows the app's settings screen as a list of preference headers chosen by app mode, and opens
 * the account page directly when launched with the showNotification extra. An auth-failure
 * broadcast is received while the screen exists (registered in onCreate, unregistered in
 * onDestroy) and goes through showErrorDialog to showDialog(29), where onCreateDialog builds the
 * error dialog and onPrepareDialog fills in its message and title. Confirming that dialog restarts
 * the app at login, and onResume does the same for a logged-in user who has no network.
 */
package com.galsario.remote.preference.pad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.galsario.remote.ActivityLayoutHelper;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.dialog.ConfirmDialog;
import com.galsario.remote.dialog.LoginRequiredDialog;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class PreferenceSettings extends PreferenceActivity {
	@SuppressWarnings("unused")
	private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
	/**
	 * Read from the launch intent only when that intent carries no data string; when true on a
	 * single pane, the account page is opened at once.
	 */
	private boolean showNotification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityLayoutHelper layoutHelper = new ActivityLayoutHelper(this);
		layoutHelper.setTitle(R.string.menu_settings);
		layoutHelper.setHomeEnabled(true, 0);
		
		ViewUtil.setMultiPane(this.isMultiPane());

		if(TextUtils.isEmpty(getIntent().getDataString())){
			// With no extras, getExtras() returns null and the call throws, which is caught here,
			// so showNotification stays false.
			try{
				showNotification = getIntent().getExtras().getBoolean("showNotification");				
				// Removed from the intent so that later reads of getIntent() no longer see the
				// flag.
				getIntent().removeExtra("showNotification");
			}catch(Exception e){
				
			}			
		}
		// In multi-pane the header list and its fragment show side by side, so the panel is pushed
		// only on a single pane.
		if (showNotification && !ViewUtil.isMultiPane()) {
			startPreferencePanel(FragmentGalsarioAccount.class.getName(), null, 0, null, null, 0);
		}


		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BC_BE_BASE_AUTH_FAILED");
		// From API 33 a receiver flag can be given; RECEIVER_NOT_EXPORTED keeps other apps from
		// delivering this action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(authFailedReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(authFailedReceiver, intentFilter);
		}
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		// Load the headers
		loadSettingsHeaders(target);
		ViewUtil.applyWindowStyle(this);
	}

	/**
	 * STE mode wins over the specify-IP policy; isValidFragment reuses this choice so the
	 * fragments it accepts match the shown list.
	 */
	private void loadSettingsHeaders(List<Header> target) {
		AppMode policy = AppMode.getInstance();
		if(AppMode.isSte()) {
			this.loadHeadersFromResource(
					R.xml.preference_headers_settings_hide_specifyip_ste, target);
		} else if( policy.isSpecifyIpAllowed()) {
			this.loadHeadersFromResource(R.xml.preference_headers_settings,
					target);
		} else {
			this.loadHeadersFromResource(
					R.xml.preference_headers_settings_hide_specifyip, target);
		}
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Accepts the account fragment, any class in this package or its subpackages (name prefix
		// plus a dot), or a fragment named by the current headers; a null or empty name is
		// rejected.
		if (TextUtils.isEmpty(fragmentName)) {
			return false;
		}
		if (FragmentGalsarioAccount.class.getName().equals(fragmentName)) {
			return true;
		}
		Package pkg = PreferenceSettings.class.getPackage();
		if (pkg != null && fragmentName.startsWith(pkg.getName() + ".")) {
			return true;
		}
		List<Header> headers = new ArrayList<Header>();
		loadSettingsHeaders(headers);
		for (Header header : headers) {
			if (fragmentName.equals(header.fragment)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only on a single pane, where a header click opens a separate sub page, is the sub page
		// marked open.
		if (!this.isMultiPane())
			Common.setSubPageOpened(true);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		// Id 27 builds the login-required dialog and id 29 the login error dialog; any other id
		// returns null.
		AlertDialog dialog = null;
		switch (id) {
		case 27:
			dialog = new LoginRequiredDialog(this, id);
			break;
		case 29: {
			dialog = new LoginErrorDialog(this, this);
			break;
		}
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		switch (id) {
		// Runs on every showDialog(29), so a fresh message from the latest bundle replaces the old
		// one; a missing or empty message leaves the dialog's text as it was.
		case 29: {
			String msg = null;
			if (null != args && args != null) {
				msg = args.getString("Message");
				if (!TextUtils.isEmpty(msg)) {
					((AlertDialog) dialog).setMessage(msg);
				}
			}

			dialog.setTitle(getString(R.string.oobe_login_diag_err_title));
			break;
		}
		default:
			break;
		}
	}

	protected void showErrorDialog(String msg) {
		Bundle data = null;
		// An empty or null message sends a null bundle, so the dialog keeps its earlier message.
		if (!TextUtils.isEmpty(msg)) {
			data = new Bundle();
			data.putString("Message", msg);
		}

		this.showDialog(29, data);
	}

	/**
	 * Built with the object itself, so it already exists when onCreate registers it.
	 */
	protected BroadcastReceiver authFailedReceiver = new AuthFailedReceiver(this);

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
		// A logged-in user with no network is sent back to login; otherwise STE mode runs its
		// resume hook before the activity resumes.
		if (!NetworkHelper.isNetworkConnected(this) && ((RemoteApp) getApplication()).getAccountHolder().isLoggedIn()) {
			Common.restartToLogin(this, false, false);
		} else {
			if(AppMode.isSte()) {
				Common.onSteResume(this);
			}
		}

		super.onResume();
	}

	@Override
	protected void onUserLeaveHint() {
		if (AppMode.isSte())
			Common.setUserLeft(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(authFailedReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The action bar's home button closes the screen.
		case android.R.id.home:

			finish();
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Any button press dismisses the dialog and restarts the app at login, using the dialog's
	 * owner activity.
	 */
	static class LoginErrorDialog extends ConfirmDialog {
		final PreferenceSettings settings;

		LoginErrorDialog(PreferenceSettings paramSettings, Context paramContext) {
			super(paramContext);
			this.settings = paramSettings;
		}

		@Override
		public void onClick(DialogInterface paramDialogInterface, int paramInt) {
			super.onClick(paramDialogInterface, paramInt);
			paramDialogInterface.dismiss();
			Common.restartToLogin(getOwnerActivity(), true, false);
		}
	}

	static class AuthFailedReceiver extends BroadcastReceiver {
		final PreferenceSettings settings;

		AuthFailedReceiver(PreferenceSettings paramSettings) {
		  this.settings = paramSettings;
		}

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
		  // Only the auth-failed action is handled, and a broadcast without extras shows nothing.
		  if (paramIntent.getAction().equals("BC_BE_BASE_AUTH_FAILED")) {
		    Bundle localBundle = paramIntent.getExtras();
		    if (localBundle != null) {
		      String str = localBundle.getString("Message");
		      settings.showErrorDialog(str);
		    }
		  }
		}
	}
}
