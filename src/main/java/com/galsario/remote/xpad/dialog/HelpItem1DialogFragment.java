/*
 * Shows the first help page and, when its arguments ask for it, chains to the next page on close.
 * setArguments copies the SHOW_NEXT_ITEM boolean into showNextItem at the moment it is called; the
 * close button then reports onItemSelected(2, 1) to the listener before dismissing, while a cancel
 * through back or an outside touch is forwarded as onCancel instead.
 */
package com.galsario.remote.xpad.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import res.R;

public class HelpItem1DialogFragment extends DialogFragment {
    public static final String TAG = "XpadHelpItem1DialogFragment";
    public static final String SHOW_NEXT_ITEM_KEY = "SHOW_NEXT_ITEM";

    private HelpItemListener listener;
    private boolean showNextItem = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getLayoutInflater().inflate(R.layout.help_item_1, null);

        View closeBtn = rootView.findViewById(R.id.help_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a set flag and a listener are needed; otherwise close only dismisses.
                if (showNextItem && listener != null) {
                    listener.onItemSelected(2, 1);
                }
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);

        // A null bundle or one without the key keeps the previous value, false by default.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SHOW_NEXT_ITEM_KEY)) {
                showNextItem = savedInstanceState.getBoolean(SHOW_NEXT_ITEM_KEY);
            }
        }
    }

    public void setListener(HelpItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (listener != null) {
            listener.onCancel();
        }
    }
}
