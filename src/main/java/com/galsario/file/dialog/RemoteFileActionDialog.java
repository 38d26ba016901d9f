/*
 * Shows a bottom-anchored, full-width action dialog for one SelectableFileItem passed through the
 * fragment arguments, offering share, delete and download rows. newInstance stores the item as a
 * Serializable, onViewCreated reads it back and wires each row, and onStart restyles the window.
 * Every row notifies the Listener with the item, if one is set, and then dismisses.
 */
package com.galsario.file.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.binding.ScrollTextBinding;
import com.galsario.file.datalist.SelectableFileItem;
import com.galsario.remote.pad.v2.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteFileActionDialog extends DialogFragment {

    public static final String FILE_ACTION_DIALOG_TAG = "RemoteFileActionDialog";

    private static final String ARG_FILE = "file";
    private final Logger log = LoggerFactory.getLogger("ST-FileTransfer");

    private ScrollTextBinding binding;
    private Listener listener;

    /**
     * Set from the arguments in onViewCreated and passed to the listener by each row.
     */
    private SelectableFileItem file;

    public static RemoteFileActionDialog newInstance(SelectableFileItem file) {
        RemoteFileActionDialog dialog = new RemoteFileActionDialog();
        Bundle args = new Bundle();

        // The item goes in as a Serializable, so it comes back with the arguments when the
        // fragment is recreated; the listener does not.
        args.putSerializable(ARG_FILE, file);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ScrollTextBinding.inflateAndAttach(inflater, container, false);
        return binding.getRoot();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
        // A transparent window background, so only the inflated layout is drawn, as in
        // FileListAddDialog.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWindowAnimations(R.style.bottom_dialog_animation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an item there is nothing to act on, so the dialog closes before any row gets a
        // click handler.
        if (getArguments() == null || getArguments().getSerializable(ARG_FILE) == null) {
            this.dismiss();
            return;
        }
        file = (SelectableFileItem) getArguments().getSerializable(ARG_FILE);
        // Row mapping: titleText shares, footerText deletes and valueText downloads; each
        // dismisses even when no listener is set.
        binding.titleText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShare(file);
            }
            this.dismiss();
        });

        binding.footerText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDelete(file);
            }
            this.dismiss();
        });

        binding.valueText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDownload(file);
            }
            this.dismiss();
        });
    }

    public interface Listener {

        void onShare(SelectableFileItem file);

        void onDownload(SelectableFileItem file);

        void onDelete(SelectableFileItem file);
    }
}
