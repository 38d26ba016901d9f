/*
 * Reports a purchased SKU together with its feature name.
 */
package com.galsario.remote.iap.featureview;

public interface OnFeaturePurchaseListener {
    public void onFeaturePurchased(String skuId, String featureName);
}
