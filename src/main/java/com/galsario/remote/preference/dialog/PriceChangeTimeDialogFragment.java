/*
 * Shows a dialog for editing the price-change time in milliseconds in the application-wide
 * AppPreferences. It reuses the time-limit layout with that layout's other field hidden, and it
 * prefills the stored value. No validation is attached, so OK stays enabled for any input, and the
 * trimmed text is stored as a string when OK is pressed.
 */
package com.galsario.remote.preference.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.resources4.Res;
import app.ui.binding.TimeLimitBinding;

import com.galsario.remote.AppResources;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceChangeTimeDialogFragment extends DialogFragment {
    public static final String PRICE_CHANGE_TIME_ARG = "DialogFragmentPriceChangeTime";
    private final Logger log = LoggerFactory.getLogger("ST-View");

    private TimeLimitBinding binding;
    private AppPreferences preferenceProvider;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the application object, so this edits app-level preferences. It must be set
        // before onCreateDialog reads it to prefill the field.
        preferenceProvider = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        log.trace("");

        binding = TimeLimitBinding.inflate(getLayoutInflater());
        // the rule above the field and the unit after it; the layout's other field is the time limit dialog's
        binding.timeLimitHints.setText(R.string.price_change_time_hint);
        binding.unit.setText(R.string.settings_milliseconds);
        binding.getRoot().findViewById(R.id.time_limit_edit).setVisibility(View.GONE);

        final PriceChangeTimeDialogFragment fragment = this;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.StringIds.PRICE_CHANGE_TIME_TITLE)
                .setMessage((CharSequence) null)
                .setView(binding.getRoot())
                .setNegativeButton(Res.Style.CANCEL, (dialog13, which) -> {
                })
                .setPositiveButton(Res.Style.OK, (dialog1, which) -> {
                    // Not parsed, so empty or non-numeric text, once trimmed, reaches
                    // setTimeoutValue unchanged.
                    String newSize = fragment.binding.timePriceChangeEdit.getText().toString().trim();
                   fragment.preferenceProvider.setTimeoutValue(newSize);
                })
                .create();

        // Prefills before the dialog is shown and puts the cursor after the value so typing
        // appends.
        binding.timePriceChangeEdit.setText(String.valueOf(preferenceProvider.getTimeoutValue()));
        binding.timePriceChangeEdit.setSelection(String.valueOf(preferenceProvider.getTimeoutValue()).length());

        return dialog;
    }

}
