/*
 * Shows, updates and dismisses a single connection progress dialog found by one fragment tag, and
 * turns a session timeout into a failed dialog. Showing reuses an existing dialog by that tag and
 * changes only its message. Otherwise it builds a cancelable dialog, registers the result listener
 * under the same tag, shows it and marks its view model as progressing. showProgressDialog and
 * onSessionTimeout return early when the host has no fragment manager.
 */
package session.connector.progress;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LifecycleOwner;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.dialog.ConnectionProgressDialog;
import com.galsario.remote.dialog.ProgressViewModel;
import com.galsario.remote.session.connector.mvvm.delegate.BaseDialogDelegate;
import com.galsario.remote.session.connector.mvvm.view.FragmentHost;

import com.galsario.remote.pad.v2.R;

/**
 * Used to show/dismiss dialogs related to connection progress.
 */

public class ConnectionProgressDelegate extends BaseDialogDelegate {

    public ConnectionProgressDelegate(@NonNull FragmentHost view, LifecycleOwner lifecycleOwner, FragmentResultListener fragmentResultListener) {
        super(view, lifecycleOwner, fragmentResultListener);
    }

    /**
     * Dismiss any available connection progress dialogs
     */
    @Override
    public void dismissProgressDialog() {
        logger.trace("");
        super.dismissProgressDialog();
        // The base dismissal runs first, then the connection dialog is removed by its tag.
        dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
    }


    @Override
    public void showProgressDialog(String title, String message, String server, ServerBean serverBean) {
        // With no host fragment manager, the call does nothing and reports nothing.
        if (view.getFragmentManager() == null) {
            return;
        }
        FragmentManager fragmentManager = view.getFragmentManager().getSupportFragmentManager();

        ConnectionProgressDialog connectionProgressDialog = (ConnectionProgressDialog) fragmentManager.findFragmentByTag("DIALOG_CONNECTION_PROGRESS_TAG");

        // For an existing dialog, title and server bean are ignored; a null message falls back to
        // the connecting-to string.
        if (connectionProgressDialog != null) {
            // modify the dialog instead of creating a new one if the dialog exists.
            connectionProgressDialog.setMessage(message == null
                    ? view.getFragmentManager().getString(R.string.connecting_to) : message);
        } else {
            // Create the progress dialog to indicate connection progress
            connectionProgressDialog =
                    (ConnectionProgressDialog) ConnectionProgressDialog.newInstance(
                            new ConnectionProgressDialog.ConnectionProgressArguments.ConnectionProgressArgumentsBuilder()
                                    .setTitle(title == null ? "" : title)
                                    .setMessage(message == null
                                            ? view.getFragmentManager().getString(R.string.connecting_to) : message)
                                    .setServer(serverBean)
                                    .setCancelable(true)
                                    .build()
                    );
            // Keying the listener to the dialog's tag routes results posted under that key to
            // fragmentCallbacks while lifecycleOwner is started.
            fragmentManager.setFragmentResultListener("DIALOG_CONNECTION_PROGRESS_TAG", lifecycleOwner, fragmentCallbacks);

            try {
                connectionProgressDialog.show(fragmentManager, "DIALOG_CONNECTION_PROGRESS_TAG");
                // Runs the show transaction now, so the dialog is added before the view model
                // lookup that follows.
                fragmentManager.executePendingTransactions();

                ProgressViewModel viewModel = getDialogViewModel();
                if (viewModel != null) {
                    viewModel.setState(ProgressViewModel.ProgressState.PROGRESSING);
                }
            } catch (Exception e) {
                // Failures while showing are logged and swallowed, so the caller gets no signal.
                logger.error("showProgressDialog exception:\n", e);
            }
        }
    }

    public void onSessionTimeout(long result) {
        logger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }

        // Dismissing first keeps the progress dialog from staying open under the failed dialog.
        dismissProgressDialog();

        // The timeout result code goes to the failed dialog with the timeout title and message
        // resources.
        showFailedDialog(result, null, null, sessionresources.R.string.timeout_title, null,
                sessionresources.R.string.timeout_message);
    }
}
