/*
 * Builds an alert dialog with one text field for a USB device allowlist, validates the text as it
 * changes, and saves it to app preferences on OK. A validator attached to the field records
 * whether the latest text is valid. Through refresh, it also enables or disables the OK button and
 * shows or clears the field error. The button exists only once the dialog is shown, so the show
 * listener runs refresh again to apply the initial state.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.usb.UsbDeviceWhitelist;
import com.galsario.remote.utils.StringUtils;

import resources.AppResourceIds;
import app.ui.binding.WhitelistBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dialog for editing the allowlist of usb devices
 */
public class UsbWhitelistDialog extends DialogFragment {
    public static final String TAG = "UsbWhiteListDialogFragment";

    private final Logger logger = LoggerFactory.getLogger("ST-View");

    private WhitelistBinding binding;
    private AppPreferences appPrefs;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        appPrefs = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();

        binding = WhitelistBinding.inflate(getLayoutInflater(), null, false);

        // validate stores its result in isValid before refresh reads it, so the button state
        // follows the most recent check.
        InputValidator<String> validator = new InputValidator<String>(binding.inputLayout.getEditText()) {
            private boolean isValid = false;
            @Override
            protected void onValidityChanged(boolean valid) {
                logger.trace("valid:{}", valid);
                super.onValidityChanged(valid);
                refresh();
            }

            @Override
            public void refresh() {
                logger.trace("");
                super.refresh();

                AlertDialog dialog = (AlertDialog) getDialog();
                Button button = null;
                if(dialog != null) {
                    button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                }
                // Before the dialog is shown there is no positive button, so refresh returns early
                // and leaves the work to the show listener.
                if(button == null) return;
                button.setEnabled(isValid);
                if(isValid){
                    binding.inputLayout.setError(null);
                    binding.inputLayout.setErrorEnabled(false);
                }else{
                    binding.inputLayout.setError(getString(R.string.usb_whitelist_invalid));
                }
            }

            @Override
            protected boolean validate(@NonNull String value) {
                //deviceList can be empty or valid
                String text = value.trim();
                // Trimming affects only the whitelist check; the text saved on OK is the untrimmed
                // field content.
                isValid = StringUtils.isEmpty(value) || (UsbDeviceWhitelist.isValidWhitelist(text));
                return isValid;
            }
        };

        // The field starts with the value read through getUserName, and OK writes the edited text
        // back through setUserName.
        String text = appPrefs.getUserName();
        binding.inputLayout.getEditText().setText(text);
        UsbWhitelistDialog self = this;
        // The dialog is non-cancelable, so only the two buttons close it, and Cancel discards the
        // edit.
        Dialog dialog = new AlertDialog.Builder(getActivity(), AppResourceIds.style.alert_dialog_theme)
                .setTitle(R.string.usb_whitelist_title)
                .setView(binding.getRoot())
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog1, which) -> {
                    String text1 = self.binding.inputLayout.getEditText().getText().toString();
                    self.appPrefs.setUserName(text1);
                })
                .setNegativeButton(getString(R.string.cancel), (dialog12, which) -> { })
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                binding.inputLayout.requestFocus();

                // Applies the validity of the prefilled text now that the OK button exists.
                if(validator!=null) validator.refresh();
            }
        });
        return dialog;
    }

}
