package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;

/**
 * The older tablet settings' prompt for a setting that needs a signed-in account: OK opens the sign-in
 * screen. The owner's managed dialog of the given id is dropped when it closes.
 */
public class LoginRequiredDialog extends AlertDialog {

    public LoginRequiredDialog(final Activity owner, final int id) {
        super(owner);
        setMessage(owner.getString(R.string.login_required_message));
        setButton(BUTTON_POSITIVE, owner.getString(android.R.string.ok),
                (dialog, which) -> Common.restartToLogin(owner, false, false));
        setButton(BUTTON_NEGATIVE, owner.getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss());
        setOnDismissListener(dialog -> owner.removeDialog(id));
    }
}
