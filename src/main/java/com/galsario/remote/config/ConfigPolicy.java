package com.galsario.remote.config;

import android.content.Context;

/**
 * What the older sign-in screen (cloud/portal/STELoginActivity) offers in the edition the app runs as
 * (AppMode.isSte): the enterprise (STE) edition signs in to a server whose address the user types, lets the user
 * switch to the standard service and tells to ask the administrator for a forgotten password; the standard (STB)
 * edition offers sign-up, the password reset and the switch to an enterprise server. A sign-in address given
 * with "ignorecert=yes" trusts that server's certificate; a sign-in to another server or account starts from
 * the defaults again.
 */
public class ConfigPolicy {
	private boolean ignoreCert;
	private boolean stayLogin = true;

	public boolean canCreateAccount() {
		return AppMode.getInstance().isCreateAccountEnabled();
	}

	public boolean showSubTitle() {
		return AppMode.getInstance().isSubTitleEnabled();
	}

	public boolean showUrlField() {
		return AppMode.isSte();
	}

	public boolean showSplashServerLink() {
		return AppMode.isSte();
	}

	public boolean showScServerLink() {
		return AppMode.isStb();
	}

	public boolean useForgotPasswordDialog() {
		return AppMode.isSte();
	}

	public boolean usePanelFragment() {
		return false;
	}

	public boolean showPanelOnTimeout() {
		return AppMode.isStb();
	}

	public boolean allowStayLogin() {
		return stayLogin;
	}

	public void setIgnoreCert(boolean ignore) {
		ignoreCert = ignore;
	}

	/** Back to the defaults; a sign-in to the same server keeps its certificate choice. */
	public void resetPolicy(boolean sameServer, Context context) {
		stayLogin = true;
		if (!sameServer)
			ignoreCert = false;
	}
}
