/*
 * Google Play billing observer that remembers whether billing is supported and fires an
 * onPurchaseStart hook just before the buy page opens. The purchase state, request purchase and
 * restore transactions callbacks do nothing here.
 */
package com.galsario.remote.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;

public class GooglePurchaseObserver extends PurchaseObserver {

    private static final String TAG = "IRISMain";
    private static final boolean DEBUG = false;

    /**
     * Stays false until the base billing flow calls onBillingSupported.
     */
    private boolean mBillingSupported = false;

    public GooglePurchaseObserver(Activity activity, Handler handler) {
        super(activity, handler);
    }

    public boolean isBillingSupported() {
        return mBillingSupported;
    }

    /**
     * Empty hook for subclasses. It runs on the calling thread before the base class starts the
     * buy page.
     */
    public void onPurchaseStart() {
    }

    @Override
    public void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        onPurchaseStart();
        super.startBuyPageActivity(pendingIntent, intent);
    }

    @Override
    public void onBillingSupported(boolean supported) {
        mBillingSupported = supported;
    }

    @Override
    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload) {
    }

    @Override
    public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
    }

    @Override
    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
    }
}
