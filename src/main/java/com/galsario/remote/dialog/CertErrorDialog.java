package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galsario.remote.pad.v2.R;

/**
 * The older sign-in screen's certificate error: the server's certificate is untrusted (10), expired (11) or not
 * yet valid (12). Its button closes it and tells the listener, if one is given.
 */
public class CertErrorDialog extends AlertDialog {
	public CertErrorDialog(Context context, DialogInterface.OnClickListener listener) {
		super(context);
		setTitle(context.getString(R.string.ssl_certificate_warning_title));
		setMessage(context.getString(R.string.ssl_certificate_warning));
		setCancelable(true);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.ok_button), listener);
	}

	public void update(Bundle bundle) {
		int code = bundle == null ? 10 : bundle.getInt("CERT_ERR_CODE", 10);
		setMessage(getContext().getString(code == 11 ? R.string.ssl_certificate_expired
				: code == 12 ? R.string.ssl_certificate_not_yet_valid : R.string.ssl_certificate_warning));
	}
}
