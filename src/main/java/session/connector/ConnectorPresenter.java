/*
 * Handles a session connect attempt by showing the failure dialog. It uses the dialog helpers and
 * host view it inherits. connectSession does nothing while the host has no fragment manager.
 * Otherwise it closes any progress dialog and then shows the failed dialog for the given session
 * id.
 */
package session.connector;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LifecycleOwner;

import com.galsario.remote.session.connector.mvvm.delegate.BaseDialogDelegate;
import com.galsario.remote.session.connector.mvvm.view.FragmentHost;

import app.resources4.Res;

public class ConnectorPresenter extends BaseDialogDelegate {

    public ConnectorPresenter(@NonNull FragmentHost view, LifecycleOwner lifecycleOwner, FragmentResultListener fragmentResultListener) {
        super(view, lifecycleOwner, fragmentResultListener);
    }

    public void connectSession(long orgSessionid) {
        logger.trace("");
        // Without a fragment manager no dialog can be shown, so the call returns with the progress
        // dialog untouched.
        if (view.getFragmentManager() == null) {
            return;
        }

        // The progress dialog is dismissed first, so it is not left showing under the failure
        // dialog.
        dismissProgressDialog();

        // Only the session id, message resource and button resource are given. The other arguments
        // are passed as null.
        showFailedDialog(
                orgSessionid,
                null,
                null,
                Res.Style.FAILED_MESSAGE,
                null,
                Res.Style.FAILED_BUTTON
        );
    }
}
