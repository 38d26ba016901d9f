package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galsario.remote.pad.v2.R;

/**
 * The older screens' "no network" alert (their dialog id); OK closes it.
 */
public class NoNetworkDialog extends AlertDialog {

    public NoNetworkDialog(final Activity activity, final int id) {
        super(activity);
        setTitle(R.string.network_unavailable_title);
        setMessage(activity.getString(R.string.network_unavailable_message));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.removeDialog(id);
            }
        });
    }
}
