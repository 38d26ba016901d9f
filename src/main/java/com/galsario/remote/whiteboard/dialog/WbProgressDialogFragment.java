/*
 * Full-screen dialog fragment that reuses the whiteboard_cancel_dialog layout with its cancel
 * button hidden. onCreateView builds the content. onStart runs once the dialog window exists, and
 * there it stretches that window over the whole screen with a transparent background.
 */
package com.galsario.remote.whiteboard.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import res.R;

public class WbProgressDialogFragment extends DialogFragment {
    public final static String TAG = "WBProgressDialogFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater localInflater = getLayoutInflater();
        // Null root, as in WbCancelDialog; sizing happens on the window in onStart.
        View view = localInflater.inflate(R.layout.whiteboard_cancel_dialog, null);

        Button cancel = (Button) view.findViewById(R.id.cancel_button);
        // Hidden at start; if it is ever shown, a tap calls the fragment's dismiss, which removes
        // the fragment and not just the dialog.
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and then there is no
        // window to size.
        if (null != dialog) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Colour 0 is fully transparent, so only the inflated layout draws over the screen
            // behind.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
