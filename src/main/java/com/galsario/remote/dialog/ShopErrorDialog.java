package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galsario.remote.pad.v2.R;

/**
 * The shop's error alert: a purchase could not be made. One OK button closes it.
 */
public class ShopErrorDialog extends AlertDialog {

    public ShopErrorDialog(Context context) {
        super(context);
        setTitle(R.string.iap_error_title);
        setMessage(context.getString(R.string.iap_purchase_failed_message));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
