/*
 * Runs a sign-in screen that collects a server URL (in STE mode), an email and a password, and
 * fills them from saved shared-preference values. Login itself is delegated to a shared
 * LoginProgressManager. onCreate parses the launch extras and an optional URI query, may relaunch
 * itself in the other product mode, and then builds the views and a Handler. Clicks and
 * login-state callbacks become Messages, so state changes are processed on that Handler, and
 * updateView routes them to onLogined or onLogouted. Account values are written to "temp"
 * preference keys before login and copied to the "last" keys only when MainActivity is started.
 */
package com.galsario.remote.cloud.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsario.remote.MainActivity;
import com.galsario.remote.cloud.CreateAccountSuccess;
import com.galsario.remote.ActivityLayoutHelper;
import com.galsario.remote.analytics.event.EventReporter;
import com.galsario.remote.bean.UrlLaunchBean;
import com.galsario.remote.cloud2.CloudManager;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.cloud2.task.TaskResult;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.config.ConfigPolicy;
import com.galsario.remote.dialog.CertErrorDialog;
import com.galsario.remote.dialog.InvalidPasswordDialog;
import com.galsario.remote.dialog.CommonProgressDialog;
import com.galsario.remote.dialog.PanelDialog;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.progress.BaseHandler;
import com.galsario.remote.progress.LoginProgress;
import com.galsario.remote.progress.LoginProgressManager;
import com.galsario.remote.progress.LoginStateListener;
import com.galsario.remote.progress.STLoginState;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.Common.ProductType;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.Spid;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.utils.StPattern;
import com.galsario.remote.security.CryptoHelper;
import com.galsario.remote.security.HashUtils;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.ViewUtil;

import java.net.URL;

/**
 * The activity is its own click listener for the sign-in button, links and title line, and its own
 * focus listener for the password field.
 */
