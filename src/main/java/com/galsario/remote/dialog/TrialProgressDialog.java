package com.galsario.remote.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Q_2;
import androidx.fragment.app.o_2;

import app.ui.binding.LoadingPanelBinding;

public class TrialProgressDialog extends o_2 {
    public static final String TAG = "DIALOG_TRIAL_PROGRESS_TAG";

    private LoadingPanelBinding binding;

    @Q_2
    @Override
    public View L1(LayoutInflater inflater, @Q_2 ViewGroup container, Bundle savedInstanceState) {
        this.binding = LoadingPanelBinding.inflate(inflater,container,false);
        // R3 gets false on every view creation, the same call Builder.build makes with the
        // cancelable flag.
        R3(false);
        return binding.getRoot();
    }
}
