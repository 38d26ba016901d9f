package com.galsario.remote.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

/**
 * Receives the billing results that ResponseHandler hands on and delivers purchase-state changes
 * on the UI handler. Subclasses override the callbacks they act on.
 */
public class PurchaseObserver {
    private static final String TAG = "IRISMain";

    private final Activity activity;
    private final Handler handler;
    private boolean billingSupported;

    public PurchaseObserver(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void onBillingSupported(boolean supported) {
        billingSupported = supported;
    }

    public boolean isBillingSupported() {
        return billingSupported;
    }

    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
            long purchaseTime, String developerPayload) {
    }

    public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
    }

    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
    }

    /** Opens the market's buy page that the pending intent leads to. */
    public void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        try {
            activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "startBuyPageActivity", e);
        }
    }

    /** Called from a worker thread: delivers the change on the UI handler. */
    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId, final int quantity,
            final long purchaseTime, final String developerPayload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
            }
        });
    }
}
