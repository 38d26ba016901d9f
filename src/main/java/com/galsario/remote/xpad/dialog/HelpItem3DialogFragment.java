/*
 * Shows the third help page from a single layout; its close button only dismisses the dialog, and
 * it reads no arguments and sends no callbacks.
 */
package com.galsario.remote.xpad.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import res.R;

public class HelpItem3DialogFragment extends DialogFragment {
    public static final String TAG = "XpadHelpItem3DialogFragment";

    private HelpItemListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not applied against a
        // container.
        View rootView = getLayoutInflater().inflate(R.layout.help_item_3, null);

        View closeBtn = rootView.findViewById(R.id.help_close);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }
}
