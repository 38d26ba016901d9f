/*
 * Builds the permissions dialog. It reads dialog parameters from the fragment arguments with
 * parseParams and uses a default DialogParams when that gives null. It inflates the permissions
 * layout binding and passes its root to an AlertDialog as the custom view, together with the
 * parameters' title, message, cancelable flag and button texts. The button listeners,
 * positiveListener and negativeListener, are not declared here, so they come from CommonDialog.
 */
package com.galsario.remote.servicedesk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import resources.AppResourceIds;
import app.ui.binding.PermissionsBinding;

import com.galsario.remote.dialog.CommonDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionDialogFragment extends CommonDialog {

    public final static String TAG = "SSPermissionDialogFragment";

    private PermissionsBinding binding;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        DialogParams dialogParams = parseParams(getArguments());
        if (dialogParams == null) {
            // A default DialogParams means missing or unreadable arguments still produce a dialog
            // rather than failing here.
            dialogParams = new DialogParams();
        }

        // The binding is kept in a field so its views stay reachable after creation. A null parent
        // with attach set to false is used because the view is handed to the AlertDialog rather
        // than placed in a layout.
        binding = PermissionsBinding.inflate(getLayoutInflater(), null, false);
        return new AlertDialog.Builder(getActivity(), AppResourceIds.Style.DialogTheme)
                .setTitle(dialogParams.getTitle())
                .setMessage(dialogParams.getMessage())
                .setView(binding.getRoot())
                .setCancelable(dialogParams.isCancelable())
                .setPositiveButton(dialogParams.getPositiveText(), positiveListener)
                .setNegativeButton(dialogParams.getNegativeText(), negativeListener)
                .create();
    }

    private final Logger logger = LoggerFactory.getLogger("ST-View");

}
