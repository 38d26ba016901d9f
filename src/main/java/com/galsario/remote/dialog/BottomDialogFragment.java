/*
 * Base dialog fragment that shows its content as a sheet pinned to the bottom of the screen.
 * onCreate captures the child fragment manager and onCreateView inflates the container layout, and
 * both are exposed to subclasses for hosting content. onStart then reshapes the dialog window.
 */
package com.galsario.remote.dialog;

import android.graphics.Color;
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
import androidx.fragment.app.FragmentManager;

import app.ui.binding.BottomContainerBinding;

public class BottomDialogFragment extends DialogFragment {
    protected BottomContainerBinding binding;
    protected FragmentManager fragmentManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getChildFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BottomContainerBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs in onStart because the dialog's window exists by then. getDialog() must be
        // non-null here, so the fragment has to be shown as a dialog rather than embedded.
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams windowsParams = window.getAttributes();
        windowsParams.gravity = Gravity.BOTTOM;
        windowsParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowsParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowsParams);
        // Bottom gravity with full width and wrap-content height gives the sheet shape. The
        // transparent background lets the container layout draw its own shape instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(design.R.style.bottom_dialog_animation);
    }
}
