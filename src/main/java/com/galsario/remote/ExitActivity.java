/*
 * Shows a non-cancelable exit dialog with a message and, on confirm, starts the login activity in
 * a logout mode and finishes. start packs the message and mode into one serializable ExitParams in
 * the intent extras; onCreate unpacks them and shows the dialog. With no extras the message is
 * empty and the mode falls back to LOGOUT_AND_NO_AUTO_LOGIN.
 */
package com.galsario.remote;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.CommonResources;

import com.galsario.remote.dialog.CommonDialog;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExitActivity extends BaseActivity implements ServiceMarker {
    private static final String EXIT_TAG = "Exit";
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Stored whole under its canonical class name, so toBundle and fromBundle share that key.
     */
    private static class ExitParams implements Serializable {

        public final String message;
        public final LogoutMode mode;

        public static ExitParams fromBundle(@NonNull Bundle bundle) {
            // Gives null when the bundle holds nothing under the key.
            return (ExitParams) bundle.getSerializable(ExitParams.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(ExitParams.class.getCanonicalName(), this);
        }

        private ExitParams(String message, LogoutMode mode) {
            this.message = message;
            this.mode = mode;
        }
    }

    private LogoutMode exitMode;

    private void showExitDialog(String message) {
        final androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.DialogFragment commonDialog = (androidx.fragment.app.DialogFragment) fragmentManager
                .findFragmentByTag(EXIT_TAG);
        // Looks up the tag first so a dialog already attached to the fragment manager is not shown
        // a second time.
        if (commonDialog == null) {
            commonDialog = new CommonDialog.Builder().setTitle(getString(AppResources.StringIds.exitDialogTitle))
                    .setMessage(message)
                    .setPositiveButton(getString(CommonResources.CommonStrings.confirmLabel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // A null mode, as when no extras arrived, falls back to
                                    // LOGOUT_AND_NO_AUTO_LOGIN.
                                    LogoutMode mode = exitMode == null
                                            ? LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN
                                            : exitMode;
                                    ((RemoteApp) getApplicationContext()).startLoginActivity(mode);
                                    finish();
                                }
                            }
                    )
                    .setCancelable(false)
                    .create();

            // Showing can throw, for instance after state is saved; the error is logged and the
            // activity stays open with no dialog.
            try {
                commonDialog.show(fragmentManager, EXIT_TAG);
            } catch (Exception e) {
                LOG.error("show exitdialog error :\n", e);
            }
        }
    }

    /**
     * Start failures are logged, not thrown, so the caller gets no signal.
     */
    public static void start(Context context, String message, LogoutMode mode) {
        try {
            Intent intent = new Intent(context, ExitActivity.class);
            Bundle bundle = new Bundle();
            new ExitParams(message, mode).toBundle(bundle);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.error("start ExitActivity error :\n", e);
        } catch (Exception e) {
            LOG.error("start ExitActivity error :\n", e);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays empty when the activity opens without extras.
        String message = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ExitParams params = ExitParams.fromBundle(bundle);
            message = params.message;
            exitMode = params.mode;
        }
        showExitDialog(message);
    }
}
