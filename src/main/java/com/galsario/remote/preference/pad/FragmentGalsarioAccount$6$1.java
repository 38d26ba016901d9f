package com.galsario.remote.preference.pad;

import android.content.DialogInterface;

/**
 * Handles the negative button. AlertDialog dismisses itself after any button click.
 */
class FragmentGalsarioAccount$6$1 implements android.content.DialogInterface.OnClickListener {
    final FragmentGalsarioAccount$6 dialogFragment;

    FragmentGalsarioAccount$6$1(FragmentGalsarioAccount$6 fragment) {
        super();
        dialogFragment = fragment;
    }

    // cancel only closes the dialog
    @Override
    public void onClick(DialogInterface dialog, int chosenOption) {    }
}
