package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.galsario.remote.cloud.portal.PortalStatus;
import com.galsario.remote.pad.v2.R;

/**
 * The older sign-in screen's service panel: the notice of the service's status page (PortalStatus), or that
 * there is none.
 */
public class PanelDialog extends AlertDialog {
	public PanelDialog(Context context) {
		super(context);
		setTitle(context.getString(R.string.service_status_title));
		setMessage(PortalStatus.hasNotification()
				? PortalStatus.getLatestResponse().getNotification().getInfo().getText()
				: context.getString(R.string.service_status_no_notice));
		setCancelable(true);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.ok_button), (OnClickListener) null);
	}
}
