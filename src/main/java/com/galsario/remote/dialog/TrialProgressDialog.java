package com.galsario.remote.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.LoadingPanelBinding;

public class TrialProgressDialog extends DialogFragment {
    public static final String TAG = "DIALOG_TRIAL_PROGRESS_TAG";

    private LoadingPanelBinding binding;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.binding = LoadingPanelBinding.inflate(inflater,container,false);
        // setCancelable gets false on every view creation, the same call Builder.build makes with the
        // cancelable flag.
        setCancelable(false);
        return binding.getRoot();
    }
}
