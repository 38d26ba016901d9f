/*
 * Shows a frameless progress panel in a DialogFragment that the user cannot close with back or an
 * outside tap.
 */
package com.galsario.remote.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import resources.AppResourceIds;
import app.ui.binding.ProgressPanelBinding;

public class ServerListActionProgressDialog extends DialogFragment {
    public static final String TAG = "ServerListActionProgressDialog";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style is set in onCreate because DialogFragment applies it when it builds the
        // dialog, which happens after onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME,
                AppResourceIds.StyleIds.progress_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With cancel disabled, only the owning code can remove the panel by dismissing the
        // fragment.
        setCancelable(false);
        return ProgressPanelBinding.inflate(inflater, null, false).getRoot();
    }
}
