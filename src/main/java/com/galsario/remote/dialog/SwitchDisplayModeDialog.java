/*
 * Lets the user pick light, dark or follow-system display mode, stored as the string "0", "1" or
 * "2" and read through getCustomValueName and written through setResolutionMode. Tapping light or
 * dark when it differs from the stored value opens a confirmation dialog. Confirming applies the
 * night mode, saves the value, shuts down ClientService and restarts through the login activity.
 * Follow-system is applied at once by recreating the activity, and every option routes to onClick,
 * which skips a mode that is already stored.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.ui.binding.ThemeOptionsBinding;

import com.galsario.remote.LogoutMode;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.service.ClientService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwitchDisplayModeDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "SwitchDisplayModeDialog";
    private static final String DARK_MODE_TAG = "DARK_MODE_DIALOG";
    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    private ThemeOptionsBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, common.R.style.dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = ThemeOptionsBinding.inflate(getLayoutInflater(), null, false);
        // Follow-system is offered only from API 29 (Q) upward, so older devices hide that option.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            binding.system.setVisibility(View.GONE);
        }
        binding.normal.setOnClickListener(this);
        binding.dark.setOnClickListener(this);
        binding.system.setOnClickListener(this);

        // Checks the option matching the stored value; a value other than "0", "1" or "2" leaves
        // all three unchecked.
        binding.normal.setChecked(((RemoteApp) getContext().getApplicationContext()).getAppPrefs().getCustomValueName().equals("0"));
        binding.dark.setChecked(((RemoteApp) getContext().getApplicationContext()).getAppPrefs().getCustomValueName().equals("1"));
        binding.system.setChecked(((RemoteApp) getContext().getApplicationContext()).getAppPrefs().getCustomValueName().equals("2"));

        // The Close button has no listener, so it only dismisses and leaves the stored mode
        // unchanged.
        return new AlertDialog.Builder(getActivity(), common.R.style.dialog)
                .setView(binding.getRoot())
                .setCancelable(true)
                .setNegativeButton(common.R.string.close, null)
                .create();
    }

    @Override
    public void onClick(View v) {
        if (getContext() == null) return;
        AppPreferences appPreferences = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();
        String mCustomText = appPreferences.getCustomValueName();
        // Light and dark only open the confirmation and leave this dialog open. The confirmation's
        // Cancel resets the radio buttons, and a confirmed restart dismisses this dialog.
        if (v.getId() == R.id.display_mode_normal) {
            if (!mCustomText.equals("0")) {
                showDarkModeDialog("0");
            }
        } else if (v.getId() == R.id.display_mode_dark) {
            if (!mCustomText.equals("1")) {
                showDarkModeDialog("1");
            }
        } else if (v.getId() == R.id.display_mode_system) {
            if (!mCustomText.equals("2")) {
                // The value is saved before the activity is recreated, so the recreated screen
                // reads "2".
                appPreferences.setResolutionMode("2");
                // The activity is recreated only when the current configuration reports night mode
                // as explicitly on or off. With an undefined night mode the preference is still
                // saved but the activity stays as it is.
                if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO ||
                        (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    if (getActivity() != null) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                        getActivity().recreate();
                    }
                }
            }
            // Dismisses on every tap of the system option, including when it was already selected.
            dismiss();
        }
    }

    private void showDarkModeDialog(String current) {
        if (getContext() != null) {
            SwitchDisplayModeDialog switchDisplayModeDialog = SwitchDisplayModeDialog.this;
            FragmentManager fragmentManager = getParentFragmentManager();
            // Returns early if a confirmation is already showing under DARK_MODE_TAG, so fast
            // repeated taps do not stack dialogs.
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(DARK_MODE_TAG);
            if (dialogFragment != null) {
                return;
            }
            RemoteApp remoteApp = (RemoteApp) getContext().getApplicationContext();
            AppPreferences appPreferences = remoteApp.getAppPrefs();
            // This is the value read before the confirmation opens, and Cancel restores the radio
            // buttons to it, undoing the tap that opened it.
            String mCustomText = appPreferences.getCustomValueName();

            new CommonDialog.Builder()
                    .setCancelable(false)
                    .setTitle(getString(R.string.display_mode_title))
                    .setMessage(getString(R.string.display_mode_message))
                    .setNegativeButton(getString(common.R.string.cancel), (dialog, which) -> {
                        switchDisplayModeDialog.binding.normal.setChecked(mCustomText.equals("0"));
                        switchDisplayModeDialog.binding.dark.setChecked(mCustomText.equals("1"));
                        switchDisplayModeDialog.binding.system.setChecked(mCustomText.equals("2"));
                    })
                    .setPositiveButton(getString(common.R.string.ok), (dialog, which) -> {
                        // Maps the requested string to 0 or 1. "2" and other values fall to the
                        // default branch and change nothing, since the system option is handled in
                        // onClick.
                        int mode = -1;
                        switch (current) {
                            case "0":
                                mode = 0;
                                break;
                            case "1":
                                mode = 1;
                                break;
                            case "2":
                                mode = 2;
                                break;
                        }
                        switch (mode) {
                            case 0:
                                // Sets the process-wide night mode, then saves the preference and
                                // stops ClientService before restarting through the login activity
                                // with LOGOUT_AND_AUTO_LOGIN.
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                logger.debug("setDefaultNightMode: no");
                                appPreferences.setResolutionMode("0");
                                ClientService.shutdown(getContext());
                                // The Handler uses the looper of the current thread, which is the
                                // main thread for click callbacks. A delay of 0 runs the restart
                                // after the current click handling returns, and the getContext()
                                // check skips it if this fragment was detached in between.
                                Handler handler = new Handler();
                                handler.postDelayed(() -> {
                                    if (getContext() == null) return;
                                    ((RemoteApp) getContext().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
                                    dismiss();
                                }, 0);
                                break;
                            case 1:
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                logger.debug("setDefaultNightMode: yes");
                                appPreferences.setResolutionMode("1");
                                ClientService.shutdown(getContext());
                                Handler handler1 = new Handler();
                                handler1.postDelayed(() -> {
                                    if (getContext() == null) return;
                                    ((RemoteApp) getContext().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
                                    dismiss();
                                }, 0);
                                break;
                            default:
                                break;
                        }
                    })
                    .create().show(fragmentManager, DARK_MODE_TAG);
        }

    }
}
