/*
 * Full-screen modal dialog built from the whiteboard_cancel_dialog layout, holding a title, a
 * content area and a cancel button. onCreate inflates the layout, stretches the window over the
 * whole screen, looks up the three views and hides the cancel button. The dialog itself listens
 * for the button's clicks, and a tap on it cancels the dialog.
 */
package com.galsario.remote.whiteboard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import res.R;

public class WbCancelDialog extends Dialog implements OnClickListener {

    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    private TextView titleView = null;
    private LinearLayout contentLayout = null;
    private Button cancelButton = null;

    /**
     * Uses the SessionToolbarBackground style when the caller passes no theme.
     */
    public WbCancelDialog(Context context) {
        super(context, R.style.SessionToolbarBackground);
    }

    public WbCancelDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the cancel button is routed here; clicks from any other id do nothing.
        if (id == R.id.cancel_button) {
            this.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.whiteboard_cancel_dialog, null);
        this.setContentView(view);

        Window window = this.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        titleView = (TextView) view.findViewById(R.id.title_text);
        contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);

        // The button starts hidden, and while it stays GONE the cancel path in onClick cannot be
        // reached by touch.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);

        // Touches outside the window leave the dialog open.
        setCanceledOnTouchOutside(false);

        super.onCreate(savedInstanceState);
    }
}
