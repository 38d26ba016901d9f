/*
 * Offers an enroll-or-skip prompt during login. Enroll opens the preference screen through an
 * activity-result launcher. Skip, cancel and the return from that screen all go through
 * saveAndFinish, which stores the "don't ask" checkbox and has the hosting PortalActivity log in
 * with the account taken from the app component. onCreate prepares the preferences and account,
 * and onCreateView builds the binding, so saveAndFinish relies on both having run.
 */
package com.galsario.remote.dialog.fingerprint;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.AppResources;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.InsetDialogFragment;
import com.galsario.remote.PortalActivity;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.AccountItem;
import com.galsario.remote.preference.PreferenceViewActivity;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.utils.ViewUtil;

import app.ui.binding.EnrollDialogBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FingerprintOobeDialog extends InsetDialogFragment {
    public static final String TAG = "DialogOobeFingerprint";
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private EnrollDialogBinding binding;
    private UserPrefs presenter;
    private AccountItem portalSession;

    /**
     * Result launchers must be registered before the fragment is created, hence the constructor.
     * The result content is ignored: any return from the preference screen continues to login.
     */
    public FingerprintOobeDialog() {
        intentLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> saveAndFinish()
        );
    }

    private final ActivityResultLauncher<Intent> intentLauncher;

    private void openPreferences() {
        if (getActivity() == null) return;
        Intent intent = new Intent(getActivity(), PreferenceViewActivity.class);
        Bundle bundle = new Bundle();
        // The int extra selects what PreferenceViewActivity shows; its meaning is defined there.
        bundle.putInt("ARG_KEY_PREFS_CODE", 4);
        intent.putExtras(bundle);
        intentLauncher.launch(intent);
    }

    /**
     * Returns early when detached. The host activity must be a PortalActivity, or the cast fails.
     */
    private void saveAndFinish() {
        logger.trace("");
        if (getActivity() == null) return;
        // The checkbox state is stored on every path that reaches here, including cancel and the
        // return from preferences.
        presenter.setFingerprintOobe(binding.dontAskCheckBox.isChecked());

        ((PortalActivity) getActivity()).loginAccount(portalSession);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME,
                AppResources.StyleIds.fingerprint_dialog_style);

        if (BaseActivity.ensureAccountContext(getActivity())) return;

        // The account used for the later login comes from the application component, not from
        // fragment arguments.
        portalSession = ((RemoteApp) requireActivity().getApplicationContext())
                .getAppComponent()
                .getSettings();
        presenter = new UserPrefs(requireActivity().getApplicationContext(), portalSession);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = EnrollDialogBinding.inflate(getLayoutInflater(), null, false);

        binding.enrollButton.setOnClickListener(v -> openPreferences());

        binding.skipButton.setOnClickListener(v -> saveAndFinish());

        getDialog().getWindow().setBackgroundDrawableResource(AppResources.ColorIds.dialog_background);
        // Cancelling with back or an outside tap continues to login rather than stopping it.
        getDialog().setOnCancelListener(dialog -> saveAndFinish());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.trace("");
        // Cleared after the view is destroyed so the fragment does not keep the old view tree
        // alive.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Window styling is applied in onResume, once the dialog window exists. The navigation bar
        // takes the dialog background colour and gets dark icons outside night mode.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            window.setNavigationBarColor(getActivity().getResources().getColor(AppResources.ColorIds.dialog_background));
            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
            if (getContext() != null) {
                windowInsetsController.setAppearanceLightNavigationBars(!ViewUtil.isNightMode(getContext()));
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
