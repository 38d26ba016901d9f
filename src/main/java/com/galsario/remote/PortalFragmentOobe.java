/*
 * Startup fragment that shows a logo with a non-cancelable privacy policy dialog in front of it.
 * On creation it looks up the app preferences, reattaches the dialog's button listeners after
 * recreation, and then shows the dialog unless one with the same tag is already attached. Agreeing
 * records consent, starts the app's core services, sets the flag in the shared startup view model
 * and navigates on. Denying pops this fragment and finishes the activity.
 */
package com.galsario.remote;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import app.ui.binding.LogoPanelBinding;
import startup.StartupViewModel;
import com.galsario.remote.dialog.PolicyDialogForApp;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalFragmentOobe extends Fragment {
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    public static final String TAG = "OobeFragment";

    private LogoPanelBinding binding;
    private StartupViewModel viewModel;

    private AppPreferences preference;

    private void dismissDialog(String tag) {
        // Dismiss dialog if it is showing
        try {
            final DialogFragment frag = (DialogFragment) getParentFragmentManager().findFragmentByTag(tag);
            if (frag != null) {
                frag.dismiss();
            }
        } catch (Exception e) {
            logger.trace("dismissDialog exception:\n", e);
        }
    }

    /**
     * Any failure while popping the parent back stack is logged and ignored, so the deny path
     * still reaches finish().
     */
    private void dismissFragment() {
        try {
            getParentFragmentManager().popBackStack();
        } catch (Exception e) {
            logger.warn("dismissFrag exception:\n", e);
        }
    }

    private void restoreDialogListeners(Bundle saveInstanceState) {
        logger.trace("");

        if (saveInstanceState != null) {
            // Need to set listeners again (discard listeners after rotation)
            DialogFragment dialog = (DialogFragment) getParentFragmentManager().findFragmentByTag("PolicyDialogFragmentForApp");
            if (dialog != null) {
                PolicyDialogForApp policyDialog = (PolicyDialogForApp) dialog;
                policyDialog.setPositiveListener(policyAgreeListener);
                policyDialog.setNegativeListener(policyDenyListener);
            }
        }
    }

    private void showPolicyDialog() {
        logger.trace("");

        FragmentManager fm = getParentFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("PolicyDialogFragmentForApp");
        // The tag check stops onCreate from stacking a second dialog when the restored one is
        // still attached.
        if (dialog != null) {
            // Already shown.
            return;
        }

        PolicyDialogForApp.PolicyArguments.PolicyArgumentsBuilder builder = new PolicyDialogForApp.PolicyArguments.PolicyArgumentsBuilder()
                .setGateway(null)
                .setOnPrem(false);

        dialog = PolicyDialogForApp.newInstance(builder.build());
        // Don't allow to dismiss dialog when touching outside
        dialog.setCancelable(false);
        PolicyDialogForApp policyDialog = (PolicyDialogForApp) dialog;
        policyDialog.setPositiveListener(policyAgreeListener);
        policyDialog.setNegativeListener(policyDenyListener);

        // Any exception from showing is swallowed, so the dialog may simply not appear. Running
        // pending transactions right away makes the dialog findable by its tag at once, so a later
        // call treats it as already shown.
        try {
            dialog.show(fm, "PolicyDialogFragmentForApp");
            fm.executePendingTransactions();
        } catch (Exception e) {
            // do nothing
        }
    }

    private final DialogInterface.OnClickListener policyAgreeListener = (dialog, which) -> {
        logger.trace("onPolicyAgreeClick");

        // Consent is stored before core initialization, so it stays recorded even if
        // initialization or navigation fails afterwards.
        preference.setAgreeAppPrivacy(true);

        // Init core services
        RemoteApp remoteApp = (RemoteApp) getActivity().getApplication();
        remoteApp.initCore();

        // The view model is activity-scoped, so this flag is seen by any fragment of the same
        // activity that asks for StartupViewModel.
        viewModel.setPolicyAgreed(true);
        Navigation.findNavController(getView()).navigate(AppResources.Id.action_policy_agreed);
    };

    private final DialogInterface.OnClickListener policyDenyListener = (dialog, which) -> {
        logger.trace("onPolicyDenyClick");

        // Finish and exit
        dismissFragment();
        try {
            // finish() runs even when popping failed; a null activity here throws, and that
            // exception is logged.
            getActivity().finish();
        } catch (Exception e) {
            logger.warn("DenyListener exception:\n", e);
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.trace("");
        // The hosting application must be a RemoteApp; any other type fails with a cast exception.
        preference = ((RemoteApp) getActivity().getApplication()).getAppPrefs();

        if (savedInstanceState != null) {
            restoreDialogListeners(savedInstanceState);
        }

        showPolicyDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");
        binding = LogoPanelBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.trace("");
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoping the provider to the activity gives every fragment of that activity the same
        // StartupViewModel instance.
        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
        viewModel = viewModelProvider.get(StartupViewModel.class);
    }
}
