/*
 * Asks the user to upgrade their plan for a higher frame rate, optionally offering a trial.
 * newInstance stores the trial flag and title resource in the arguments; onCreateDialog restores
 * them from the arguments, or from saved state when there are none, and buildDialog assembles the
 * title, a message naming the plan, and the buttons. Upgrade opens the upgrade URL in a browser,
 * Start trial (trial mode only) calls the listener, and cancel just dismisses.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.AppResources;
import com.galsario.remote.feature.FeatureViewModel;

import commonres.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeFrameRateDialog extends DialogFragment {
    public static final String TAG = "UpgradeFrameRateDialog";
    private final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private boolean trial;
    private int titleRes;
    /**
     * Held only in a field, so after recreation it is null until setListener is called again and
     * Start trial then does nothing.
     */
    private UpgradeFrameRateDialog.OnUpgradeListener listener;

    public static UpgradeFrameRateDialog newInstance(boolean hasTrial, int titleRes) {
        UpgradeFrameRateDialog f = new UpgradeFrameRateDialog();
        Bundle args = new Bundle();
        args.putBoolean("trial", hasTrial);
        args.putInt("title", titleRes);
        f.setArguments(args);
        return f;
    }

    private void buildDialog(AlertDialog.Builder builder) {
        builder.setTitle(titleRes);


        final FeatureViewModel feature = FeatureViewModel.getInstance();
        // A plan kind of "sba_pro" selects the pro plan name; any other kind selects the default
        // name.
        final int id = (feature.getFeatureSet().getPlanKind().equals("sba_pro"))
                ? AppResources.StringIds.plan_name_pro
                : AppResources.StringIds.plan_name_default;
        // The trial flag picks the message template, and the chosen plan name is formatted into
        // it.
        builder.setMessage(
                getString(
                        trial ? AppResources.StringIds.upgrade_frame_rate_trial_message : AppResources.StringIds.upgrade_frame_rate_message,
                        getString(id))
        );

        builder.setPositiveButton(AppResources.StringIds.upgrade_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(AppResources.StringIds.upgrade_url))
                );
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    LOG.warn("Exception:\n", e);
                }
            }
        });

        // Trial mode shows three buttons with cancel in the neutral slot; otherwise cancel takes
        // the negative slot.
        if (this.trial) {
            builder.setNegativeButton(AppResources.StringIds.start_trial, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onUpgrade();
                }
            });

            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                // Empty on purpose: the click only needs AlertDialog's own dismiss.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Arguments take precedence; saved state is read only when the fragment has no arguments.
        if (args != null) {
            // A missing title key yields 0.
            this.titleRes = args.getInt("title");
            this.trial = args.getBoolean("trial", false);
        } else if (savedInstanceState != null) {
            this.trial = savedInstanceState.getBoolean("trial", false);
            this.titleRes = savedInstanceState.getInt("title");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        buildDialog(builder);

        return builder.create();
    }

    public void setListener(UpgradeFrameRateDialog.OnUpgradeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both values under the same keys newInstance uses, so either source can be read the
        // same way.
        outState.putBoolean("trial", this.trial);
        outState.putInt("title", this.titleRes);
    }

    public interface OnUpgradeListener {
        void onUpgrade();
    }
}
