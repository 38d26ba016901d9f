/*
 * Shows a progress dialog whose negative button hands the cancel to the registered CancelListener.
 * setMessage changes its text once the view exists, and a null message gives the default text.
 */
package com.galsario.file.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import resources.AppResourceIds;
import app.binding.ProgressBarBinding;
import resources.DesignResourceIds;

public class FileTransferPrepareDialog extends DialogFragment {
    public static final String TAG = "FileTransferPrepareDialog";

    /**
     * Optional; when none is set, pressing cancel does nothing beyond the button's own dismissal.
     */
    private CancelListener cancelListener;
    private ProgressBarBinding binding;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Context context = getContext();
        // Without a context the plain default dialog is returned and binding stays null, so
        // setMessage then has no effect.
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        this.binding = ProgressBarBinding.inflate(getLayoutInflater());
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(binding.getRoot())
                .setNegativeButton(AppResourceIds.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                });
        return builder.create();
    }

    public boolean isDialogShowing() {
        // False whenever getDialog() returns null.
        return getDialog() != null && getDialog().isShowing();
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public void setMessage(@Nullable String msg) {
        // Calls made before onCreateDialog has inflated the binding are dropped, not stored.
        if (binding != null) {
            if (msg == null) {
                binding.progressMessage.setText(DesignResourceIds.string.defaultMessage);
            } else {
                binding.progressMessage.setText(msg);
            }
        }
    }

    public interface CancelListener {
        void onCancel();
    }
}
