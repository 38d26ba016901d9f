package com.galsario.remote.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.galsario.remote.billing.AmazonPurchaseObserver;
import com.galsario.remote.billing.BillingService;
import com.galsario.remote.billing.Consts;
import com.galsario.remote.billing.PurchaseObserver;
import com.galsario.remote.billing.ResponseHandler;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.StLogger;

import proguard.annotation.Keep;

/**
 * IAP agent - handles IAP process specific to Google/Amazon
 *
 */
public class IAPAgent {

    private final static String TAG = "ST-Main";
    static final StLogger LOG = StLogger.instance(TAG, 3);

    // Google and Amazon purchases are handled differently
    BillingService billingService = null;
    PurchaseObserver billingObserver = null;
    private AmazonPurchaseObserver amazonObserver = null;

    /**<p> Interface that listens to purchase result. See
     * {@link IAPAgent#startPurchaseFlow(Context, Activity, Handler,
     * IAPAgent.OnPurchaseDoneListener)}</p> */
    public interface OnPurchaseDoneListener {
        /**
         * Callback called when a purchase has been reported.
         */
        void onPurchaseSucceeded();

        /**
         * Callback called when the purchase could not be started.
         */
        void onPurchaseFailed();
    }

    /**<p> Interface that receives purchase request. See {@link IAPAgent#getPurchaseHandler()}.</p> */
    public interface OnPurchaseHandler {
        /**
         * Callback called when purchase request.
         * @param productId product id
         * @param purchaseType purchase type
         * @param developLoad the developer payload that comes with request.
         */
        void requestPurchase(String productId, String purchaseType, String developLoad);
    }

    protected OnPurchaseDoneListener purchaseDoneListener = null;

    /**
     * <p> Initiate the billing service.</p>
     * <p><b>Needs to call before any other functions.</b></p>
     * @param context context used to obtain the billing service
     */
    public void initBilling(Context context) {
        billingService = BillingService.getInstance(context);
    }

    /**
     * <p> Release the billing service.</p>
     */
    public void releaseBilling() {
        if(null != billingService)
            billingService.release();
    }

    private OnPurchaseHandler purchaseHandler = null;

    /**
     * <p>Clear internal pointers to listeners.
     */
    public void clearListeners() {
        purchaseDoneListener = null;
        purchaseHandler = null;
    }

    /**
     * <p>Start purchase flow</p>
     * <p>To immediately begin the purchase flow
     * <br> {@code IAPAgent agent = new IAPAgent();}
     * <br> {@code agent.initBilling(this);} // Init the billing service.
     * <br> {@code IAPAgent.OnPurchaseDoneListener listener = new IAPAgent.OnPurchaseDoneListener() {<br>
     *     onPurchaseSucceeded().. <br>
     *     onPurchaseFailed().. <br>
     * });}
     * <br> {@code agent.startPurchaseFlow(this, this, mUIHandler,listener);} // Start purchase flow.
     * <br> {@code IAPAgent.OnPurchaseHandler mPurchaseHandler = agent.getPurchaseHandler();}
     * <br> {@code mPurchaseHandler.requestPurchase("ID", type, payload); }
     * </p>
     *
     * @param context context for the Amazon purchase observer
     * @param mActivity activity for the Google purchase observer
     * @param mUIHandler handler from UI thread, used to deliver purchase results
     * @param listener listener to handle purchase results
     */
    public void startPurchaseFlow(Context context, Activity mActivity, final Handler mUIHandler, OnPurchaseDoneListener listener) {

        purchaseDoneListener = listener;
        billingObserver = null;
        amazonObserver = null;

        switch (Common.getBillingType()) {
            case 0: { // Google
                billingObserver = new PurchaseObserver(mActivity, mUIHandler) {
                    @Override
                    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String productId, int quantity,
                                                 long purchaseTime, String developerPayload) {
                        super.onPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
                        try {
                            if (purchaseDoneListener != null) {
                                purchaseDoneListener.onPurchaseSucceeded();
                            }
                        } catch (Exception e) {
                        }

                    }
                };

                ResponseHandler.register(billingObserver);
                billingService.checkBillingSupported();
                break;
            }

            case 2: { // Amazon
                amazonObserver = new AmazonPurchaseObserver(mActivity) {
                    @Override
                    @Keep
                    public void onPurchaseComplete() {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (purchaseDoneListener != null) {
                                        purchaseDoneListener.onPurchaseSucceeded();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };

                        // Deliver the result on the UI thread
                        mUIHandler.post(runnable);
                    }
                };

                PurchasingManager.registerObserver(amazonObserver);
                break;
            }
        }

        purchaseHandler = new OnPurchaseHandler() {

            @Override
            public void requestPurchase(String productId, String purchaseType, String developLoad) {
                LOG.v("IAPAgent::sendRequestPurchase productId:" + productId + " purchaseType:" + purchaseType
                        + " developLoad:" + developLoad);

                switch (Common.getBillingType()) {
                    case 0: {
                        if (billingObserver != null && billingObserver.isBillingSupported()) {
                            if (billingService != null) {
                                billingService.requestPurchase(productId,
                                        purchaseType,
                                        developLoad);
                            }

                        } else {
                            try {
                                if (purchaseDoneListener != null) {
                                    purchaseDoneListener.onPurchaseFailed();
                                }
                            } catch (Exception e) {
                            }
                        }

                        break;
                    }
                    case 2: {
                        PurchasingManager.initiatePurchaseRequest(productId);
                        break;
                    }
                }
            }
        };
    }

    /**
     * <p>Determines whether the in-app-purchase is currently available.
     * @return true if the inapp purchase available, false otherwise.
     */
    public boolean isPurchaseAvailable() {
        return billingService.isPurchaseAvailable();
    }

    /**
     * <p>Get the purchase handle from IAP agent. See {@link #startPurchaseFlow(android.content.Context, android.app.Activity, android.os.Handler, IAPAgent.OnPurchaseDoneListener)}</p>
     */
    public OnPurchaseHandler getPurchaseHandler() {
        return purchaseHandler;
    }
}
