package com.galsario.remote.cloud.portal;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.galsario.remote.dialog.PanelDialog;

/**
 * The service panel (PanelDialog) as a dialog fragment, for the screens that show it that way.
 */
public class PanelDialogFragment extends DialogFragment {
	public static PanelDialogFragment newInstance() {
		return new PanelDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new PanelDialog(requireActivity());
	}
}
