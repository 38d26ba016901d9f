/*
 * Fallback shop with no billing backend: it reports itself unavailable and without subscription
 * support, and its refresh and purchase calls do nothing.
 */
package com.galsario.remote.iap.common;

import android.app.Activity;
import android.content.Context;

public class DefaultFeatureShop extends FeatureShop {
    public DefaultFeatureShop(Context context) {
        super(context);
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isSubscriptionSupported() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void launchPurchase(Activity activity, String sku) {

    }
}
