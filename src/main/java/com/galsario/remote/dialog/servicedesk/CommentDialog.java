/*
 * Builds an alert dialog around an inflated content layout, and its dismiss text closes it. When
 * the arguments hold a SupportSessionLog serialized under that class's simple name, the dialog
 * shows the item's title and category. With no arguments or no item, the layout's own text stays.
 */
package com.galsario.remote.dialog.servicedesk;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.servicedesk.SupportSessionLog;

import app.ui.binding.DialogContentBinding;

public class CommentDialog extends DialogFragment {

    public static String TAG = "ShowCommentDialog";

    @Override
    public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        DialogContentBinding binding = DialogContentBinding.inflate(getLayoutInflater());

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(binding.getRoot())
                .create();

        binding.dismissText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        if (getArguments() != null) {
            // The key must match whatever the caller used when putting the item into the
            // arguments.
            SupportSessionLog item = (SupportSessionLog)getArguments().getSerializable(SupportSessionLog.class.getSimpleName());
            if (item != null) {
                binding.titleText.setText(item.title);
                // The content view shows the item's category, not a body text.
                binding.contentText.setText(item.category);
            }
        }

        return dialog;
    }
}
