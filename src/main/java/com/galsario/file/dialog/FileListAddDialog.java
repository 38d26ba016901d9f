/*
 * Shows a bottom-anchored, full-width dialog with two tappable rows, one for creating a file and
 * one for creating a folder. onCreateView inflates the layout, onStart restyles the window, and
 * onViewCreated wires the rows to the Listener set through setListener. Each tap notifies the
 * listener if one is set and then dismisses the dialog.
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

import app.binding.DetailScrollBinding;
import com.galsario.remote.pad.v2.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileListAddDialog extends DialogFragment {

    public static final String FILE_LIST_ADD_DIALOG_TAG = "FileListAddDialog";
    private final Logger log = LoggerFactory.getLogger("ST-FileTransfer");

    private DetailScrollBinding binding;
    /**
     * Held only in a field, so a recreated fragment has no listener and taps just dismiss.
     */
    private Listener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DetailScrollBinding.inflateAndAttach(inflater, container, false);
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
        // 取得 Dialog 的 Window
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // 設置 Dialog 的大小和位置
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // 應用修改後的設置
        window.setAttributes(params);
        // A ColorDrawable of 0 is fully transparent, letting the inflated layout's own background
        // show instead of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWindowAnimations(R.style.bottom_dialog_animation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // subtitleText is the create-file row and titleText the create-folder row; both dismiss
        // whether or not a listener is set.
        binding.subtitleText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCreateFile();
            }
            this.dismiss();
        });

        binding.titleText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCreateFolder();
            }
            this.dismiss();
        });
    }

    public interface Listener {

        void onCreateFolder();

        void onCreateFile();
    }
}
