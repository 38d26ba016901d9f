/*
 * Shows a cancellable help dialog whose body is the inflated ScrollBinding layout, styled with the
 * common dialog theme and closed with a single OK button.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.ui.binding.ScrollBinding;
import common.CommonResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountHelpDialog extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");
    public static final String TAG = "AccountHelpDialogFragment";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drops the fragment's own title area. onCreateDialog sets no title either, so the dialog
        // shows only the scroll view and the button.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ScrollBinding binding = ScrollBinding.inflate(getLayoutInflater());

        // Passing a null listener to the button means pressing OK only dismisses the dialog.
        return new AlertDialog.Builder(getActivity(), CommonResources.StyleIds.dialog_theme)
                .setView(binding.getRoot())
                .setCancelable(true)
                .setNegativeButton(CommonResources.StringIds.button_ok, null)
                .create();
    }

}
