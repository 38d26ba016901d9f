/*
 * Asks the user to confirm logout in an AlertDialog whose custom view holds a checkbox, and
 * reports the choice to a LogoutListener set through newInstance or setListener. OK calls
 * onLogoutAndSave when btnClear is checked and onLogout otherwise. Cancel does nothing beyond
 * closing the dialog. The binding is inflated in onCreateDialog, so the checkbox exists only from
 * then on.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.ClearCheckBinding;
import resources.AppResourceIds;

import com.galsario.remote.AppResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogoutDialogFragment extends DialogFragment {
    public static final String TAG = "LogoutDialogFragment";

    public interface LogoutListener {
        void onLogout();

        void onLogoutAndSave();
    }

    @Nullable
    private LogoutListener listener;
    private final Logger logger = LoggerFactory.getLogger("ST-View");
    private ClearCheckBinding binding;


    public static LogoutDialogFragment newInstance(LogoutListener listener) {
        LogoutDialogFragment fragment = new LogoutDialogFragment();
        fragment.setListener(listener);
        fragment.setCancelable(true);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = ClearCheckBinding.inflate(getLayoutInflater(), null, false);

        // The builder's setCancelable(false) applies to the AlertDialog itself, while newInstance
        // calls setCancelable(true) on the fragment.
        return new AlertDialog.Builder(getActivity(), AppResourceIds.Style.dialog_theme)
                .setTitle(getString(AppResources.StringIds.logout_title))
                .setMessage(AppResources.StringIds.logout_message)
                .setView(binding.getRoot())
                .setCancelable(false)
                .setPositiveButton(getString(AppResources.StringIds.ok), (dialog, which) -> {
                    if (listener==null) return;
                    // The checkbox is read at click time, so the state the user left it in decides
                    // which callback runs.
                    if (binding.btnClear.isChecked()) {
                        listener.onLogoutAndSave();
                    } else {
                        listener.onLogout();
                    }
                })
                .setNegativeButton(getString(AppResources.StringIds.cancel), (dialog, which) -> {

                }).create();
    }

    public void setListener(LogoutListener listener) {
        this.listener = listener;
    }
}
