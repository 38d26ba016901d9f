/*
 * Callback contract for billing readiness, local purchase success and receipt upload outcomes.
 */
package com.galsario.remote.iap.common;

public interface OnPurchaseResultListener {
    public void onReady();
    public void onUploadFailed();
    public void onPurchaseSuccess(String sku);
    public void onUploadSuccess(String sku);
}
