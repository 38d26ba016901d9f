package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert with one OK button whose tap comes to onClick: a subclass acts on it (the older tablet settings'
 * error dialog signs in again).
 */
public class ConfirmDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public ConfirmDialog(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
