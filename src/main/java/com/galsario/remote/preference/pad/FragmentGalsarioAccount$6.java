package com.galsario.remote.preference.pad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.galsario.remote.pad.v2.R;

/**
 * Confirmation dialog for clearing the list. It keeps the account fragment so the OK handler can
 * reach its activity.
 */
class FragmentGalsarioAccount$6 extends DialogFragment {
    final FragmentGalsarioAccount accountFragment;

    FragmentGalsarioAccount$6(FragmentGalsarioAccount fragment) {
        super();
        accountFragment = fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Cancelable, so back dismisses the dialog without clearing, just like Cancel.
        return (new AlertDialog.Builder(getActivity()))
                .setTitle(R.string.clear_osc_dialog_title)
                .setMessage(R.string.clear_osc_dialog_msg)
                .setCancelable(true)
                .setPositiveButton(R.string.ok_button, new FragmentGalsarioAccount$6$2(this))
                .setNegativeButton(R.string.cancel_button, new FragmentGalsarioAccount$6$1(this))
                .create();
    }
}
