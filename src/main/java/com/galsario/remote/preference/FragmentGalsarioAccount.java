/*
 * Shows the account settings screen with the stored email and the decrypted password in read-only
 * fields, plus a server URL row only in STE mode. It also offers actions to reconnect, sign out,
 * open the feature shop or account-info page, and clear the ServerListFilter. onCreate stores the
 * LoginProgressManager in a static field before initViews and loadAccount run. The login listener
 * is attached in onStart and removed in onStop, so state changes reach this screen only between
 * those calls, each passed to AccountStateUpdater on the UI thread. Dialogs are built on demand in
 * onCreateDialog for id 27 and for CLEAR_OSC_REQUEST.
 */
package com.galsario.remote.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.navigation.NavController;

import com.galsario.remote.cloud.portal.PortalManager;
import com.galsario.remote.cloud.portal.PortalStatus;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.dialog.NoNetworkDialog;
import com.galsario.remote.iap.IAPShopViewPagerActivity;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.progress.LoginProgress;
import com.galsario.remote.progress.LoginProgressManager;
import com.galsario.remote.progress.LoginStateListener;
import com.galsario.remote.progress.STLoginState;
import com.galsario.remote.security.CryptoHelper;
import com.galsario.remote.serverlist.ServerListFilter;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.utils.ViewUtil;

public class FragmentGalsarioAccount extends Activity {

	final StLogger logger = StLogger.instance("ST-Main", 3);

	/**
	 * Set in loadAccount and read later by the sign-out handler.
	 */
	SharedPreferences prefs = null;

	private EditText emailText;

	private EditText passwordText;
	TextView logStatus;
	Button reconnectButton;
	ProgressBar reconnectProgress;
	Button signOutButton;
	LinearLayout accountInfoLink;
	LinearLayout featureShopLink;
	
	
	/**
	 * Both stay null outside STE mode, because initViews only looks them up in STE mode.
	 */
	private TableRow	scUrlRow	= null;
	private EditText	scUrlText	= null;

	/**
	 * Dialog id for the clear confirmation. It differs from the no-network id 27, so
	 * onCreateDialog can tell the two apart.
	 */
	private static final int CLEAR_OSC_REQUEST = 100;
	private TextView clearAllOscLink;
	
	/**
	 * Static, and reassigned by every onCreate from getInstance with the application context.
	 */
	static LoginProgressManager progressManager;
	/**
	 * runOnUiThread runs the updater at once when already on the UI thread and posts it otherwise,
	 * so the callback can be delivered from any thread.
	 */
	private LoginStateListener loginStateListener = new LoginStateListener() {
		@Override
		protected void onStateChanged(LoginProgress progress, STLoginState.State state) {

			if (logger.vable())
				logger.v("FragmentGalsarioAccount::onStateChanged state:" + state);
			runOnUiThread(new AccountStateUpdater(FragmentGalsarioAccount.this, state));
		}
	};

