/*
 * Progress dialog whose onPrepareDialog restarts the spinner of a dialog passed in, rather than of
 * this instance.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

public class CommonProgressDialog extends ProgressDialog {

    public CommonProgressDialog(Context context) {
        super(context);
    }

    // Hides and re-shows the progress bar to restart its animation.
    public void onPrepareDialog(Dialog dialog, Bundle args) {
        // Looks up the platform progress view of the dialog argument, so that dialog must contain
        // it.
        ProgressBar p = (ProgressBar)dialog.findViewById(android.R.id.progress);
        p.setVisibility(View.GONE);
        p.setVisibility(View.VISIBLE);
    }

}
