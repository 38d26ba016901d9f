/*
 * Base for billing providers; subclasses build a FeatureShop and may cache it in billing.
 */
package com.galsario.remote.policy;

import android.content.Context;

import com.galsario.remote.iap.common.FeatureShop;

public abstract class BillingPolicy {
    protected FeatureShop billing;

    public abstract FeatureShop getBilling(Context context);
}
