/*
 * Fallback link policy: parsed links get type 1 and no provider source, so AppLinkUtils' type-1
 * checks apply to them.
 */
package com.galsario.remote.policy;

import com.galsario.remote.applink.AppLinkProvider;

public class DefaultAppLinkPolicy extends AppLinkPolicy {
    @Override
    public AppLinkProvider.ProviderSource getLinkHandler() {
        return null;
    }

    @Override
    public int getLinkType() {
        return 1;
    }
}
