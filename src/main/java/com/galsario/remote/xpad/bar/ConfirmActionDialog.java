/*
 * Shows a yes/no confirmation dialog whose title names a profile, and reports the choice to one
 * optional listener. Both buttons route to onClick: the positive one dismisses and calls
 * onConfirm, while the negative one ends in cancel, which calls onCancel.
 */
package com.galsario.remote.xpad.bar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import app.resources4.Res;

public class ConfirmActionDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private Profile item;
    private ConfirmListener listener;

    public static interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

    public ConfirmActionDialog(Context context, Profile item) {
        super(context);
        this.item = item;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        // Back and a touch outside the dialog also reach this override through Dialog's own
        // handling, so onCancel runs for each of those exits as well as for the negative button.
        super.cancel();
        this.dismiss();
        if (listener != null) listener.onCancel();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dismiss();
                if (listener != null) listener.onConfirm();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A null profile info fills the format argument with an empty string; otherwise the title
        // is wrapped in double quotes, so a title My Pad is inserted as "My Pad".
        setTitle(String.format(getContext().getString(Res.string.confirm_dialog_title),
                item.getProfileInfo() == null ?
                        "" : "\"" + item.getProfileInfo().getTitle() + "\""));
        setIcon(Res.drawable.confirm_dialog_icon);
        // Buttons and title are set before super.onCreate, which is where AlertDialog builds its
        // views from them.
        setButton(BUTTON_POSITIVE, getContext().getString(Res.string.confirm_dialog_positive), this);
        setButton(BUTTON_NEGATIVE, getContext().getString(Res.string.confirm_dialog_negative), this);
        setCanceledOnTouchOutside(true);
        super.onCreate(savedInstanceState);
    }

}
