package com.galsario.remote.whiteboard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import res.R;

/**
 * The older session screen's wait while the whiteboard starts: the same wait view as
 * WbProgressDialogFragment (its cancel button hidden), as a plain dialog.
 */
public class WhiteboardWaitDialog extends Dialog {

    public WhiteboardWaitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.whiteboard_cancel_dialog);
        findViewById(R.id.cancel_button).setVisibility(View.GONE);
    }
}
