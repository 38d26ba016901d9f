package com.galsario.remote.cloud.portal;

import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.service.PolicyManager;

/**
 * What the account's portal offers the older account page: its account info (the account's business team), read
 * from the account's features and device policy as the account page's team row (FragmentMainAccount) reads them.
 */
public class PortalManager {
	private static final PortalManager instance = new PortalManager();

	public static PortalManager getInstance() {
		return instance;
	}

	public boolean isAccountInfoAvailable() {
		return FeatureViewModel.getInstance().getFeatureSet().getFeature(FeatureManager.businessTeam) != null
				|| PolicyManager.getInstance().isFeatureAllowed(88);
	}
}
