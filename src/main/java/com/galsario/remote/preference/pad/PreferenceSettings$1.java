package com.galsario.remote.preference.pad;

import android.content.Context;
import android.content.DialogInterface;

import com.galsario.remote.dialog.ConfirmDialog;
import com.galsario.remote.utils.Common;

/**
 * Confirm dialog for id 29. Any button dismisses it and starts the login flow from its owner
 * activity.
 */
class PreferenceSettings$1 extends ConfirmDialog {
	final PreferenceSettings settings;

	PreferenceSettings$1(PreferenceSettings paramSettings, Context paramContext) {
		super(paramContext);
		this.settings = paramSettings;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		super.onClick(paramDialogInterface, paramInt);
		paramDialogInterface.dismiss();
		Common.restartToLogin(getOwnerActivity(), true, false);
	}
}
