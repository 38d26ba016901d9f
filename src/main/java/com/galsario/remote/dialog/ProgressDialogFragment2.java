/*
 * Shows a percentage progress bar with a cancel button. Callers push values through setProgress,
 * which stores the number and posts the view update to a main-thread Handler. The cancel button
 * first notifies the optional listener and then dismisses. Updates still pending when the dialog
 * is dismissed are dropped.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.ProgressCancelBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressDialogFragment2 extends DialogFragment {
    public static final String TAG = "ProgressDialogFragment_STB_DOWNLOAD";
    private final static Logger logger = LoggerFactory.getLogger("ST-Remote");

    public interface ProgressDialogCancelListener {
        void onCancel();
    }

    private int progress = 0;
    private ProgressCancelBinding binding;
    /**
     * Bound to the main looper so setProgress can be called from any thread while the views are
     * touched only on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialogCancelListener cancelListener;

    public static ProgressDialogFragment2 newInstance() {
        return new ProgressDialogFragment2();

    }

    private void updateProgress() {
        // Skips the update while the fragment is detached. The value stays stored, but nothing
        // redraws it later.
        if (this.getActivity() == null) return;
        handler.post(() -> {
            binding.progressBar.setProgress(progress);
            // The value is not clamped. For example, 42 shows "42%" and sets the bar to 42 within
            // its maximum.
            binding.progressText.setText(progress + "%");
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.binding = ProgressCancelBinding.inflate(getLayoutInflater(), null, false);
        binding.cancelButton.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        });

        return binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public void setCancelListener(ProgressDialogCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        updateProgress();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Only the cancel button or back navigation can close it, not a tap outside.
            getDialog().setCanceledOnTouchOutside(false);
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9); // 設定寬度為屏幕的 90%

            getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removes any queued update so none runs against a dismissed dialog's views.
        handler.removeCallbacksAndMessages(null);
    }
}
