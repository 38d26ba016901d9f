package com.galsario.remote.preference.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class PreferenceSettings$2 extends BroadcastReceiver {
	final PreferenceSettings settings;

	PreferenceSettings$2(PreferenceSettings paramSettings) {
	  this.settings = paramSettings;
	}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
	  // The error dialog is shown only for broadcasts that carry extras. A missing Message key
	  // passes null, so the dialog keeps its earlier text.
	  if (paramIntent.getAction().equals("BC_BE_BASE_AUTH_FAILED")) {
	    Bundle localBundle = paramIntent.getExtras();
	    if (localBundle != null) {
	      String str = localBundle.getString("Message");
	      settings.showErrorDialog(str);
	    }
	  }
	}
}
