/*
 * Shows a modal progress dialog whose only content is a text message taken from the fragment
 * arguments.
 */
package com.galsario.remote.usb;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.pad.v2.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressDialogFragment extends DialogFragment {
    public static final String TAG = "ProgressDialogFragment";

    private static final String KEY_MESSAGE = "message";
    public final Logger log = LoggerFactory.getLogger("ST-View");

    public static ProgressDialogFragment newInstance(String message) {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();
        // Passing the message through arguments instead of a field lets the fragment manager
        // restore it when the fragment is recreated.
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        // Together with setCanceledOnTouchOutside(false) in onCreateDialog, a back press cancels
        // the dialog but a touch outside it does not.
        fragment.setCancelable(true);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // "Loading..." is used only when getArguments() returns null. If arguments exist without the key,
        // Bundle.getString yields null and the message shows empty.
        final String message = getArguments() != null ? getArguments().getString(KEY_MESSAGE) : "Loading...";
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Inflated with a null parent because AlertDialog.Builder hosts the view itself.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.progress_dialog, null);
        TextView textMessage = view.findViewById(R.id.progress_message);
        textMessage.setText(message);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