public class STELoginActivity extends FragmentActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Dialog ids for the legacy showDialog API: onCreateDialog builds each dialog once per id, and
	 * onPrepareDialog refreshes it before every show.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private static final int DIALOG_NETWORK_ERROR = 1;
	private static final int DIALOG_RESET_WARNING = 2;
	private static final int DIALOG_RESET_FAILED = 3;
	private static final int DIALOG_PANEL = 4;
	private static final int DIALOG_LOGIN_TIMEOUT = 5;
	private static final int DIALOG_FORGOT_PASSWORD = 6;
	private static final int DIALOG_NOT_ALLOWED = 7;
	private static final int DIALOG_CERT_ERROR = 10;
    private static final int DIALOG_ACTIVATE_FAILED = 11;
    private static final int DIALOG_ACTIVATE_SUCCESS = 12;
    private static final int DIALOG_INPUT_ERROR = 13;
    private static final int DIALOG_INVALID_PASSWORD = 17;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_RESET_PASSWORD = 105;
    private static final int REQUEST_LICENSES = 106;
    private static final int REQUEST_NEW_ACCOUNT = 107;
    private static final int REQUEST_NEW_ACCOUNT2 = 108;
    
	/**
	 * Assigned at the end of onCreate and used by startCloudAccessTask; onLogouted uses its own
	 * local reference instead.
	 */
	private static CloudManager cloudManager;
	final StLogger logger = StLogger.instance("ST-Login", 3);
	SharedPreferences prefs = null;

	private TextView pannelTitle;
	private TextView pannelSubTitle;
	private ScrollView contentScrollView;
	private LinearLayout contentPanel;
	private TextView urlTitle;
	EditText urlText;
	EditText emailText;
	EditText passwordText;

	private CheckBox stayLoginCheckBox;
	private TextView forgotPasswordLink;
	private TextView createAccountLink;
	private TextView connectSplashServerLink;
	private TextView connectScServerLink;
	Button signInButton;
	
	private InputValidator<String> urlValidator;
	private InputValidator<String> emailValidator;
	private InputValidator<String> passwordValidator;
	
	/**
	 * Non-empty flags for the three fields, set by the validators and read by updateSignInButton
	 * and focusFirstEmptyInput.
	 */
	boolean passwordFilled = false;
	boolean emailFilled = false;
	boolean urlFilled = false;

	/**
	 * While true, clearPasswordOnce wipes the stored last password; the network-error branches set
	 * it false so no later clearPasswordOnce call wipes it.
	 */
	boolean clearPasswordPending = true;

	/**
	 * True until autoLoginIfNeeded runs once; it is kept across instance-state saves, and logout
	 * codes 0 or 1 retry auto login while it is still true.
	 */
	private boolean autoLoginPending = true;
	/**
	 * Set after an automatic sign-in click, forwarded to MainActivity as IS_AUTO_SIGNIN, and
	 * cleared on every logout notification.
	 */
	private boolean autoLoggingIn = false;
	
	Handler messageHandler;
	/**
	 * Chosen in onLogouted for error 6; the login-timeout dialog uses it to show or hide its
	 * positive button and to relabel the negative one.
	 */
	boolean firstLoginAttempt = false;
	private Dialog panelDialog =null;

	/**
	 * Server and email of the previous login, refreshed in loginServer from the temp keys or, if
	 * the temp URL is empty, from the last keys.
	 */
	public static String lastServerUrl = "";
	public static String lastEmail = "";
	
	/**
	 * Starts as an empty bean and is replaced by an STE_URL_BEAN extra or filled from URI query
	 * parameters.
	 */
	private UrlLaunchBean urlLaunchBean = new UrlLaunchBean();
	private boolean launchedFromUrl = false;
	/**
	 * Both flags come from extras that restartForProduct adds when it relaunches this activity.
	 */
	private boolean keepPassword = false;
	private boolean doNotSignIn = false;
	
	LoginProgressManager loginManager;

	// Message definition for Message handler
	private final int MSG_DOING_LOGIN = 1;
	/**
	 * Message codes handled by messageHandler; MSG_LOGIN_FINISHED is the action of the progress
	 * dialog's Cancel button, so it means a user cancel.
	 */
	private final int MSG_LOGIN_FINISHED = 2;
	private final int MSG_DOING_LOGOUT = 3;
	private final int MSG_NOTIFY_LOGIN_STATE_CHANGE = 4;
	private final int MSG_NOTIFY_LOGIN_TIMEOUT = 5;
	
	/**
	 * Setup order matters: views are bound before the mode check because restartForProduct reads
	 * the fields through saveTempAccountInfo.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(logger.vable()) 
			logger.v("STELoginActivity::onCreate");
		super.onCreate(savedInstanceState);
		// Honeycomb and later use ActivityLayoutHelper with the back control hidden; older
		// versions must request the custom title feature before setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setContentView(R.layout.account_frame);
			ActivityLayoutHelper oe = new ActivityLayoutHelper(this);
			oe.setBackVisible(false);
		} else {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			this.setContentView(R.layout.account_frame);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.main_custom_title_login);
		}
		prefs = Common.getPrefs(this);
		bindViews();	
		// Runs before the mode check because it sets launchedFromUrl and, for a URI launch, forces
		// the STE product type.
		parseLaunchIntent();
		
		// For a normal launch, the stored mode (STE by default) must match AppMode; on a mismatch
		// the activity relaunches itself and this instance returns before the handler and view
		// setup.
		if (!launchedFromUrl) {
			boolean isSteMode = prefs.getBoolean("SP_KEY_IN_STE_MODE", true);
			if (isSteMode && AppMode.isSte() == false) {
				restartForProduct(ProductType.STE, false, false);
				return;
			}
			if (isSteMode == false && AppMode.isStb() == false) {
				restartForProduct(ProductType.STB, false, false);
				return;
			}
		}

		Common.initConfig(this);
		// Must come before initView: initView posts a runnable that may click sign-in, which needs
		// messageHandler and loginManager.
		initProgressAndHandler();
		initView();

		cloudManager = CloudManager.getInstance(getApplicationContext());
		PortalStatus.fetch(getApplicationContext());
	}

	/**
	 * Reads the DONOT_SIGNIN, KEEP_PWD and STE_URL_BEAN extras, then the query of any data URI.
	 * Values from a URL launch are written to preferences as both last and temp values so initView
	 * can show them.
	 */
	private void parseLaunchIntent() {
		// Get bundle from intent
		Bundle localBundle = this.getIntent().getExtras();
		if (localBundle != null) {
			this.doNotSignIn = localBundle.getBoolean("DONOT_SIGNIN", false);
			this.keepPassword = localBundle.getBoolean("KEEP_PWD", false);
			UrlLaunchBean bean = (UrlLaunchBean) localBundle
					.getSerializable("STE_URL_BEAN");
			if (bean != null) {
				this.urlLaunchBean = bean;
				launchedFromUrl = true;
			}
		}
		
		// A fresh launch (no DONOT_SIGNIN) drops temp account values left over from an earlier
		// relaunch.
		if (!doNotSignIn)
			clearTempAccountPrefs();

		Uri uri = this.getIntent().getData();
		if (uri != null) {
			launchedFromUrl = true;
			if (this.urlLaunchBean == null) {
				this.urlLaunchBean = new UrlLaunchBean();
			}
			// Any data URI forces STE mode regardless of the stored mode preference.
			AppMode.setProductType(ProductType.STE);
			
			String strUrl = uri.toString();
			strUrl = strUrl.substring(strUrl.indexOf('?') + 1);
			String[] params = strUrl.split("&");
			String line;
			String[] para;
			boolean opGot = false;
			for (int i=0; i<params.length; i++) {
				line = params[i];
				// Pairs that do not split into exactly two parts are skipped: "password=a=b" gives
				// three parts, and "email=" gives one because split drops the trailing empty
				// string.
				para = line.split("=");
				if (para == null || para.length != 2)
					continue;
				// Keys and the yes/activate values are compared case-insensitively. Any op key
				// marks opGot, but only op=activate turns the bean into an activation request.
				if (para[0].compareToIgnoreCase("op") == 0) {
					if (para[1].compareToIgnoreCase("activate") == 0) {
						urlLaunchBean.bIsLogin = false;
					}
					opGot = true;
				} else if (para[0].compareToIgnoreCase("url") == 0) {
					urlLaunchBean.setURL(para[1]);
				} else if (para[0].compareToIgnoreCase("email") == 0) {
					urlLaunchBean.setEmail(para[1]);
				} else if (para[0].compareToIgnoreCase("password") == 0) {
					urlLaunchBean.setPassword(para[1]);
				} else if (para[0].compareToIgnoreCase("activation") == 0) {
					urlLaunchBean.setActivation(para[1]);
				} else if (para[0].compareToIgnoreCase("setpassword") == 0) {
					urlLaunchBean.setPresetPassword(para[1]);
				}  else if (para[0].compareToIgnoreCase("ignorecert") == 0) {
					logger.d("OOBELogin::create() - parse url param - cert = " + para[1]);
					if (para[1].compareToIgnoreCase("yes") == 0) {
						ConfigPolicy policy = (ConfigPolicy)AppMode.getPolicy();
						policy.setIgnoreCert(true);
					}
				} else if (para[0].compareToIgnoreCase("autologin") == 0) {
					if (para[1].compareToIgnoreCase("yes") == 0) {
						urlLaunchBean.setAutoLogin(true);
					}
				} else if (para[0].compareToIgnoreCase("autoactivate") == 0) {
					if (para[1].compareToIgnoreCase("yes") == 0) {
						urlLaunchBean.setAutoActivate(true);
					}
				} else if (para[0].compareToIgnoreCase("autosetpasswd") == 0) {
					if (para[1].compareToIgnoreCase("yes") == 0) {
						urlLaunchBean.setAutoSetPassword(true);
					}
				} else if (para[0].compareToIgnoreCase("connectbyname") == 0) {}
				else if (para[0].compareToIgnoreCase("connectbyuuid") == 0) {}
				else if (para[0].compareToIgnoreCase("mergesaved") == 0) {}
				else if (para[0].compareToIgnoreCase("saveall") == 0) {}
			}
			// An activation code without an explicit op also switches the bean from login to
			// activation.
			if  (urlLaunchBean.getActivation() != null 
					&& urlLaunchBean.getActivation().length() > 0
					&& opGot == false) {
				urlLaunchBean.bIsLogin = false;
			}
		}
		
		// temporary write info to shared pref from launch param 
		if (launchedFromUrl) {
			if (urlLaunchBean.getURL() != null && urlLaunchBean.getURL().length() > 0) {
				Common.setLastUrl(prefs, urlLaunchBean.getURL());
				Common.setTempUrl(prefs, urlLaunchBean.getURL());
			} else {
				// With no URL parameter, the bean gets the hint string; the stored last and temp
				// URLs are left untouched.
				urlLaunchBean.setURL(getString(R.string.cloud_url_hint_ste));
			}
			Common.setLastEmail(prefs, urlLaunchBean.getEmail());
			Common.setTempEmail(prefs, urlLaunchBean.getEmail());
			String pwd = urlLaunchBean.getPassword();
			// When manual activation is off and an activation code was given, the code is stored
			// in place of the password.
			if (CloudManager.getInstance(getApplicationContext()).manualActivation == false 
					&& (urlLaunchBean.getActivation() != null 
						&& urlLaunchBean.getActivation().length() > 0)) {
				pwd = urlLaunchBean.getActivation();
			}

			// Stored passwords are encrypted; if encrypt throws, enPwd stays "" and an empty last
			// password is written.
			if (pwd != null && pwd.length() > 0) {
				String enPwd = "";
				try {
					enPwd = CryptoHelper.getInstance(getApplicationContext()).encrypt(pwd);
				} catch (Exception e) {
				}
				Common.setLastPassword(prefs, enPwd);
			}
		}
	}

	/**
	 * Nulls six temp keys, both the _STE-suffixed and the unsuffixed variants of prefix, email and
	 * password.
	 */
	private void clearTempAccountPrefs() {
		if (prefs != null) {
			prefs.edit().putString("SP_KEY_CLOUD_TEMP_PREFIX_STE", null).commit();
			prefs.edit().putString("SP_KEY_CLOUD_TEMP_PREFIX", null).commit();
			prefs.edit().putString("SP_KEY_CLOUD_TEMP_EMAIL_STE", null).commit();
			prefs.edit().putString("SP_KEY_CLOUD_TEMP_EMAIL", null).commit();
			prefs.edit().putString("SP_KEY_CLOUD_TEMP_PWD_STE", null).commit();
			prefs.edit().putString("SP_KEY_CLOUD_TEMP_PWD", null).commit();
		}
	}
	
	/**
	 * Detaches the focus and key listeners from the password and email fields and drops view
	 * references before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if(logger.vable()) 
			logger.v("STELoginActivity::onDestroy");
		contentScrollView = null;
		this.panelDialog = null;
		if (passwordText != null) {
			passwordText.setOnFocusChangeListener(null);
			passwordText.setOnKeyListener(null);
			emailText.setOnFocusChangeListener(null);
			emailText.setOnKeyListener(null);
		}
		super.onDestroy();
	}

	/**
	 * Builds messageHandler, which serialises login, logout, state-change and activation-result
	 * work onto one thread.
	 */
	private void initProgressAndHandler() {
		messageHandler = new BaseHandler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// In STE mode a URL that fails isUrlValid stops the login and shows the
				// input-error dialog.
				case MSG_DOING_LOGIN:
					if (AppMode.isSte()) {
						if (isUrlValid() == false) {
							showDialog(DIALOG_INPUT_ERROR);
							break;
						}
					}
					
					// An STE URL that matches the STB server switches products. The email is kept
					// in the unsuffixed temp key, the password and the stored URL and email values
					// are cleared, and the activity relaunches with isSkip true so the current
					// fields are not saved again.
					if (AppMode.isSte() && checkStbUrl()) {
						String email = emailText.getText().toString().trim().toLowerCase();
						if (TextUtils.isEmpty(email) == false) {
							prefs.edit().putString("SP_KEY_CLOUD_TEMP_EMAIL", email).commit();
						}
						prefs.edit().putString("SP_KEY_CLOUD_TEMP_PWD", "").commit();
						prefs.edit().putString("SP_KEY_CLOUD_PWD_ENHANCED", "").commit();
						Common.setTempUrl(prefs, null);
						Common.setTempEmail(prefs, null);
						Common.setLastUrl(prefs, null);
						Common.setLastEmail(prefs, null);
						
						restartForProduct(ProductType.STB, true, false);
						break;
					}
							
					// Login starts only when the network is up and the manager is in ST_LOGOUT; a
					// click during any other state does nothing here.
					if (NetworkHelper.isNetworkConnected(getApplicationContext())) {
						if (loginManager.getStatus().isState(STLoginState.State.ST_LOGOUT)) {

							if (Common.isForceRelogin()) {
								Common.setForceRelogin(false);
							}
							
							loginServer();
						}
					} else {
						// No network: the error text travels in the args bundle, and
						// onPrepareDialog reads it from there.
						clearPasswordPending = false;
						Bundle args = new Bundle();
						args.putString("message", getString(R.string.oobe_login_diag_network_err_text));
						try {
							STELoginActivity.this.showDialog(DIALOG_NETWORK_ERROR, args);
						} catch (Exception ex) {
						}
					}
					break;

			    case MSG_DOING_LOGOUT:
			    	logoutServer(false);
			    	break;
			    	
			    case MSG_LOGIN_FINISHED:
			    	logoutServer(true);
			    	break;
			    	
				case MSG_NOTIFY_LOGIN_STATE_CHANGE:
					updateView(msg.getData());
					break;
					
				// Posted by taskStatusListener after the cloud access task reports. apiState 200
				// or 202 shows activation success, any other value shows failure, and nothing is
				// shown when manual activation is on.
				case MSG_NOTIFY_LOGIN_TIMEOUT:
					if (CloudManager.getInstance(getApplicationContext()).manualActivation == false) {
						try {
							STELoginActivity.this.dismissDialog(DIALOG_PROGRESS);
						} catch (Exception e) {
						}
						enableSigninView(true);
						if (lastApiState != 200 && lastApiState != 202)
							showDialog(DIALOG_ACTIVATE_FAILED);
						else 
							showDialog(DIALOG_ACTIVATE_SUCCESS);
						
					}
					break;
					
				default:
					break;
				}
			}
		};
		loginManager = LoginProgressManager.getInstance(getApplicationContext());
		EventReporter.init(getApplicationContext());
	}

	final boolean checkStbUrl() {
		boolean ret = false;
		String stbUrl = Common.getStbUrl().substring(8/*https*/);
		String inputUrl = urlText.getText().toString().trim()
				.toLowerCase();
		if (!TextUtils.isEmpty(inputUrl) && inputUrl.contains(stbUrl))
			ret = true;
		if(logger.vable()) 
			logger.v("STELoginActivity::checkSTBUrl() ret=" + ret);
		
		return ret;
	}
	
	/**
	 * Inflates the login content into the panel and caches the views; all field access in this
	 * class depends on it running first.
	 */
	private void bindViews() {
		pannelTitle = (TextView) findViewById(R.id.pannel_title);
		pannelSubTitle = (TextView) findViewById(R.id.pannel_sub_title);

		contentScrollView = (ScrollView ) findViewById(R.id.content_scrollview);
		contentPanel = (LinearLayout) findViewById(R.id.pannel_content);
		LinearLayout lLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.account_content_login_ste, null);
		contentPanel.addView(lLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		urlTitle = (TextView) findViewById(R.id.url_title);
		urlText = (EditText) findViewById(R.id.url_text);
		emailText = (EditText) findViewById(R.id.email_text);
		passwordText = (EditText) findViewById(R.id.password_text);

		signInButton = (Button) findViewById(R.id.sign_in_btn);
		
		createAccountLink = (TextView) findViewById(R.id.create_account);
		connectSplashServerLink = (TextView) findViewById(R.id.connect_splash_server);
		connectScServerLink = (TextView) findViewById(R.id.connect_sc_server);
		forgotPasswordLink = (TextView) findViewById(R.id.pwd_forgot);
		stayLoginCheckBox = (CheckBox) findViewById(R.id.stay_login_cb);
	}

	/**
	 * In STE mode the button needs URL, email and password filled; in other modes only email and
	 * password.
	 */
	public void updateSignInButton() {
		if (AppMode.isSte())  {
			if (this.passwordFilled && this.emailFilled && this.urlFilled) {
				signInButton.setEnabled(true);
				signInButton.setClickable(true);
			} else {
				signInButton.setEnabled(false);
				signInButton.setClickable(false);
			}
		} else {
			if (this.passwordFilled && this.emailFilled) {
				signInButton.setEnabled(true);
				signInButton.setClickable(true);
			} else {
				signInButton.setEnabled(false);
				signInButton.setClickable(false);
			}
		}
	}
	
	/**
	 * Applies policy-driven visibility to the title, links and URL field, then attaches validators
	 * and listeners. After that it fills the fields from preferences, decides the stay-login
	 * checkbox and queues the auto-login check.
	 */
	private void initView() {
		if (AppMode.isSte()) {
			pannelTitle.setText(R.string.oobe_login_title_ste);
		} else {
			pannelTitle.setText(R.string.oobe_login_title);
		}

		// password typeface
		passwordText.setTypeface(Typeface.DEFAULT);
		// underline
		ViewUtil.underline(forgotPasswordLink);
		ViewUtil.underline(createAccountLink);
		ViewUtil.underline(connectSplashServerLink);
		ViewUtil.underline(connectScServerLink);
		// listener
		forgotPasswordLink.setOnClickListener(this);		
		// Each optional link gets a click listener only when the policy enables it; otherwise it
		// is hidden with GONE.
		if (AppMode.getPolicy().canCreateAccount())
			createAccountLink.setOnClickListener(this);
		else
			createAccountLink.setVisibility(View.GONE);
		if (AppMode.getPolicy().showSplashServerLink())
			connectSplashServerLink.setOnClickListener(this);
		else
			connectSplashServerLink.setVisibility(View.GONE);
		// url field and sub title
		if (AppMode.getPolicy().showUrlField())	{
			urlTitle.setVisibility(View.VISIBLE);
			urlText.setHint(R.string.cloud_url_hint_ste);
		}
		else {
			urlTitle.setVisibility(View.GONE);
			urlText.setVisibility(View.GONE);
			urlText.setHint(Common.getStbUrl());
		}
		if (AppMode.getPolicy().showSubTitle()) {
			pannelSubTitle.setText(R.string.oobe_login_sub_title);
			pannelSubTitle.setVisibility(View.VISIBLE);
		}
		else
			pannelSubTitle.setVisibility(View.GONE);
		if (AppMode.getPolicy().showScServerLink())
			connectScServerLink.setOnClickListener(this);
		else
			connectScServerLink.setVisibility(View.GONE);
		
		signInButton.setOnClickListener(this);
		// validators
		urlValidator = new InputValidator<String>(urlText) {
			@Override
			public boolean validate(String input) {
				urlFilled = !TextUtils.isEmpty(input);
				updateSignInButton();
				return urlFilled;
			}
		};
		emailValidator = new InputValidator<String>(emailText) {
			@Override
			public boolean validate(String input) {
				emailFilled = !TextUtils.isEmpty(input);
				updateSignInButton();
				return emailFilled;
			}
		};
		passwordValidator = new InputValidator<String>(passwordText) {
			@Override
			public boolean validate(String input) {
				passwordFilled = !TextUtils.isEmpty(input);
				updateSignInButton();
				return passwordFilled;
			}
		};

		passwordText.setOnFocusChangeListener(this);
		// Enter key-down in the password field is consumed by returning true, so it does not
		// trigger the default action; key-up and other keys pass through.
		passwordText.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					return true;
	            } else {
	                return false;
	            }
			}
		});

		// A normal launch uses the last URL, email and password. A relaunch with DONOT_SIGNIN
		// prefers the temp URL and email, falling back to the last ones. It takes the temp
		// password only with KEEP_PWD and stay-login, and otherwise the last password unless
		// stay-login is off or hasPendingAccountChange is true.
		String lastUrl = Common.getLastUrl(prefs);
		String lastEmail = Common.getLastEmail(prefs);
		String lastPwd = Common.getLastPassword(prefs);
		String pwd = null;
		String plainPwd = null;
		boolean saveChecked = Common.isStayLogin(prefs, true);
		boolean accountChanged = hasPendingAccountChange();
		
		String url = lastUrl;
		String email = lastEmail;
		if (doNotSignIn) {
			url = Common.getTempUrl(prefs);
			if (TextUtils.isEmpty(url)) {
				url = lastUrl;
			}
			email = Common.getTempEmail(prefs);	
			if (TextUtils.isEmpty(email)) {
				email = lastEmail;
			}
			
			if (keepPassword && saveChecked) {
				pwd = Common.getTempPassword(prefs);
		    } else {
		    	if (saveChecked == false || accountChanged)
		    		pwd = null;
				else
					pwd = lastPwd;
			}
		} else {
			pwd = lastPwd;
		}
		
		urlText.setText(url);
		// The stored password is encrypted; if decrypt throws, plainPwd stays null and the
		// password field is set from null.
		if (TextUtils.isEmpty(pwd) == false) {
			try {	
				plainPwd = CryptoHelper.getInstance(getApplicationContext()).decrypt(pwd);
			} catch (Exception e) {
				if(logger.eable()) 
					logger.e("STELoginActivity::initView e:" + e.toString());
			}
		}
		// The password is shown only when an email is present; with no email both fields are
		// blanked.
		if (!TextUtils.isEmpty(email)) {
			emailText.setText(email);
			passwordText.setText(plainPwd);
		} else {
			emailText.setText("");
			passwordText.setText("");
		}
		stayLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                STELoginActivity.this.updateSignInButton();
            }
        });
		// post defers the work until after initView returns, so the checkbox and field state set
		// below are in place before autoLoginIfNeeded reads them.
		stayLoginCheckBox.post(new Runnable() {
			public void run() {
				// The stored password is wiped first, but the field still holds the decrypted
				// text, so an automatic sign-in can still use it.
				clearPasswordOnce();
				if (autoLoginPending)
					autoLoginIfNeeded();
			}
		});

		if (AppMode.isSte()) {
			ConfigPolicy policy = (ConfigPolicy)AppMode.getPolicy();
			logger.d("OOBELogin::initView() -- policy=" + policy.allowStayLogin() + ", checked=" + saveChecked + ", url=" + launchedFromUrl);
			
			// When the policy allows stay-login, the box is checked for a URL launch or for a
			// fully empty form, and otherwise follows the saved preference; when it does not, the
			// box is unchecked and disabled.
			if (policy.allowStayLogin()) {
				stayLoginCheckBox.setEnabled(true);
				if (launchedFromUrl)
					stayLoginCheckBox.setChecked(true);
				else if (TextUtils.isEmpty(url) && TextUtils.isEmpty(email) && TextUtils.isEmpty(plainPwd))
					stayLoginCheckBox.setChecked(true);
				else {
					if (saveChecked)
						stayLoginCheckBox.setChecked(true);
					else 
						stayLoginCheckBox.setChecked(false);
				}
			} else {
				stayLoginCheckBox.setChecked(false);
				stayLoginCheckBox.setEnabled(false);
			}
			
			// Unless a URL launch asked for auto login with complete input, a policy that forbids
			// stay-login blanks both the password field and the stored password.
			if (!(urlLaunchBean.getAutoLogin() && isInputComplete()) && !policy.allowStayLogin()) {
				// auto login not enabled, do not auto fill pwd
				passwordText.setText("");
				Common.setLastPassword(prefs, "");
			}
			
			// parsed activation code, go to activation activity
			if (!urlLaunchBean.bIsLogin){
				logger.d("STELoginActivity::initView() -- jump to Activation");
				openActivation();
			}
			prefs.edit().putBoolean("SP_KEY_LOGIN_FIRST", false).commit();
		} else {
			// Outside STE, the first visit opens account creation once, when the policy allows it,
			// and the flag is cleared before the click.
			if (prefs.getBoolean("SP_KEY_LOGIN_FIRST", true)) {
				prefs.edit().putBoolean("SP_KEY_LOGIN_FIRST", false).commit();
				if (AppMode.getPolicy().canCreateAccount())
					createAccountLink.performClick();
			}
		}
		focusFirstEmptyInput();
	}

	/**
	 * Focuses the first empty field in display order, skipping URL outside STE mode.
	 */
	public void focusFirstEmptyInput() {
		if (AppMode.isSte()) {
			if (urlFilled == false)
				urlText.requestFocus();
			else if (emailFilled == false)
				emailText.requestFocus();
			else if (passwordFilled == false )
				passwordText.requestFocus();
		} else {
			if (emailFilled == false)
				emailText.requestFocus();
			else if (passwordFilled == false )
				passwordText.requestFocus();
		}
	}
	
	/**
	 * Runs once: it clears autoLoginPending and re-syncs the checkbox with the saved stay-login
	 * preference. STE URL launches auto sign in only for a login bean with autologin=yes; other
	 * launches follow the stay-login preference.
	 */
	private void autoLoginIfNeeded() {
		autoLoginPending = false;
		boolean checked = Common.isStayLogin(prefs, true);
		stayLoginCheckBox.setChecked(checked);
		boolean isAutoSignin = false;
			
		Bundle localBundle = this.getIntent().getExtras();
		if (localBundle != null) {
			this.doNotSignIn = localBundle.getBoolean("DONOT_SIGNIN", false);
		}
		
		if (doNotSignIn == false) {
			if (AppMode.isSte() && launchedFromUrl) {
				isAutoSignin = (urlLaunchBean.bIsLogin && urlLaunchBean.getAutoLogin());
			} else {
				isAutoSignin = checked;
			}
			
			// performClick goes through onClick, which only queues a message, so autoLoggingIn is
			// set before the login is handled. isInputComplete also normalises the fields.
			if (isAutoSignin && isInputComplete()) {
				// do auto sign in
				signInButton.performClick();
				autoLoggingIn = true;
			} else { // Clear password if no auto Login
				// Without auto sign-in, both the password field and the stored password are
				// cleared; a DONOT_SIGNIN relaunch keeps them.
				passwordText.setText("");
				Common.setLastPassword(prefs, "");
			}
		}
	}
	
	/**
	 * Refills the fields from the last values after account creation succeeds; the password is
	 * shown only when an email is stored.
	 */
	private void reInitView() {
		String lastUrl = Common.getLastUrl(prefs);
		urlText.setText(lastUrl);

		String lastEmail = Common.getLastEmail(prefs);
		String lastPwd = Common.getLastPassword(prefs);
		String pwd = null;
		if (TextUtils.isEmpty(lastPwd) == false) {
			try {
				pwd = CryptoHelper.getInstance(getApplicationContext()).decrypt(lastPwd);
			} catch (Exception e) {
				if(logger.eable()) 
					logger.e("STELoginActivity::reInitView e:" + e.toString());
			}
		}
		if (!TextUtils.isEmpty(lastEmail)) {
			emailText.setText(lastEmail);
			passwordText.setText(pwd);
		} else {
			emailText.setText("");
			passwordText.setText("");
		}
	}
	
	/**
	 * Hides the soft keyboard before acting on any click.
	 */
	@Override
	public void onClick(View layoutView) {
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(layoutView.getWindowToken(), 0);

		switch (layoutView.getId()) {
		case R.id.sign_in_btn:
			if (AppMode.isSte())
				CloudManager.getInstance(getApplicationContext()).prepareLogin();
			
			// The same button toggles: logged in sends a logout, anything else sends a login.
			// enableSignoutView and enableSigninView swap its label.
			if (loginManager.getStatus().isState(STLoginState.State.ST_LOGIN))
				messageHandler.sendEmptyMessage(MSG_DOING_LOGOUT);
			else
				messageHandler.sendEmptyMessage(MSG_DOING_LOGIN);
			break;
		case R.id.pwd_forgot:
			if (AppMode.getPolicy().useForgotPasswordDialog())
				showDialog(DIALOG_FORGOT_PASSWORD);
			else
				startActivityForResult(new Intent(this, ResetPwdActivity.class),
					REQUEST_RESET_PASSWORD);	
			break;
		case R.id.create_account:
			startActivityForResult(new Intent(this, CreateAccountActivity.class), 
					REQUEST_NEW_ACCOUNT);	
			break;
		case R.id.stb_free_trial_btn:
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.free_trial_link_stb)));
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(i);
			break;
		// Switching servers relaunches with isBack true, so the new instance keeps the typed
		// account and password.
		case R.id.connect_splash_server:
			if (AppMode.isSte())
				restartForProduct(ProductType.STB, false, true);
			break;
		case R.id.connect_sc_server:
			if (AppMode.isStb())
				restartForProduct(ProductType.STE, false, true);
			break;
		// The panel opens either as a fragment or as the legacy DIALOG_PANEL, depending on the
		// policy.
		case R.id.oobe_title_line:
			if (AppMode.getPolicy().usePanelFragment()) {
				PanelDialogFragment.newInstance().show(getSupportFragmentManager(), "dialog");
			} else
				showDialog(DIALOG_PANEL);
			
			break;			
		}
	}

	/**
	 * isSkip false saves the typed account to the temp keys first. isSkip adds only DONOT_SIGNIN,
	 * while isBack without isSkip also adds KEEP_PWD. With neither flag there are no extras, as in
	 * the onCreate mode mismatch, so the new instance clears the temp keys it was just given.
	 */
	public void restartForProduct(ProductType product, boolean isSkip, boolean isBack) {
		if (isSkip == false)
			saveTempAccountInfo();
		
		AppMode.setProductType(product);
		prefs.edit().putBoolean("SP_KEY_IN_STE_MODE", (product == ProductType.STE)).commit();
		
		if (loginManager != null)
			loginManager.reset();
		
		Intent intent = new Intent(this, STELoginActivity.class);
		if (isBack || isSkip) {
			Bundle localBundle = new Bundle();
			localBundle.putBoolean("DONOT_SIGNIN", true);
			if (isSkip == false) {
				localBundle.putBoolean("KEEP_PWD", true);
			}
			intent.putExtras(localBundle);
		}
		// NEW_TASK with CLEAR_TASK makes the relaunched instance the only activity in a fresh
		// task; finish also ends this one explicitly.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in_ste, R.anim.push_left_out);
		finish();
	}
	
	/**
	 * Account creation is two steps: an OK from creation opens the success screen, and a non-OK
	 * from that screen finishes this activity. From password reset, result 1 shows the warning
	 * dialog and RESULT_OK shows the failure dialog.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if(logger.vable()) 
			logger.v("STELoginActivity::onActivityResult+ requestCode:"
				+ requestCode
				+ " resultCode:"
				+ resultCode);
		
		contentScrollView.fullScroll(ScrollView.FOCUS_UP); //To focus at top of the scroll view
		switch (requestCode) {
		case REQUEST_NEW_ACCOUNT:
			if (Activity.RESULT_OK == resultCode) {
				startActivityForResult(new Intent(this, CreateAccountSuccess.class), 
						REQUEST_NEW_ACCOUNT2);					
			}
			break;
		case REQUEST_NEW_ACCOUNT2:
			if (Activity.RESULT_OK != resultCode) {
				finish();
			} else {
				reInitView();
			}
			break;
		case REQUEST_RESET_PASSWORD:
			if (resultCode == 1) {
				showDialog(DIALOG_RESET_WARNING);
			} else if (resultCode == Activity.RESULT_OK) {
				showDialog(DIALOG_RESET_FAILED);
			}
			break;
		// A cancelled licenses screen logs out and closes; any other result continues to
		// MainActivity.
		case REQUEST_LICENSES:
			if (resultCode == Activity.RESULT_CANCELED) {
				loginManager.logout();
				finish();
			} else {
				startMainActivity();
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);

		if(logger.vable()) 
			logger.v("STELoginActivity::onActivityResult-");
	}

	// Return true if the url field holds a valid https address
	final boolean isUrlValid() {
		boolean isValid = false;

		String inputUrl = urlText.getText().toString().trim().toLowerCase();
		URL url = null;
		try {
			if (inputUrl.contains("//")) {
				url = new URL(inputUrl);
			} else {
				url = new URL("https://" + inputUrl);
			}
		} catch (Exception e) {}
		
		if (url != null) {
			String protocol = url.getProtocol();
			String host = url.getHost();
			int port = url.getPort();
			isValid = ( TextUtils.isEmpty(protocol) || protocol.equalsIgnoreCase("https") );
			isValid &= (TextUtils.isEmpty(host) == false);
			isValid &= (-1 == port) || (port > 0 && port <=65535);
			isValid &= StPattern.isValidUrl(inputUrl);
		}

		return isValid;
	}
	
	/**
	 * Side effect: the trimmed, lower-cased URL and email are written back into their fields, so
	 * later reads see normalised text; the password is neither trimmed nor lower-cased.
	 */
	private boolean isInputComplete() {
		boolean isComplete = true;
		
		String email = emailText.getText().toString().trim().toLowerCase();
		String pwd = passwordText.getText().toString();
		String url = urlText.getText().toString().trim().toLowerCase();
		urlText.setText(url);
		emailText.setText(email);
		
		if (AppMode.isSte()) {
			if (TextUtils.isEmpty(url))
				isComplete = false;
			if (TextUtils.isEmpty(email))
				isComplete = false;
			if (TextUtils.isEmpty(pwd))
				isComplete = false;
		} else {
			if (TextUtils.isEmpty(email))
				isComplete = false;
			if (TextUtils.isEmpty(pwd))
				isComplete = false;
		}
		
		return isComplete;
	}

	/**
	 * The password field is emptied every time it gains focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.password_text:
			if (hasFocus) {
				((EditText) v).setText("");
			}	
			break;
		default:	
		}
	}

	/**
	 * Returns false (no change) in three cases. The first is empty temp URL and email with a temp
	 * password equal to the last one. The second is all three temp values equal to the last ones,
	 * ignoring case. The third is all temp values empty while a last password exists. For example,
	 * temp email "a@x" against last email "b@x" gives true.
	 */
	private boolean hasPendingAccountChange() {
		if (AppMode.isSte()) {
			boolean isAccountChanged = false;
			String lastUrl = Common.getLastUrl(prefs);
			String lastEmail = Common.getLastEmail(prefs);
			String lastPwd = Common.getLastPassword(prefs);
			
			String saveUrl = Common.getTempUrl(prefs);
			String saveEmail = Common.getTempEmail(prefs);
			String savePwd = Common.getTempPassword(prefs);
			if ((TextUtils.isEmpty(saveUrl) && TextUtils.isEmpty(saveEmail)
							&& (TextUtils.isEmpty(savePwd) == false) && savePwd.equalsIgnoreCase(lastPwd))
					|| ((TextUtils.isEmpty(saveUrl) == false) && saveUrl.equalsIgnoreCase(lastUrl)
							&& (TextUtils.isEmpty(saveEmail) == false) && saveEmail.equalsIgnoreCase(lastEmail)
							&& (TextUtils.isEmpty(savePwd) == false) && savePwd.equalsIgnoreCase(lastPwd))
					|| (TextUtils.isEmpty(saveUrl) && TextUtils.isEmpty(saveEmail) 
							&& TextUtils.isEmpty(savePwd) && (TextUtils.isEmpty(lastPwd) == false))) {
				isAccountChanged = false;
			} else {
				isAccountChanged = true;
			}
			
			return isAccountChanged;
		} else {
			// Same three cases as the STE branch, without the URL.
			boolean isAccountChanged = false;
			String lastEmail = Common.getLastEmail(prefs);
			String lastPwd = Common.getLastPassword(prefs);
			
			String saveEmail = Common.getTempEmail(prefs);
			String savePwd = Common.getTempPassword(prefs);
			if ((TextUtils.isEmpty(saveEmail)
							&& (TextUtils.isEmpty(savePwd) == false) && savePwd.equalsIgnoreCase(lastPwd))
					|| ((TextUtils.isEmpty(saveEmail) == false)
							&& saveEmail.equalsIgnoreCase(lastEmail) 
							&& (TextUtils.isEmpty(savePwd) == false) && savePwd.equalsIgnoreCase(lastPwd))
					|| (TextUtils.isEmpty(saveEmail) 
							&& TextUtils.isEmpty(savePwd) && (TextUtils.isEmpty(lastPwd) == false))) {
				isAccountChanged = false;
			} else {
				isAccountChanged = true;
			}
			
			return isAccountChanged;
		}
	}
	
	/**
	 * Writes nothing unless the form is complete. The URL is written only in STE; email and the
	 * encrypted password always are, and CloudManager is notified. If encrypt throws, a null temp
	 * password is stored.
	 */
	private void saveTempAccountInfo() {
		if (isInputComplete()) {
			String url = urlText.getText().toString().trim().toLowerCase();
			String email = emailText.getText().toString().trim().toLowerCase();
			String pwd = passwordText.getText().toString();
			String enPwd = null;
			try {	
				enPwd = CryptoHelper.getInstance(getApplicationContext()).encrypt(pwd);
			} catch (Exception e) {
				if(logger.eable()) 
					logger.e("STELoginActivity::saveTempAccountInfo e:", e);
			}
			if (AppMode.isSte())  {
				Common.setTempUrl(prefs, url);
			}
			Common.setTempEmail(prefs, email);
			Common.setTempPassword(prefs, enPwd);
			CloudManager.getInstance(getApplicationContext()).onAccountInfoChanged(getApplicationContext());
		}
	}
    
    /**
     * Copies non-empty temp URL and email to the last keys. In STE the password is kept only when
     * the policy and the preference both allow staying logged in; otherwise the last password is
     * emptied and the encrypted value is held in Common.pendingPassword.
     */
    private void persistAccountInfo() {
        String saveUrl = Common.getTempUrl(prefs);
        String saveEmail = Common.getTempEmail(prefs);
        String savePwd = Common.getTempPassword(prefs);
        if (!TextUtils.isEmpty(saveUrl)) {
        	Common.setLastUrl(prefs, saveUrl);
        }
        if (!TextUtils.isEmpty(saveEmail)) {
        	Common.setLastEmail(prefs, saveEmail);
        }
        if (AppMode.isSte())  {
			if (((ConfigPolicy)AppMode.getPolicy()).allowStayLogin() 
					&& Common.isStayLogin(prefs, true)) {
				Common.setLastPassword(prefs, savePwd);
			} else {
				Common.setLastPassword(prefs, "");
				Common.pendingPassword = savePwd;
			}
		} else {
			Common.setLastPassword(prefs, savePwd);
		}
    }

    /**
     * Wipes the stored last password at most once per instance, guarded by clearPasswordPending.
     */
    final void clearPasswordOnce() {
        if (clearPasswordPending) {
			Common.setLastPassword(prefs, "");
			clearPasswordPending = false;
		}
	}

	/**
	 * Persisting runs before MainActivity starts, so the next launch sees the account just used.
	 */
	private void startMainActivity() {
		// persist account info
		persistAccountInfo();

		if (prefs == null) 
			prefs = Common.getPrefs(this);
		
		Intent intent = new Intent(this, MainActivity.class);
		Bundle localBundle = new Bundle();
		localBundle.putBoolean("IS_AUTO_SIGNIN", autoLoggingIn);
		intent.putExtras(localBundle);
		startActivity(intent);

		finish();
	}

	/**
	 * State for the automatic activation path: the running task, the last error text and the API
	 * status that the activation dialogs read.
	 */
	private CloudAccessTask cloudAccessTask = null;
	String errorMessage = "";
	int lastApiState = 0;
	private CloudAccessTask.CaTaskStatusListener taskStatusListener = new CloudAccessTask.CaTaskStatusListener() {
		
		@Override
		public void onCancelled(CloudAccessTask task) {
			
		}
		
		// apiState 400 or above sets errorMessage. 401 uses the server text or a default, while
		// 403 and 404 always use fixed strings. Success and failure both post
		// MSG_NOTIFY_LOGIN_TIMEOUT, which picks the dialog.
		@Override
		public void onStatusChanged(CloudAccessTask task, TaskResult result) {
			if (logger.vable())
				logger.v("onTaskStatusChange - " + result.status + ", apiState=" + result.apiState);
			lastApiState = result.apiState;
			if (result.apiState >= 400) { // Report failed
				errorMessage = Common.getErrorMessage(result);
				switch (result.apiState) {
				case 401:
					if (TextUtils.isEmpty(errorMessage))
						errorMessage = getString(R.string.activate_diag_invalid_code_text);
					break;
				case 403:
					errorMessage = getString(R.string.oobe_login_diag_account_disabled);
					break;
				case 404:
					errorMessage = getString(R.string.oobe_login_diag_account_not_existed);
					break;
				default:
					break;
				}
				if (TextUtils.isEmpty(errorMessage))
					errorMessage = getString(R.string.activate_diag_err_title);
			} 
			
			Message msg = messageHandler.obtainMessage(MSG_NOTIFY_LOGIN_TIMEOUT);
			messageHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Disables the form and shows progress first; only complete input reaches login.
	 */
	final void loginServer() {
		if(logger.vable()) 
			logger.v("STELoginActivity::loginServer");

		enableSigninView(false);
		showDialog(DIALOG_PROGRESS);
		
		if(!isInputComplete()) {
			if(logger.vable()) 
				logger.v("STELoginActivity::loginServer Account info incompleted!");
		} else {	
			if (AppMode.isSte()) {
				CloudManager.getInstance(getApplicationContext()).prepareLogin();
				String url = urlText.getText().toString().trim();
				String email = emailText.getText().toString().trim();
				// The previous server comes from the temp keys, and the email is taken together
				// with it from the last keys when the temp URL is empty.
				lastServerUrl = Common.getTempUrl(prefs);
				lastEmail = Common.getTempEmail(prefs);
				if (TextUtils.isEmpty(lastServerUrl)) {
					lastServerUrl = Common.getLastUrl(prefs);
					lastEmail = Common.getLastEmail(prefs);
				}
				
				ConfigPolicy policy = (ConfigPolicy)AppMode.getPolicy();
				// The comparison ignores case. A different server resets the policy with false,
				// and the same server with a different email resets it with true; both mark the
				// policy not ready and not checked. The same server and email keep the policy.
				if (url.compareToIgnoreCase(lastServerUrl) != 0) {// SC host differs, clear all
					policy.resetPolicy(false, getApplicationContext());
					Common.setPolicyReady(false);
					Common.setPolicyChecked(false);
					if(logger.dable()) 
						logger.d("LoginServer() -- login different sc, clear previous policy status... ");
				} else if (url.compareToIgnoreCase(lastServerUrl) == 0
						&& email.compareToIgnoreCase(lastEmail) != 0) { // same SC host, different account
					policy.resetPolicy(true, getApplicationContext());
					Common.setPolicyReady(false);
					Common.setPolicyChecked(false);
					if(logger.vable()) 
						logger.v("LoginServer() -- login different account, clear previous policy status... ");
				}
			}
			// Temp values are saved before login so that persistAccountInfo and later checks see
			// this attempt.
			saveTempAccountInfo();
			loginManager.login();		
		}
	}

	/**
	 * Cancels any pending cloud access task before logging out; only a user cancel (manualLogout)
	 * re-enables the form here.
	 */
	private void logoutServer(boolean manualLogout) {
		if(logger.vable()) 
			logger.v("STELoginActivity::logoutServer");
		
		if (manualLogout)
			enableSigninView(true);
		
		if (cloudAccessTask != null) {
			cloudAccessTask.cancel();
			cloudAccessTask = null;
		}
		
		loginManager.logout();
	}
	
	/**
	 * Exact, case-sensitive match of temp email and encrypted password against the last values.
	 */
	private boolean isSameAccount() {
		String savedEmail = Common.getTempEmail(prefs);
		String savedPwd = Common.getTempPassword(prefs);
		String lastEmail = Common.getLastEmail(prefs);
		String lastPwd = Common.getLastPassword(prefs);
		boolean ret = true;
		if (savedEmail.equals(lastEmail) && savedPwd.equals(lastPwd))
			ret = true;
		else 
			ret = false;
		
		return ret;
	}

	/**
	 * True when no last password is stored or when the temp and last emails differ.
	 */
	private boolean hasAccountMismatch() {
		String savedEmail = Common.getTempEmail(prefs);
		String lastEmail = Common.getLastEmail(prefs);
		boolean ret = true;
		if (TextUtils.isEmpty(Common.getLastPassword(prefs)) || !savedEmail.equals(lastEmail))
			ret = true;
		else
			ret = false;
		
		return ret;
	}

	/**
     * Clicks the sign in button.
     */
    public void clickSignIn() { 
		// Routes through onClick, so it behaves exactly like a user tap, including keyboard
		// hiding.
		this.signInButton.performClick();
    }
	
	/**
	 * Builds each dialog the first time its id is shown; per-show text is filled in
	 * onPrepareDialog.
	 */
	@Override	
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS: {
			CommonProgressDialog progressDialog = new CommonProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.oobe_login_diag_title));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			// The Cancel button is given a prebuilt MSG_LOGIN_FINISHED message as its action,
			// which leads to logoutServer(true).
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.cancel_button), 
					messageHandler.obtainMessage(MSG_LOGIN_FINISHED));
			break;
		}
		case DIALOG_NETWORK_ERROR: {
			dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.oobe_login_diag_err_title_ste))
					.setMessage(
							getString(R.string.oobe_login_diag_network_err_text))
					.setCancelable(true)
					.setNegativeButton(getString(R.string.ok_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// With manual activation on, OK moves to device activation
									// with the password field cleared.
									if (CloudManager.getInstance(getApplicationContext()).manualActivation)
										openActivateDevice(true);
								}
							}).create();
			break;
		}
		case DIALOG_RESET_WARNING:
			dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.oobe_reset_dialog_waring_ste))
					.setMessage(getString(R.string.oobe_reset_dialog_desc))
					.setCancelable(true)
					.setNegativeButton(getString(R.string.ok_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case DIALOG_RESET_FAILED:
			dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.oobe_reset_dialog_fail))
					.setMessage(
							getString(R.string.oobe_reset_dialog_fail_desc))
					.setCancelable(true)
					.setNegativeButton(getString(R.string.ok_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
			
		case DIALOG_CERT_ERROR:
		{
			DialogInterface.OnClickListener listenerCert = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == AlertDialog.BUTTON_NEGATIVE) {
						finish();
					}
				}
			};
			// Only STE gets a listener, where the negative button closes the activity.
			dialog = new CertErrorDialog(this, AppMode.isSte()?listenerCert:null);
			break;
		}
		case DIALOG_LOGIN_TIMEOUT:
			String title, message;
			if (AppMode.isSte()) {
				title = getString(R.string.oobe_login_diag_err_title_ste);
				message = getString(R.string.cloud_access_timeout_text);
			} else {
				title = getString(R.string.oobe_logintimeout_diag_title);
				message = getString(R.string.oobe_logintimeout_diag_err_desc);
			}
			AlertDialog tmpDialog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(true)
					.setPositiveButton(getString(R.string.ok_button),	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							enableInputView(true);
							CloudManager.getInstance(getApplicationContext()).onAccountInfoChanged(getApplicationContext());
							// Positive re-enables input, tells CloudManager the account changed
							// and opens the panel; negative does the same without the panel.
							showDialog(DIALOG_PANEL);
						}
					}).setNegativeButton(getString(R.string.cancel_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									enableInputView(true);
									CloudManager.getInstance(getApplicationContext()).onAccountInfoChanged(getApplicationContext());
								}
							}).create();

			dialog = tmpDialog;
			// The buttons are adjusted in onShow because they exist only once the dialog is shown;
			// firstLoginAttempt decides whether OK appears.
			tmpDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					
					((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(
							firstLoginAttempt ? View.VISIBLE : View.GONE);
					((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setText(
							firstLoginAttempt ? getString(R.string.cancel_button) : getString(R.string.ok_button));
				}
			});
			break;
		case DIALOG_FORGOT_PASSWORD:
			dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.oobe_login_forgot))
					.setMessage(getString(R.string.oobe_forget_pwd_text_ste))
					.setCancelable(true)
					.setNegativeButton(getString(R.string.ok_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
			break;
		case DIALOG_NOT_ALLOWED: {
			message = getString(R.string.oobe_login_diag_not_allow_text);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.oobe_login_diag_not_allow_title)
					.setMessage(message)
					.setCancelable(true)
					.setNegativeButton(getString(R.string.ok_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									enableInputView(true);
									CloudManager.getInstance(getApplicationContext()).onAccountInfoChanged(getApplicationContext());
								}
							}).create();
		}
			break;
		case DIALOG_ACTIVATE_FAILED: {
			title = getString(R.string.activate_diag_err_title);
			message = getString(R.string.activate_diag_err_title);
			dialog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(true)
					.setNegativeButton(getString(R.string.ok_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
		}
			break;
		case DIALOG_ACTIVATE_SUCCESS: {
			title = getString(R.string.activate_diag_success_title);
			String email = Common.getTempEmail(prefs);
			// Formats the success text with the temp email; onPrepareDialog reformats it on every
			// later show.
			message = String.format(getString(R.string.activate_diag_success_text), email);
			dialog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(true)
					.setNegativeButton(getString(R.string.ok_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// OK moves on to initial password setup, which finishes this
									// activity.
									openInitPassword(true);
								}
							}).create();
		}
			break;
		// Only STE builds this dialog, and MSG_DOING_LOGIN shows it only in STE.
		case DIALOG_INPUT_ERROR: {
			if (AppMode.isSte()) {
				title = getString(R.string.oobe_login_diag_err_title_ste);
				message = getString(R.string.oobe_input_galsario_center_err_dec);
				dialog = new AlertDialog.Builder(this).setTitle(title)
						.setMessage(message).setCancelable(true)
						.setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								urlText.requestFocus();
							}
						}).create();
			}
			}
			break;
		case DIALOG_PANEL:
			dialog = new PanelDialog(this);
			// Kept so onConfigurationChanged can show the panel again if it is still showing.
			panelDialog = dialog;
			break;
		case DIALOG_INVALID_PASSWORD:
			dialog = new InvalidPasswordDialog(this);
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Refreshes dialog content before each show from the args bundle or current state.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog d, Bundle bundle) {
		super.onPrepareDialog(id, d, bundle);
		switch (id) {
		case DIALOG_PROGRESS:
			((CommonProgressDialog) d).onPrepareDialog(d, bundle);
			break;
		case DIALOG_NETWORK_ERROR: {
			// Every caller of this dialog passes args with a "message" string; STE also reports
			// the failure event.
			String message = bundle.getString("message");

			if (AppMode.isSte() == true) {
				EventReporter.report(getApplicationContext(), 
						"Error", 
						"Login Fail", 
						message);
			}
			((AlertDialog) d).setMessage(message);
		}
			break;
		case DIALOG_CERT_ERROR:
			((CertErrorDialog) d).update(bundle);
			break;
		case DIALOG_LOGIN_TIMEOUT: {
			AlertDialog dialog = ((AlertDialog) d);
			String message;
			if (AppMode.isSte()) {
				message = getString(R.string.cloud_access_timeout_text);
				EventReporter.report(getApplicationContext(), 
						"Error", 
						"Login Fail", 
						message);
				dialog.setMessage(message);
			} else {
				// Outside STE, the latest portal notification text, if any, is prepended to the
				// timeout message.
				String advisoryMessage = null;
				if (PortalStatus.hasNotification())
					advisoryMessage = PortalStatus.getLatestResponse().getNotification().getInfo().getText();
				if (firstLoginAttempt)
					message = getString(R.string.oobe_logintimeout_diag_err_desc);
				else
					message = getString(R.string.oobe_logintimeout_firsttime_diag_err_desc);
				if (advisoryMessage != null) {
					dialog.setMessage(advisoryMessage + "\n" + message);
				} else
					dialog.setMessage(message);
			}
		}
			break;
		case DIALOG_NOT_ALLOWED: {
			AlertDialog dialog = ((AlertDialog) d);
			// Turns addresses in the message into links, when the message view exists.
			TextView message = (TextView) dialog.findViewById(android.R.id.message);
			if (message != null) {
				Linkify.addLinks(message, Linkify.ALL);
				message.setAutoLinkMask(Linkify.ALL);
			}
		}
			break;
		case DIALOG_ACTIVATE_FAILED:
			// Shows the errorMessage set by taskStatusListener when it is non-empty; otherwise the
			// generic text from creation stays.
			if (!TextUtils.isEmpty(this.errorMessage)) {
				((AlertDialog) d).setMessage(this.errorMessage);
				if (AppMode.isSte() == true) {
					EventReporter.report(getApplicationContext(), 
							"Error", 
							"Activate Fail", 
							this.errorMessage);
				}
			}
			break;
		case DIALOG_ACTIVATE_SUCCESS:
			String email= Common.getTempEmail(prefs);
			String message = String.format(getString(R.string.activate_diag_success_text), email);
			((AlertDialog) d).setMessage(message);
			break;
		case DIALOG_INVALID_PASSWORD:
			// TYPE is overwritten with 2 in the caller's bundle before the dialog updates from it.
			bundle.putInt("TYPE", 2);
			((InvalidPasswordDialog) d).update(bundle);
			break;			
		default:
			break;
		}
	}

	/**
	 * The login-state listener is registered in onStart and removed in onStop, so state changes
	 * arrive only while the activity is visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		logger.v("STELoginActivity::onStart");

		loginManager.addListener(loginStateListener);

		ViewUtil.getDisplayInfo(getWindowManager().getDefaultDisplay(), getApplicationContext());
	}

	@Override
	public void onStop() {
		super.onStop();
		if(logger.vable()) 
			logger.v("STELoginActivity::onStop");
		
		loginManager.removeListener(loginStateListener);
	}
	
	/**
	 * Picks the panel background for the new orientation and shows the panel dialog again if it
	 * was showing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LinearLayout content = (LinearLayout) this.findViewById(R.id.frame_content_panel);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			content.setBackgroundResource(R.drawable.oobe_pannel_bg);
		} else {
			content.setBackgroundResource(R.drawable.oobe_pannel_bg_l);	
		}
		
		try {
			if (panelDialog != null && panelDialog.isShowing())
				showDialog(DIALOG_PANEL);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Packs the state, error code and error info into a bundle and posts it, so updateView runs on
	 * messageHandler rather than the caller's thread.
	 */
	private LoginStateListener loginStateListener = new LoginStateListener()
	{
		@Override
		protected void onStateChanged(LoginProgress stateBean,
				STLoginState.State state) {
			if (logger.vable())
				logger.v("STELoginActivity::onLoginStateChanged state:" + state);
			Bundle bundle = new Bundle();
			bundle.putSerializable("state", state);
			bundle.putInt("errCode", stateBean.getErrorCode());
			bundle.putString("errInfo", stateBean.getErrorInfo());
			Message msg = Message.obtain(messageHandler, MSG_NOTIFY_LOGIN_STATE_CHANGE);
			msg.setData(bundle);
			msg.sendToTarget();
		}
	};
	
	private void enableInputView(boolean enabled) {
		if(logger.vable()) 
			logger.v("STELoginActivity::enableInputView enable:" + enabled);
		this.urlText.setEnabled(enabled);
		this.emailText.setEnabled(enabled);
		this.passwordText.setEnabled(enabled);
	}

	/**
	 * Enabling with incomplete input leaves the button disabled while the fields still become
	 * editable; the label is reset to sign-in.
	 */
	final void enableSigninView(boolean enabled) {
		if(logger.vable()) 
			logger.v("STELoginActivity::enableSigninView enable:" + enabled);
		if (enabled && !isInputComplete()) {
			signInButton.setEnabled(false);
			signInButton.setClickable(false);
		} else {
			signInButton.setEnabled(enabled);
			signInButton.setClickable(enabled);
		}
		
		enableInputView(enabled);

		signInButton.setText(R.string.oobe_login_button);
	}

	/**
	 * Inverse of sign-in mode: the button gets the logout label and the fields are locked while it
	 * is enabled.
	 */
	private void enableSignoutView(boolean enabled) {
		if(logger.vable()) 
			logger.v("STELoginActivity::enableSignoutView enable:" + enabled);
		signInButton.setEnabled(enabled);
		signInButton.setClickable(enabled);

		enableInputView(!enabled);

		signInButton.setText(R.string.oobe_logout_button);
	}

	/**
	 * An STE login flagged as OTP goes to initial password setup instead of MainActivity.
	 */
	final void onLogined() {
		if(logger.vable()) 
			logger.v("STELoginActivity::onLogined");
		
		if (AppMode.isSte() && CloudManager.getInstance(getApplicationContext()).otpLogin) {
			if(logger.dable())
				logger.d("Login using OTP..");
			openInitPassword(true);
		
			try {
				dismissDialog(DIALOG_PROGRESS);
			} catch (Exception e) {
			}
		} else
			startMainActivity();
	}

	/**
	 * Error 9 in STE keeps the progress dialog up only on the automatic activation path (no OTP,
	 * no manual activation, not a URL launch). In every other case the dialog closes and the form
	 * is re-enabled before the error is handled.
	 */
	private void onLogouted(int error, String info) {
		if (logger.vable())
			logger.v("STELoginActivity::onLogouted");

		CloudManager cloudManager = CloudManager.getInstance(getApplicationContext());

		if (!AppMode.isSte() || error != 9
				|| cloudManager.otpLogin || cloudManager.manualActivation || launchedFromUrl) {
			try {
				dismissDialog(DIALOG_PROGRESS);
			} catch (Exception e) {
			}
			enableSigninView(true);
		}
			
		autoLoggingIn = false;
		switch (error) {
		case 0:
		case 1:
			if (autoLoginPending) {
				autoLoginIfNeeded();
			}
			break;
		case 3:
			try {
				showDialog(DIALOG_NOT_ALLOWED);
			} catch (Exception e) {
			}
			break;
		case 6:
			// Example: same email as last and a last password stored, but a different temp
			// password, gives the network-error dialog. Otherwise the timeout dialog opens, with
			// firstLoginAttempt true only when the policy shows the panel on timeout and the
			// account matches.
			if (!isSameAccount() && !hasAccountMismatch()) {		
				clearPasswordPending = false;
				Bundle args = new Bundle();
				args.putString("message", 
						(info == null || info.length() == 0) ? getString(R.string.cloud_access_timeout_text) : info);
				try {
					showDialog(DIALOG_NETWORK_ERROR, args);
				} catch (Exception e) {
				}
			} else {
				firstLoginAttempt = false;
				
				if (AppMode.getPolicy().showPanelOnTimeout() && !hasAccountMismatch())
					firstLoginAttempt = true;

				showDialog(DIALOG_LOGIN_TIMEOUT);
			}
			break;
		case 9: // activation required
			if (AppMode.isSte()) {
				if(logger.dable())
					logger.d("Need activate -- OTP=" + cloudManager.otpLogin);
				
				// Activation: OTP goes to initial password setup, manual activation to the
				// activation screen, and a normal launch starts the cloud access task. A URL
				// launch proceeds only with a preset password.
				if (cloudManager.otpLogin) {
					openInitPassword(false);
				} else if (cloudManager.manualActivation) {
					openActivateDevice(false);
				} else if (!launchedFromUrl) {
					startCloudAccessTask();
				} else if (launchedFromUrl) { 
					if (!TextUtils.isEmpty(urlLaunchBean.getPresetPassword())) {
						openInitPassword(false);
					}
				}
			}
			break;
		case 10: // certificate errors
		case 11:
		case 12:
			// The certificate error code is handed to CertErrorDialog through the bundle.
			Bundle bundle = new Bundle();
			bundle.putInt("CERT_ERR_CODE", error);
			try {
				showDialog(DIALOG_CERT_ERROR, bundle);
			} catch (Exception e) {
			}
			break;
		case 5:
			Bundle args2 = new Bundle();
			args2.putInt("TYPE", 1);
			showDialog(DIALOG_INVALID_PASSWORD, args2);
			break;			
		default:
			// Without server text, codes 16, 2 and 15 get fixed messages and every other code gets
			// a generic one.
			Bundle args = new Bundle();
			if (TextUtils.isEmpty(info)) {
				switch (error) {
				case 16:
					info = getString(R.string.oobe_login_diag_account_disabled);
					break;
				
				case 2:
					info = getString(R.string.oobe_login_diag_account_not_existed);
					break;
				
				case 15:
					info = getString(R.string.oobe_login_diag_err_title_ste);
					break;
				
				default:
					info = getString(R.string.oobe_login_diag_err_text);
				}
			}
			args.putString("message", info);
			try {
				showDialog(DIALOG_NETWORK_ERROR, args);
			} catch (Exception e) {
			}
			break;
		}
	}
	
	/**
	 * Saves the temp account before clearing the password field, so the typed password is kept
	 * encrypted in preferences.
	 */
	final void openActivateDevice(boolean withPwd) {
		saveTempAccountInfo();
		if (withPwd)
			this.passwordText.setText("");
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ActivateDeviceActivity.class);
		startActivity(intent);
	}
	
	private void openActivation() {
		saveTempAccountInfo();
		Intent intent = new Intent();
		intent.setClass(this.getApplicationContext(), ActivateDeviceActivity.class);
        Bundle localBundle = new Bundle();
        localBundle.putSerializable("STE_URL_BEAN", urlLaunchBean);
        intent.putExtras(localBundle);
        startActivity(intent);
	}
	
	/**
	 * Opens the initial password screen and closes this one.
	 */
    public void openInitPassword(Boolean fromaIdentity) { 
    	// With manual activation or a normal launch, a non-empty password field is passed as
    	// ONE_TIME_PWD with CA_LOGGED. A URL launch passes the bean when it has a preset password.
    	// Every branch finishes this activity.
    	Intent intent = new Intent();
		intent.setClass(this.getApplicationContext(), InitPasswordActivity.class);
		if (CloudManager.getInstance(getApplicationContext()).manualActivation == true
				|| !launchedFromUrl) {
			String temOtpwd = this.passwordText.getText().toString().trim();
			if (!TextUtils.isEmpty(temOtpwd))	{
				Bundle localBundle = new Bundle();
		        localBundle.putString("ONE_TIME_PWD", temOtpwd);
		        localBundle.putBoolean("CA_LOGGED", fromaIdentity);
		        intent.putExtras(localBundle);
		        startActivity(intent);
			} 
			else
				startActivity(intent);
		} else {
			if (!TextUtils.isEmpty(urlLaunchBean.getPresetPassword())) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("STE_URL_BEAN", urlLaunchBean);
				intent.putExtras(bundle);
			}
			startActivity(intent);
		}
    	
	    finish();
	}
    
    /**
     * The password is hashed with HashUtils.digestDefault and hex-encoded, and the Spid is built
     * from the temp email. The listener is attached before start so no status report is missed;
     * any exception is only printed.
     */
    private void startCloudAccessTask( ) {
    	try {
			String email = Common.getTempEmail(prefs);
			String password = ByteUtils.toHexString(HashUtils.digestDefault(passwordText.getText()
					.toString().getBytes()));
			String strSpid = new Spid(email).getValue();

			cloudAccessTask = cloudManager.createTask(
					101, strSpid,
					password, Integer.valueOf(0));
			cloudAccessTask.setStatusListener(taskStatusListener);
			cloudAccessTask.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Dispatches on the packed state. Logged in and logged out both dismiss progress before
	 * handing off, doing-login locks the form, and unknown asks the manager to refresh its state.
	 */
	private void updateView(Bundle data) {
		STLoginState.State state = (STLoginState.State) data
				.getSerializable("state");
		int errCode = data.getInt("errCode");
		String errInfo = data.getString("errInfo");

		if (logger.vable())
			logger.v("STELoginActivity::updateView state:" + state);

		switch (state) {
		case ST_LOGIN:
			try {
				dismissDialog(DIALOG_PROGRESS);
			} catch (Exception e) {
			}
			enableSignoutView(true);
			onLogined();
			break;

		case ST_LOGOUT:
			try {
				dismissDialog(DIALOG_PROGRESS);
			} catch (Exception e) {
			}

			enableSigninView(true);
			onLogouted(errCode, errInfo);
			break;

		case ST_DOING_LOGIN:
			enableSigninView(false);
			showDialog(DIALOG_PROGRESS);
			break;

		case ST_UNKNOWN: // Init state
			loginManager.refreshState();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Keeps errorMessage and autoLoginPending across recreation; the restored values replace the
	 * field defaults.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("error_message", this.errorMessage);
		outState.putBoolean("bNeedAutoLogin", this.autoLoginPending);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		this.errorMessage = savedInstanceState.getString("error_message");
		this.autoLoginPending = savedInstanceState.getBoolean("bNeedAutoLogin");
		
		super.onRestoreInstanceState(savedInstanceState);
	}
}
