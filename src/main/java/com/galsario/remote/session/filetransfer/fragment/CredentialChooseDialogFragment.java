/*
 * Shows a full-width dialog anchored to the bottom of the screen, with confirm and cancel buttons,
 * and reports the user's choice to a registered listener. onCreateDialog inflates the binding,
 * builds the AlertDialog around it, sizes its window and then wires the buttons. Each button reads
 * the int "type" from the fragment arguments (-1 when absent), calls the matching listener method
 * with it and removes the fragment.
 */
package com.galsario.remote.session.filetransfer.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.pad.v2.R;

import app.ui.binding2.CredentialChooseBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialChooseDialogFragment extends DialogFragment {

    /**
     * Created in onCreateDialog; bindClickListeners reads it, so the listeners can only be set
     * after the inflate.
     */
    private CredentialChooseBinding    binding;
    /**
     * Held only in this field, so a recreated instance has no listener until setListener is called
     * again, and its buttons then do nothing.
     */
    private OnChooseListener          listener;

    public static final String TAG = "CredentialChooseDialog";
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");


    private void bindClickListeners() {
        binding.btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener or arguments the click is ignored and the dialog stays on
                // screen.
                if (listener == null || getArguments() == null) {
                    return;
                }
                int type = getArguments().getInt("type", -1);
                listener.onConfirm(type);
                try {
                    // The removal is committed allowing state loss, so a click after the activity
                    // has saved its state still closes the dialog instead of throwing; other
                    // failures, such as no attached activity, are logged.
                    requireActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .remove(CredentialChooseDialogFragment.this)
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                    LOG.error("dismiss dialog exception:\n", e);
                }
            }
        });
        binding.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || getArguments() == null) {
                    return;
                }
                // Cancel follows the same steps as confirm, calling onCancel with the same type
                // value instead.
                int type = getArguments().getInt("type", -1);
                listener.onCancel(type);
                try {
                    requireActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .remove(CredentialChooseDialogFragment.this)
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                    LOG.error("dismiss dialog exception:\n", e);
                }
            }
        });
    }

    /**
     * Create a dialog
     *
     * @return The {@link Dialog} instance.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = CredentialChooseBinding.inflate(getLayoutInflater());
        Dialog dialog = new AlertDialog.Builder(requireActivity(), R.style.DialogTheme)
                .setView(binding.getRoot())
                .create();
        Window dialogWindow = dialog.getWindow();
        // Full width and content height, combined with bottom gravity, lay the dialog out as a
        // sheet along the lower screen edge.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        // Called last because the listeners go on views of the binding inflated above.
        bindClickListeners();
        return dialog;
    }

    public void setListener(OnChooseListener l) {
        this.listener = l;
    }

    public interface OnChooseListener {
        void onConfirm(int type);
        void onCancel(int type);
    }
}
