package com.galsario.remote.cloud.portal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.security.CryptoHelper;
import com.galsario.remote.utils.Common;

/**
 * The account's first password after a one-time password (ONE_TIME_PWD) or an activation: typed twice, it
 * becomes the password of the account typed on the sign-in screen, which opens again with it.
 */
public class InitPasswordActivity extends Activity implements View.OnClickListener {
	private EditText passwordText;
	private EditText confirmText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_frame);
		((TextView) findViewById(R.id.pannel_title)).setText(R.string.oobe_login_title_ste);
		passwordText = (EditText) findViewById(R.id.password_text);
		confirmText = (EditText) findViewById(R.id.password_confirm);
		findViewById(R.id.next_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String password = passwordText.getText().toString();
		if (password.isEmpty() || !password.equals(confirmText.getText().toString())) {
			confirmText.setError(getString(R.string.password_mismatch));
			return;
		}
		try {
			Common.setTempPassword(Common.getPrefs(this), CryptoHelper.getInstance(this).encrypt(password));
		} catch (Exception e) {
			confirmText.setError(getString(R.string.password_mismatch));
			return;
		}
		Intent intent = new Intent(this, STELoginActivity.class);
		intent.putExtra("DONOT_SIGNIN", true);
		intent.putExtra("KEEP_PWD", true);
		startActivity(intent);
		finish();
	}
}
