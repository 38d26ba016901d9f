/*
 * Shows and updates the connection progress dialog under one fixed tag, using strings from the
 * pad.v2 R class, and dismisses it by that tag after the base class dismissal. The steps mirror
 * ConnectDialogDelegate.showProgressDialog, which uses resources.R instead.
 */
package com.galsario.remote.session.connector.mvvm.delegate;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.dialog.ConnectionProgressDialog;
import com.galsario.remote.dialog.ProgressViewModel;
import com.galsario.remote.session.connector.mvvm.view.FragmentHost;

import com.galsario.remote.pad.v2.R;

public class ProgressDialogDelegate extends BaseDialogDelegate {

    public ProgressDialogDelegate(@NonNull FragmentHost view, LifecycleOwner lifecycleOwner, FragmentResultListener fragmentCallbacks) {
        super(view, lifecycleOwner, fragmentCallbacks);
    }

    /**
     * Returns if the host lacks a fragment manager, then reuses a dialog found under the tag.
     */
    @Override
    public void showProgressDialog(String title, String message, String leftButtonTitle, ServerBean serverBean) {
        if (view.getFragmentManager() == null) {
            return;
        }
        FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("DIALOG_CONNECTION_PROGRESS_TAG");
        // An existing dialog only gets its message replaced, with null mapping to the generic
        // progress title; a new one gets "" for a null title, the server, and is cancelable.
        if (dialog != null) {
            ((ConnectionProgressDialog) dialog).setMessage(message == null ? view.getFragmentManager().getString(R.string.string_progress_title) : message);
        } else {
            ConnectionProgressDialog.ConnectionProgressArguments arg = new ConnectionProgressDialog.ConnectionProgressArguments
                    .ConnectionProgressArgumentsBuilder()
                    .setTitle(title == null ? "" : title)
                    .setMessage(message == null ? view.getFragmentManager().getString(R.string.string_progress_title) : message)
                    .setServer(serverBean)
                    .setCancelable(true)
                    .build();
            dialog = (DialogFragment) ConnectionProgressDialog.newInstance(arg);
            // The result listener is registered under the same tag as the fragment before showing,
            // and executePendingTransactions makes the dialog findable by that tag right away.
            fm.setFragmentResultListener("DIALOG_CONNECTION_PROGRESS_TAG", lifecycleOwner, fragmentCallbacks);
            try {
                dialog.show(fm, "DIALOG_CONNECTION_PROGRESS_TAG");
                fm.executePendingTransactions();
                // The shared view model is set to PROGRESSING only if show and the commit
                // succeeded; exceptions are logged.
                ProgressViewModel dialogViewModel = getDialogViewModel();
                if (dialogViewModel != null) {
                    dialogViewModel.setState(ProgressViewModel.ProgressState.PROGRESSING);
                }
            } catch (Exception e) {
                logger.error("showProgressDialog exception:\n", e);
            }
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Base dismissal first, then removal by tag.
        logger.trace("");
        super.dismissProgressDialog();
        //clear progressDialog
        dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
    }
}
