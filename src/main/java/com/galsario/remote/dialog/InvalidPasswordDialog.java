package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.galsario.remote.pad.v2.R;

/**
 * The older sign-in screen's answer to a wrong password: TYPE 1 the password was refused, TYPE 2 it was refused
 * and the user is to type it again.
 */
public class InvalidPasswordDialog extends AlertDialog {
	public InvalidPasswordDialog(Context context) {
		super(context);
		setTitle(context.getString(R.string.oobe_login_diag_err_title));
		setMessage(context.getString(R.string.invalid_password_text));
		setCancelable(true);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.ok_button), (OnClickListener) null);
	}

	public void update(Bundle bundle) {
		int type = bundle == null ? 1 : bundle.getInt("TYPE", 1);
		setMessage(getContext().getString(type == 2 ? R.string.invalid_password_retype_text
				: R.string.invalid_password_text));
	}
}
