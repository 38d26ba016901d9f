/*
 * Shows the trigger-mode dialog, inflated as-is from one layout with no state or listeners.
 */
package com.galsario.remote.xpad.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import res.R;

public class TriggerModeDialogFragment extends DialogFragment {
    public static final String TAG = "XpadTriggerModeDialogFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so container layout params are not applied to its root.
        return inflater.inflate(R.layout.dialog_trigger_mode, null);
    }
}
