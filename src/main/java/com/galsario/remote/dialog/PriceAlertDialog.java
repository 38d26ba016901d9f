/*
 * Shows a price alert with an icon and two buttons. The positive button records in AppPreferences
 * that the alert has been shown, then starts the activity from the StbFlavorPolicy's getIapIntent.
 * The negative button only dismisses. The preference is written before the launch attempt, so it
 * stays set even when starting the activity fails.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.AppResources;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.StbFlavorPolicy;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceAlertDialog extends DialogFragment {
    public static final String TAG = "PriceAlertDialog";

    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Read once when the dialog is built and captured by the positive-button listener.
        final AppPreferences preferences = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();
        String title = getString(AppResources.StringIds.price_alert_title);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setIcon(AppResources.DrawableIds.price_alert_icon)
                .setPositiveButton(getString(AppResources.StringIds.price_alert_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        preferences.setHasShownPriceAlert(true);
                        // Any exception from building the intent or starting the activity is
                        // logged and not rethrown, so the button press does not propagate it.
                        try {
                            startActivity(FlavorPolicyBuilder.createPolicy(StbFlavorPolicy.class).getIapIntent(getActivity()));
                        } catch (Exception e) {
                            logger.error("start IAPActivity error:\n", e);
                        }
                    }
                })
                .setNegativeButton(getString(AppResources.StringIds.price_alert_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                })
                .create();
    }
}
