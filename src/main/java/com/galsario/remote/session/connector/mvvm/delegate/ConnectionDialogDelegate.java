/*
 * Adds the connection progress dialog on top of BaseDialogDelegate. showProgressDialog creates it
 * once under its own tag and marks the shared ProgressViewModel PROGRESSING, or refreshes only the
 * message of the one already showing. dismissProgressDialog removes it, which also happens through
 * showSessionError and showSessionHelpError before they show a failure.
 */
package com.galsario.remote.session.connector.mvvm.delegate;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LifecycleOwner;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.dialog.ConnectionProgressDialog;
import com.galsario.remote.dialog.ProgressViewModel;
import com.galsario.remote.session.connector.mvvm.view.FragmentHost;

public class ConnectionDialogDelegate extends BaseDialogDelegate {

    /**
     * The dialog's tag, which is also the key its listener is registered under.
     */
    private final static String CONNECTION_PROGRESS_DIALOG_TAG = "DIALOG_CONNECTION_PROGRESS_TAG";

    /**
     * Runs the inherited empty method first, then removes the dialog by tag; dismissDialog does
     * nothing when no dialog is found and logs any failure.
     */
    @Override
    public void dismissProgressDialog() {
        logger.trace("");
        super.dismissProgressDialog();
        dismissDialog(CONNECTION_PROGRESS_DIALOG_TAG);
    }

    @Override
    public void showProgressDialog(String _title, String _message, String _negativeButtonText, ServerBean serverBean) {
        // When the dialog exists, only its message changes and the title and server keep their
        // first values. A null message becomes the default progress text and a null title becomes
        // an empty string.
        if (view.getFragmentManager() != null) {
            FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
            DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(CONNECTION_PROGRESS_DIALOG_TAG);
            if (dialog != null) {
                ((ConnectionProgressDialog) dialog).setMessage(_message == null ? view.getFragmentManager().getString(resources.R.string.connection_progress_message) : _message);
            } else {
                dialog = (DialogFragment) ConnectionProgressDialog.newInstance(new ConnectionProgressDialog.ConnectionProgressArguments.ConnectionProgressArgumentsBuilder()
                        .setTitle(_title == null ? "" : _title)
                        .setMessage(_message == null ? view.getFragmentManager().getString(resources.R.string.connection_progress_message) : _message)
                        .setServer(serverBean)
                        .setCancelable(true)
                        .build());
                fm.setFragmentResultListener(CONNECTION_PROGRESS_DIALOG_TAG, lifecycleOwner, fragmentCallbacks);
                try {
                    dialog.show(fm, CONNECTION_PROGRESS_DIALOG_TAG);
                    fm.executePendingTransactions();
                    // Set only after show succeeds; if show throws, the shared state is left
                    // unchanged.
                    ProgressViewModel viewModel = getDialogViewModel();
                    if (viewModel != null) {
                        viewModel.setState(ProgressViewModel.ProgressState.PROGRESSING);
                    }
                } catch (Exception e) {
                    logger.error("showProgressDialog exception:\n", e);
                }
            }
        }
    }

    public ConnectionDialogDelegate(@NonNull FragmentHost view, LifecycleOwner lifecycleOwner, FragmentResultListener fragmentResultListener) {
        super(view, lifecycleOwner, fragmentResultListener);
    }
}
