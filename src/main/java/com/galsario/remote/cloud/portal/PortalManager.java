package com.galsario.remote.cloud.portal;

/**
 * What the account's portal offers the older account page. This version shows the account's details as a
 * page of the settings graph (FragmentAccountInfo in PreferenceViewActivity), not as a screen of its own.
 */
public class PortalManager {
	private static final PortalManager instance = new PortalManager();

	public static PortalManager getInstance() {
		return instance;
	}

	public boolean isAccountInfoAvailable() {
		return false;
	}
}
