/*
 * Bottom-sheet dialog that either shows an existing support session passed in its arguments or
 * hosts a creation form, and switches to a result page when creation succeeds. onViewCreated
 * obtains a ServiceDeskViewModel and observes ssCreate. LOADING shows the host's progress dialog,
 * SUCCESS converts the session, notifies the callback and shows the result page, and ERROR reports
 * through the callback. Child fragments are placed in binding.container through fragmentManager.
 * The loading helpers require a ServiceDeskActivity host.
 */
package com.galsario.remote.dialog.servicedesk;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.ServiceDeskActivity;
import com.galsario.remote.dialog.BottomDialogFragment;
import com.galsario.remote.servicedesk.ServiceDeskUtils;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.ServiceDeskViewModelFactory;
import com.galsario.remote.servicedesk.SupportSession;

import resources.AppResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateSupportSessionDialog extends BottomDialogFragment {
    public static final String TAG = "CreateSupportSessionDialog";

    private final Logger logger = LoggerFactory.getLogger("ST-CallCard");

    private ServiceDeskViewModel viewModel;
    /**
     * Optional: each use is null-checked, and it is also forwarded to the result fragment.
     */
    private BaseSupportSessionDialog.ActionCallback callback;

    /**
     * A request event from the creation form closes this dialog.
     */
    private CreateSupportSessionFragment.OnCreateRequestListener createCallback = new CreateSupportSessionFragment.OnCreateRequestListener() {
        @Override
        public void onRequest() {
            dismiss();
        }
    };

    private CreateSupportSessionResultFragment.OnCloseListener resultCallback = new CreateSupportSessionResultFragment.OnCloseListener() {
        @Override
        public void onClose() {
            dismiss();
        }
    };

    public void setCallback(BaseSupportSessionDialog.ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The provider is scoped to this fragment rather than the activity, so this dialog gets
        // its own ViewModel instance.
        this.viewModel = new ViewModelProvider(this,
                new ServiceDeskViewModelFactory(getResources(), getContext())).get(ServiceDeskViewModel.class);
        // Observing with the view lifecycle owner stops delivery once the view is destroyed; null
        // results are ignored.
        this.viewModel.ssCreate.observe(getViewLifecycleOwner(), result -> {
            if (result == null) return;

            switch (result.status) {
                case SUCCESS: {
                    dismissLoading();
                    // Missing data is logged and the dialog is closed without calling the
                    // callback.
                    if (result.data != null) {
                        SupportSession ss = ServiceDeskUtils.toSession(result.data.getSupportSession());
                        if(callback != null) {
                            callback.onSessionLoaded(result.data.getSupportSession());
                        }
                        // A newly created session always opens on tab 0.
                        showResult(ss, 0);
                    } else {
                        logger.error("data error");
                        dismiss();
                    }
                    break;
                }
                case ERROR: {
                    dismissLoading();
                    if(callback != null) {
                        int mode = 0;
                        // Error codes 41416 and 43404 send mode 3, and every other code sends 0.
                        // For example, errorCode 43404 calls onError(message, 3, TAG). Without a
                        // callback, an error only hides the loading dialog.
                        if(result.errorCode == 41416 || result.errorCode == 43404) {
                            mode = 3;
                        }
                        callback.onError(result.message, mode, TAG);
                    }
                    break;
                }
                case LOADING: {
                    showLoading();
                    break;
                }
            }
        });

        // Runs after the observer is registered, so emissions that follow the first page being
        // shown are handled.
        showCreateFragment();
    }

    private void showCreateFragment() {
        // A serializable "session" argument skips the creation form and opens the result page
        // directly on the "tab" argument, which defaults to 0.
        if(getArguments() != null) {
            SupportSession bean = (SupportSession) getArguments().getSerializable("session");
            if(bean != null) {
                showResult(bean, getArguments().getInt("tab", 0));
                return;
            }
        }

        final CreateSupportSessionFragment fragment = new CreateSupportSessionFragment();
        fragment.setListener(this.createCallback);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(binding.container.getId(), fragment, "CreateSupportSessionFragment");
        transaction.commit();
    }

    private void showResult(SupportSession session, int tab) {
        // Session and tab travel as fragment arguments, while the close listener and action
        // callback are set directly on the instance.
        final CreateSupportSessionResultFragment fragment = new CreateSupportSessionResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("session", session);
        bundle.putInt("tab", tab);
        fragment.setArguments(bundle);
        fragment.setListener(this.resultCallback);
        fragment.setCallback(this.callback);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever occupies the container, so the creation form is swapped out for
        // the result page.
        transaction.replace(binding.container.getId(), fragment, "CreateSupportSessionResultFragment");
        transaction.commit();
    }

    /**
     * The progress dialog belongs to the host ServiceDeskActivity; nothing happens while this
     * fragment is detached.
     */
    private void showLoading() {
        if(getActivity() != null) {
            ((ServiceDeskActivity)getActivity()).showProgressDialog(getString(AppResourceIds.StringIds.loading_message));
        }
    }

    private void dismissLoading() {
        if(getActivity() != null) {
            ((ServiceDeskActivity)getActivity()).dismissProgressDialog();
        }
    }

    private void showTip(String message) {
        if(getActivity() != null) {
            ((ServiceDeskActivity)getActivity()).showTipDialog(null, message, getString(AppResourceIds.StringIds.tip_dialog_button), null);
        }
    }
}