	/* --- Activity life cycle --- */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.settings_galsario_account);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title_settings);

		// Must be set before onStart, which registers the listener on it.
		progressManager = LoginProgressManager.getInstance(getApplicationContext());

		initTitleBar();
		initViews();
		loadAccount();

		ViewUtil.setupWindow(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (logger.vable())
			logger.v("FragmentGalsarioAccount::onStart");
		// Paired with removeListener in onStop, so the manager only holds this listener while the
		// activity is started.
		progressManager.addListener(loginStateListener);
	}

	@Override
	protected void onStop() {
		if (logger.vable())
			logger.v("FragmentGalsarioAccount::onStop");
		super.onStop();

		progressManager.removeListener(loginStateListener);
	}

	/* --- Activity UI related --- */
	private void initTitleBar() {
		LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_bar_home);
		TextView titleText = (TextView) findViewById(R.id.title_bar_text);

		if (AppMode.isSte()) {
			titleText.setText(R.string.settings_header_galsario_account_ste);
		} else {
			titleText.setText(R.string.settings_header_galsario_account);
		}

		titleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
	}

	private void initViews() {
		emailText = (EditText) findViewById(R.id.email_text);
		passwordText = (EditText) findViewById(R.id.password_text);
		logStatus = (TextView) this.findViewById(R.id.log_stat);
		reconnectButton = (Button) this.findViewById(R.id.reconnect_button);
		reconnectProgress = (ProgressBar) findViewById(R.id.reconnect_progressBar);
		signOutButton = (Button) findViewById(R.id.sign_out_btn);
		featureShopLink = (LinearLayout) findViewById(R.id.featureshop_link);
		accountInfoLink = (LinearLayout) findViewById(R.id.accountifo_link);
		clearAllOscLink = (TextView)findViewById(R.id.clearall_osc_link);

		if ( AppMode.isSte() ) {
			scUrlRow	= (TableRow) findViewById( R.id.sc_url_ste );
			scUrlText	= (EditText) findViewById(R.id.sc_url_text);
		}
	}

	/**
	 * Must run after initViews, because every field and button it touches is looked up there.
	 */
	private void loadAccount() {
		prefs = Common.getPreferences(getApplicationContext());
		String user = Common.getEmail(prefs);
		String psd = Common.getPassword(prefs);
		
		// In STE mode an empty stored password is replaced by Common.DEFAULT_STE_PASSWORD, which
		// then goes through decrypt just like a stored value.
		if (AppMode.isSte() && TextUtils.isEmpty(psd)) {
			psd = Common.DEFAULT_STE_PASSWORD;
		}

		// The stored value is decrypted first. Any exception, or an empty value, leaves psd null,
		// and setText(null) shows an empty field instead of the encrypted text.
		if (!TextUtils.isEmpty(psd)) {
			try {
				psd = CryptoHelper.getInstance(getApplicationContext()).decrypt(psd);
			} catch (Exception e) {
				if (logger.eable())
					logger.e("FragementGalsarioAccount::initView e:" + e.toString());
				psd = null;
			}
		} else {
			psd = null;
		}
		emailText.setText(user);
		passwordText.setText(psd);
		// Both fields only display values, so disabling and unfocusing them prevents editing here.
		emailText.setEnabled(false);
		emailText.setFocusable(false);
		passwordText.setEnabled(false);
		passwordText.setFocusable(false);
		
		// In STE mode the server URL is shown read-only in the row found by initViews.
		if (AppMode.isSte()) {
			String scUrl = Common.getServerUrl(prefs);
			scUrlRow.setVisibility(View.VISIBLE);
			scUrlText.setText(scUrl);
			scUrlText.setEnabled(false);
			scUrlText.setFocusable(false);
		} else if (scUrlRow != null) {
			scUrlRow.setVisibility(View.GONE);
		}

		reconnectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressManager.reconnect();
			}
		});

		// Clears the stored password and login token before logout, then returns result code 1 to
		// the caller and closes.
		signOutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Common.setPassword(prefs, null);
				Common.setLoginToken(prefs, null);

				progressManager.logout();

				setResult(1);
				finish();
			}
		});
		
		// The shop link is shown only when the feature shop is enabled.
		if (AppMode.getInstance().isFeatureShopEnabled()) {
			featureShopLink.setVisibility(View.VISIBLE);
			featureShopLink.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the shop only with a network connection and no fatal login error.
					// Otherwise id 27 builds the no-network dialog in onCreateDialog.
					if (NetworkHelper.isNetworkConnected(featureShopLink.getContext()) && !LoginProgressManager.hasFatalError()) {
						startActivity(new Intent(FragmentGalsarioAccount.this, IAPShopViewPagerActivity.class));
					} else {
						// no network dialog
						showDialog(27);
					}
				}
			});
		} else {
			featureShopLink.setVisibility(View.GONE);
		}

		// Visibility follows the portal's account-info availability, checked once while the screen
		// is created.
		if (PortalManager.getInstance().isAccountInfoAvailable()) {
			accountInfoLink.setVisibility(View.VISIBLE);
			accountInfoLink.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (NetworkHelper.isNetworkConnected(accountInfoLink.getContext()) && !LoginProgressManager.hasFatalError()) {
						// the page is the settings graph's nav_account_info, opened in its host by the graph's deep-link ids
						startActivity(new Intent(FragmentGalsarioAccount.this, PreferenceViewActivity.class).putExtra(
								NavController.KEY_DEEP_LINK_IDS, new int[] {R.id.preference_view_graph, R.id.nav_account_info}));
					} else {
						// no network dialog
						showDialog(27);
					}
				}
			});
		} else {
			accountInfoLink.setVisibility(View.GONE);
		}
		
		clearAllOscLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only opens the confirmation dialog; the clear itself runs when OK is pressed.
				showDialog(CLEAR_OSC_REQUEST);
			}
		});
	}

	/**
	 * Portal notification text takes precedence over the default fatal-error message. The hint is
	 * hidden when neither applies.
	 */
	final void showNotification() {

		if (logger.vable())
			logger.v("FragmentGalsarioAccount::showNotification");
		if (PortalStatus.hasNotification()) {
			// Relies on the latest response carrying notification info whenever hasNotification is
			// true.
			String msg = PortalStatus.getLatestResponse().getNotification().getInfo().getText();
			findViewById(R.id.notification_hint).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.notification_msg)).setText(msg);
			((ImageView) findViewById(R.id.notification_icon))
					.setImageResource(R.drawable.user_notification_hint);
		} else if (LoginProgressManager.hasFatalError()) {
			String msg = getResources().getString(R.string.settings_notification_default);
			findViewById(R.id.notification_hint).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.notification_msg)).setText(msg);
			((ImageView) findViewById(R.id.notification_icon))
					.setImageResource(R.drawable.user_notification_hint_fatal);
		} else {
			findViewById(R.id.notification_hint).setVisibility(View.GONE);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;
		switch (id) {

			case 27: {
				dialog = new NoNetworkDialog(this, id);
			}
			break;
			
			case CLEAR_OSC_REQUEST: {
				dialog = new AlertDialog.Builder(FragmentGalsarioAccount.this)
					.setTitle(R.string.clear_osc_dialog_title)
					.setMessage(R.string.clear_osc_dialog_msg)
					.setCancelable(true)
					.setPositiveButton(R.string.ok_button,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Runs only on OK; cancel just dismisses the dialog.
									ServerListFilter.getInstance(FragmentGalsarioAccount.this).clearAll();
								}
							})
					.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	// cancel
	                    }
					}).create(); 
			} break;
			
			default:
				break;
		}

		return dialog;
	}

}
