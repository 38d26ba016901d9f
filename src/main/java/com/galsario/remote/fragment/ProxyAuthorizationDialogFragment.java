/*
 * Shows a dialog that asks for a proxy user name and password, then saves and passes them on when
 * OK is pressed. onCreateDialog builds an AlertDialog from the proxy_dialog layout and makes this
 * fragment the positive-button handler. onStart looks up the two fields, wires their Enter keys,
 * puts the default proxy host and port into the title and clears both fields. onClick stores the
 * name and an encrypted password in shared preferences and gives the plain credentials to the
 * login context and both trackers. It then forwards the click to any listener set through
 * setClickListener.
 */
package com.galsario.remote.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Proxy;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.galsario.braravik.tracking.BraravikTracker;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.login.BraravikContext;
import com.galsario.remote.tracking.TrackingReporter;
import com.galsario.remote.utils.Common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(11)
public class ProxyAuthorizationDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {
	private final static Logger LOG = LoggerFactory.getLogger("ST-View");

	private EditText nameEdit;
	EditText pwdEdit;

	public static final String PROXY_ALERT_TAG = "DIALOG_PROXY_ALERT_TAG";
	/**
	 * Optional callback that runs only after a positive click has stored the credentials; it stays
	 * null unless setClickListener is called before the button is pressed.
	 */
	private DialogInterface.OnClickListener clickListener;

	public ProxyAuthorizationDialogFragment() {

	}

	public void setClickListener(DialogInterface.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        LOG.trace("");
		LayoutInflater factory = getActivity().getLayoutInflater();
		View view = factory.inflate(R.layout.proxy_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setView(view)
				.setTitle(R.string.proxy_auth_title)
				.setCancelable(true)
				.setPositiveButton(
						getString(R.string.ok_button),
						this)
				.setNegativeButton(
						getString(R.string.cancel_button),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
 
						});

		return builder.create();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        LOG.trace("");
		super.onViewCreated(view, savedInstanceState);
		
	}

	@Override
	public void onStart() {
        LOG.trace("");
		super.onStart();
		// The fields are looked up here, not in onCreateDialog, because getDialog().findViewById
		// searches the dialog's content, which exists once the dialog has been shown; onClick
		// relies on both being set.
		nameEdit = (EditText) getDialog().findViewById(R.id.name_edittext);
		pwdEdit = (EditText) getDialog().findViewById(R.id.pwd_edittext);
		nameEdit.setOnKeyListener(new View.OnKeyListener() {
 
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handle = true;
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& KeyEvent.ACTION_UP == event.getAction()) {
					pwdEdit.requestFocus();
				} else {
					handle = false;
				}
				return handle;
			}

		});
		pwdEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on the password field, on key down, presses the positive button, so
				// submitting by keyboard runs the same onClick path as tapping OK.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					return ((AlertDialog) getDialog()).getButton(
							AlertDialog.BUTTON_POSITIVE).performClick();
				} else {
					return false;
				}
			}

		});

		// The title gains a second line with the default proxy: host h and port 8080 give the
		// title text, a newline, then "h : 8080"; with no host the plain title is kept.
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		String title = getString(R.string.proxy_auth_title);
		if (!TextUtils.isEmpty(host)) {
			title += "\n" + (host!=null?host.toString():"") + " : " + port;
		}
		getDialog().setTitle(title);

		// Both fields are cleared every time the fragment starts, so any text typed before the
		// dialog went to the background is not kept.
		nameEdit.setText("");
		pwdEdit.setText("");

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        LOG.trace("");
		switch (which) {
		case Dialog.BUTTON_POSITIVE:
			SharedPreferences preferences = Common.getPreferences(getActivity()
					.getApplicationContext());

			final String name = nameEdit.getText().toString();
			final String pwd = pwdEdit.getText().toString();

			String pwdName = null;
			try {
				// If encryption throws, the error is logged, pwdName stays null, and that null is
				// what gets written under the password key.
				pwdName = ((RemoteApp) getActivity().getApplicationContext()).getSecurity().getCrypto(
						getActivity().getApplicationContext()).encryptString(
						pwd);
			} catch (Exception e) {
                LOG.error(e.toString());
			}
			preferences.edit().putString("SP_KEY_PROXY_NAME", name).commit();
			preferences.edit().putString("SP_KEY_PROXY_PWD", pwdName).commit();
			// The login context and both trackers get the plain password; only the copy in
			// preferences is encrypted.
			BraravikContext.initialize(null).setProxyCredentials(name, pwd);

			BraravikTracker.getInstance().setCredentials(true, name, pwd);
			TrackingReporter.getInstance().setCredentials(true, name, pwd);

			// The caller's listener runs last, once the credentials are in place, so it can retry
			// a request that needs them.
			if (clickListener != null) {
				clickListener.onClick(dialog, which);
			}
			break;

		default:
			break;
		}
	}
}
