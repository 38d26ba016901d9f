/*
 * Shows the browsing-tools help page as a full-screen dialog with a transparent background. The
 * inflated page gets help backgrounds on its tools bar and pad views, a fixed title, and a
 * ScrollPanel forced not to scroll. setArguments reads HELP_HINT_FINISH into finished; when it is
 * true, closing reports onItemSelected(0, 0) to the listener, while a cancel is forwarded as
 * onCancel.
 */
package com.galsario.remote.xpad.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.session.ScrollPanel;

import res.R;

public class HelpItem2DialogFragment extends DialogFragment {
    public static final String TAG = "XpadHelpItem2DialogFragment";
    public static final String HELP_HINT_FINISH_KEY = "HELP_HINT_FINISH";

    private static final String TITLE = "Browsing Tools(Win)";

    private HelpItemListener listener;
    private boolean finished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getLayoutInflater().inflate(R.layout.help_item_2, null);

        View closeBtn = rootView.findViewById(R.id.help_close);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the finished flag or a listener, close only dismisses.
                if (finished && listener != null) {
                    listener.onItemSelected(0, 0);
                }
                dismiss();
            }
        });

        rootView.findViewById(R.id.help_tools_bar).setBackgroundResource(R.drawable.help_tools_background);
        rootView.findViewById(R.id.help_tools_pad).setBackgroundResource(R.drawable.help_pad_background);

        ScrollPanel panel = (ScrollPanel) rootView.findViewById(R.id.scroll_panel);
        // The cast requires scroll_panel in help_item_2 to be a ScrollPanel; any other view type
        // throws ClassCastException here.
        panel.setForceNoScroll(true);

        TextView titleView = (TextView) rootView.findViewById(R.id.help_title);
        titleView.setText(TITLE);

        return rootView;
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);

        // An absent bundle or key keeps finished at its previous value, false unless set earlier.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(HELP_HINT_FINISH_KEY)) {
                finished = savedInstanceState.getBoolean(HELP_HINT_FINISH_KEY);
            }
        }
    }

    public void setListener(HelpItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Window size, background and flags are applied in onStart, after the dialog and its
        // window exist; getDialog is null when the fragment is not shown as a dialog, and then
        // nothing is changed.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
