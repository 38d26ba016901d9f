/*
 * Stand-in for the in-app billing service of the old shop (IAPAgent, ResponseHandler): the market's
 * billing service can't be had here, so billing is reported unsupported and every purchase request is
 * answered RESULT_BILLING_UNAVAILABLE (unpaid). Only the members the app calls.
 */
package com.galsario.remote.billing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

public class BillingService extends Service {
    private static BillingService instance;

    /** A purchase request of one product. */
    public class RequestPurchase {
        public final String productId;
        public final String purchaseType;
        public final String developerPayload;

        RequestPurchase(String productId, String purchaseType, String developerPayload) {
            this.productId = productId;
            this.purchaseType = purchaseType;
            this.developerPayload = developerPayload;
        }
    }

    /** A request for the purchases made before. */
    public class RestoreTransactions {
    }

    public static synchronized BillingService getInstance(Context context) {
        if (instance == null) {
            instance = new BillingService();
            instance.attachBaseContext(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean checkBillingSupported() {
        ResponseHandler.checkBillingSupportedResponse(false);
        return true;
    }

    public boolean isPurchaseAvailable() {
        return false;
    }

    public boolean requestPurchase(String productId, String purchaseType, String developerPayload) {
        ResponseHandler.responseCodeReceived(this, new RequestPurchase(productId, purchaseType, developerPayload),
                Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
        return false;
    }

    /** Confirms delivered purchases to the market; with no market there is nothing to confirm. */
    public boolean sendConfirmMessage(int startId, ArrayList<String> notifyIds) {
        return false;
    }

    public void release() {
        synchronized (BillingService.class) {
            instance = null;
        }
    }
}
