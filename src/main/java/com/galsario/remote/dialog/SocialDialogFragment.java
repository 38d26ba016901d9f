/*
 * Builds one of two prompts, picked by the SocialDialogType ordinal, and records the user's answer
 * in AppPreferences taken from the RemoteApp application object. The rating prompt's positive
 * button opens a store page through ACTION_VIEW. Both prompts clear their ask flag on the positive
 * and "don't ask again" buttons. "Remind later" leaves the flag set. Both use the androidx
 * AlertDialog with the activity's default theme.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.AppResources;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rating or share prompt. The variant comes from the "type" int read from getArguments().
 */
public class SocialDialogFragment extends DialogFragment {
    public static final String TAG = "SOCIAL_DIALOG_FRAGMENT";

    /**
     * The argument holds an ordinal, so 0 selects DIALOG_RATING and 1 selects DIALOG_SHARE_THIS.
     * Reordering the constants changes which prompt a stored int opens.
     */
    public enum SocialDialogType {DIALOG_RATING, DIALOG_SHARE_THIS}

    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast requires the application class to be RemoteApp. getContext is expected to be
        // non-null once onCreateDialog runs.
        final AppPreferences appPrefs = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();

        // getInt returns 0 when "type" is missing, which selects DIALOG_RATING. A value outside
        // 0..1 makes values()[iType] throw ArrayIndexOutOfBoundsException.
        int iType = getArguments().getInt("type");
        final SocialDialogType dialogType = SocialDialogType.values()[iType];

        switch (dialogType) {
            case DIALOG_RATING: {

                String dialog_title = getString(AppResources.StringIds.rating_title);
                String dialog_message = getString(AppResources.StringIds.rating_message);

                Dialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(dialog_title)
                        .setMessage(dialog_message)
                        .setPositiveButton(getString(AppResources.StringIds.rating_rate_now), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is cleared before the launch, so even a failed launch
                                // stops later rating prompts.
                                appPrefs.setAskRating(Boolean.FALSE);
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.galsario.remote.pad.v2"));
                                // FLAG_ACTIVITY_NO_HISTORY keeps the opened activity off the back
                                // stack once the user leaves it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                // If startActivity throws, the error is logged and dismiss() is not reached.
                                try {
                                    startActivity(intent);
                                    dismiss();
                                } catch (Exception e) {
                                    logger.error("Make sure there is at least one Browser app which handles the intent you are calling, exception:\n", e);
                                }

                            }
                        })
                        .setNegativeButton(getString(AppResources.StringIds.dont_ask_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // "Don't ask again" clears the flag. "Remind later" only calls
                                // dismiss() and leaves the flag as it was.
                                appPrefs.setAskRating(Boolean.FALSE);
                                dismiss();

                            }
                        })
                        .setNeutralButton(getString(AppResources.StringIds.remind_later), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only closes. The rating flag is unchanged, so the prompt can be
                                // shown again later.
                                dismiss();

                            }
                        })
                        .create();
                return dialog;
            }
            case DIALOG_SHARE_THIS: {
                String dialog_title = getString(AppResources.StringIds.share_title);
                String dialog_message = getString(AppResources.StringIds.share_message);

                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(dialog_title)
                        .setMessage(dialog_message)
                        .setPositiveButton(getString(AppResources.StringIds.share_now), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the share flag is changed here. The dialog closes through
                                // AlertDialog's default button handling, since no dismiss() is
                                // called.
                                appPrefs.setAskShare(Boolean.FALSE);
                            }
                        })
                        .setNegativeButton(getString(AppResources.StringIds.dont_ask_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Like the rating prompt, "don't ask again" stops future share
                                // prompts by clearing the flag.
                                appPrefs.setAskShare(Boolean.FALSE);
                                dismiss();
                            }
                        })
                        .setNeutralButton(getString(AppResources.StringIds.remind_later), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        })
                        .create();

                return dialog;
            }
            default: {
                return null;
            }
        }
    }
}
