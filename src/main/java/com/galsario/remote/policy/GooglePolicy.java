/*
 * Supplies Google Play billing by creating one GoogleBilling lazily under the lock and reusing it
 * afterwards; contexts passed on later calls are ignored.
 */
package com.galsario.remote.policy;

import android.content.Context;

import com.galsario.remote.iap.common.FeatureShop;
import com.galsario.remote.iap.google.billing.GoogleBilling;

public class GooglePolicy extends BillingPolicy {
    @Override
    public synchronized FeatureShop getBilling(Context context) {
        if (billing == null) {
            billing = new GoogleBilling(context);
        }
        return billing;
    }
}
