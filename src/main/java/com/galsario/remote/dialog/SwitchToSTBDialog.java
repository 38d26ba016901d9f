/*
 * Shows a notice with two buttons inside a plain dialog and forwards the choice to a
 * SwitchToSTBListener. onCreateView inflates the notice layout and labels the first button as open
 * or get, depending on whether PlayStoreHelper reports the business app installed. onStart sizes
 * the window, and onClick routes clicks by view id to onConfirm or onCancel. The listener is held
 * only in a field, so it must be set with setListener after each creation or clicks do nothing.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.BusinessNoticeBinding;

import com.galsario.remote.R;
import com.galsario.remote.utils.PlayStoreHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwitchToSTBDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "SwitchToSTBDialog";
    private static final String BUSINESS_PACKAGE = "com.galsario.remote.business";
    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private SwitchToSTBListener listener;
    private BusinessNoticeBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BusinessNoticeBinding.inflate(getLayoutInflater(), null, false);

        binding.btnOpenBusiness.setText(getString(PlayStoreHelper.isBusinessAppInstalled(getContext()) ? R.string.open_business_app : R.string.get_business_app));

        binding.btnOpenBusiness.setOnClickListener(this);
        binding.btnContinue.setOnClickListener(this);

        return binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public void setListener(SwitchToSTBListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(false);
            // The width is 90% of the screen, for example 972 px on a 1080 px wide display.
            // Touches outside do not dismiss.
            getDialog().getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        // Neither branch dismisses the dialog; closing it is left to the listener.
        if (vid == R.id.business_notice_confirm) {
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (vid == R.id.business_notice_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    public interface SwitchToSTBListener {

        void onCancel();

        void onConfirm();
    }
}
