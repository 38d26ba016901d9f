/*
 * Shows an alert with a title, an HTML message that carries a link, and a checkbox, and reports
 * the checkbox state to a listener when OK is pressed. newInstance keeps the listener in a field,
 * onCreateDialog builds the message by inserting one string resource into another, and onStart
 * makes the links in the message view respond to taps.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.AppResources;

import app.ui.binding.CheckBoxItemBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferHintsDialog extends DialogFragment {
    public static final String TAG = "RdpFileTransferHintsDialogFragment";
    private final Logger mLog = LoggerFactory.getLogger("ST-View");

    private CheckBoxItemBinding binding;
    @Nullable
    private OnConfirmListener listener;

    public static FileTransferHintsDialog newInstance(OnConfirmListener listener) {
        FileTransferHintsDialog f = new FileTransferHintsDialog();
        f.setListener(listener);
        f.setCancelable(true);
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = CheckBoxItemBinding.inflate(getLayoutInflater(), null, false);

        // The link string is formatted into the message template, then parsed as HTML so anchor
        // tags become link spans.
        final Spanned body = Html.fromHtml(getString(AppResources.StringIds.rdp_file_transfer_hints_message, getString(AppResources.StringIds.rdp_file_transfer_hints_link)));

        FileTransferHintsDialog self = this;

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(AppResources.StringIds.rdp_file_transfer_hints_title))
                .setMessage(body)
                .setView(binding.getRoot())
                .setCancelable(false)
                .setPositiveButton(getString(AppResources.StringIds.ok),
                        (dialog, which) -> {
                            if (self.listener != null) {
                                // The checkbox state is passed as noHint.
                                self.listener.onConfirm(self.binding.checkBox.isChecked());
                            }
                        })
                .create();
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The message TextView exists only once the dialog is started; LinkMovementMethod lets
            // the link spans handle taps, and any failure is only logged.
            final TextView tv = getDialog().findViewById(android.R.id.message);
            if (tv != null) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception e) {
            mLog.error("Linkify.addLinks exception:\n", e);
        }
    }

    public interface OnConfirmListener {
        void onConfirm(boolean noHint);
    }
}
