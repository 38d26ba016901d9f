/*
 * Alert dialog telling the user that a billing attempt failed and offering a retry. The positive
 * button dismisses it and calls the listener's onOk; the negative button routes through the
 * overridden cancel.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.galsario.remote.v2.R;

public class BillingFailDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "IRISMain";

    public interface OnBillingFailListener {
        public void onOk();
        public void onCancel();
    }
    /**
     * May stay null; then the positive button only dismisses the dialog.
     */
    OnBillingFailListener mListener;

    public BillingFailDialog(Context context) {
        super(context);
    }

    public void setOnBillingFailListener(OnBillingFailListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.billing_failure_title);
        // Holo-style alert icon from API level 11 (Honeycomb) on, the platform alert icon below
        // that.
        setIcon((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) ? R.drawable.ic_dialog_alert_holo_light : android.R.drawable.ic_dialog_alert );
        setMessage(getContext().getString(R.string.billing_failure_try_again));
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.billing_failure_ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.billing_failure_cancel), this);
        setCanceledOnTouchOutside(true);
        // Title, message and buttons are set first, before super.onCreate builds the alert layout
        // from them.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void cancel() {
        // Cancels through the base class, then dismisses as well.
        super.cancel();
        dismiss();
        if (mListener !=  null) {}
    };

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                dismiss();
                if (mListener != null) {
                    mListener.onOk();
                }
            }
            break;
            case DialogInterface.BUTTON_NEGATIVE: {
                // Goes through the cancel override above rather than a listener call.
                cancel();
            }
            break;
            default:
                break;
        }
    }


}
