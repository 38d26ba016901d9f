/*
 * Wraps a shop client and a background feature-fetch task, and reports feature prices and
 * subscription status for two features to one info listener, and purchase results to one purchase
 * listener. The constructor gets the provider and shop from the application context and registers
 * the shop listener. loadIapInfo starts a fetch, caches both features from the shop, pushes their
 * prices if billing and subscriptions are available, then pushes their status. A finished fetch
 * with result 2 updates the shared FeatureViewModel and pushes status again, and a shop
 * purchases-updated event starts a new fetch. The info listener is called without a null check, so
 * it must be set before loading.
 */
package com.galsario.remote.iap.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.braravik.json.BraravikFeaturesJson;
import com.galsario.braravik.task.FeaturesTask;
import com.galsario.braravik.task.RequestTask;
import com.galsario.remote.AppComponent;
import com.galsario.remote.AppResources;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.feature.FeatureLicense;
import com.galsario.remote.bean.feature.SubscriptionText;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.iap.common.Feature;
import com.galsario.remote.iap.common.FeatureShop;

import catalog.PlanCatalog;
import app.license.ExpiryStatus;
import app.businfo.BusInfo;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IapManager {
    /**
     * Arguments always come in the order aap feature, then pp feature.
     */
    public interface IapInfoListener {
        void onFeaturesUpdated(Feature aapFeature, Feature ppFeature);
        void onStatusUpdated(ExpiryStatus aapStatus, ExpiryStatus ppStatus);
    }
    /**
     * Only MODE_PURCHASED and MODE_FAILED are sent by this class, through iapListener.
     */
    public interface PurchaseListener {
        @interface PurchaseMode {}
        int MODE_NONE = 0x00;
        int MODE_PURCHASED = 0x01;
        int MODE_PENDING = 0x02;
        int MODE_FAILED = 0x03;
        int MODE_OTHER = 0x04;
        void onPurchaseEvent(@PurchaseMode int mode, String sku);
    }

    private final Logger logger = LoggerFactory.getLogger("ST-IAP");
    private final Context context;
    private final BraravikProvider provider;
    private final FeatureShop iapController;

    private IapInfoListener infoListener;
    private PurchaseListener purchaseListener;

    private Feature aapFeature;
    private Feature ppFeature;
    private Feature.FeatureItem aapMonthItem;
    private Feature.FeatureItem aapYearlyItem;
    private Feature.FeatureItem ppMonthItem;
    private Feature.FeatureItem ppYearlyItem;
    /**
     * Holds the latest fetch task; it is replaced by fetchFeatures and cancelled by cancelLoading,
     * but never reset to null after it finishes.
     */
    private RequestTask braravikTask = null;

    /**
     * The application context must implement both RemoteApp and AppComponent, or the casts throw
     * ClassCastException.
     */
    public IapManager(@NonNull Context context) {
        this.context = context;
        this.provider = ((RemoteApp)context.getApplicationContext()).getBraravikProvider();
        this.iapController = ((AppComponent) context.getApplicationContext()).getIapClient();

        // Field initializers run before the constructor body, so iapListener is already non-null
        // when it is registered here.
        iapController.setListener(iapListener);
    }

    /**
     * Maps the license from the shared FeatureViewModel to a display status, or null if the
     * feature is unknown. Status 0 or 1 gives type 1 with plan and date text, or type 3 with the
     * purchased text and no date if the license is purchasable and the shop reports it purchased.
     * Status 2 or 3 gives null if not purchasable, else type 3 or type 0 in the same way. For
     * example, status 2, purchasable and not purchased gives ExpiryStatus(0, plan, date). Status
     * -1 and any other code give null.
     */
    private ExpiryStatus getFeatureStatus(String featureId) {
        FeatureLicense featureLicense = FeatureViewModel.getInstance().getFeatureSet().getFeature(featureId);

        if (featureLicense == null) {
            return null;
        }

        final int status = featureLicense.getStatus();
        final boolean isPurchasable = featureLicense.isPurchasable();
        // Both texts are built before the switch, even for cases that end up returning null.
        final String plan = SubscriptionText.getStatusText(context.getResources(), featureLicense);
        final String date = SubscriptionText.getSubscriptionText(context.getResources(), featureLicense);

        switch (status) {
            case 0:
            case 1:
                if (!isPurchasable) {
                    return new ExpiryStatus(1, plan, date);
                }

                if (isFeatureRestricted(context, featureId)) {
                    return new ExpiryStatus(3, context.getResources().getString(AppResources.StringIds.iap_status_purchased), null);
                }

                return new ExpiryStatus(1, plan, date);

            case 2:
            case 3:
                if (!isPurchasable) {
                    return null;
                }

                if (isFeatureRestricted(context, featureId)) {
                    return new ExpiryStatus(3, context.getResources().getString(AppResources.StringIds.iap_status_purchased), null);
                }

                return new ExpiryStatus(0, plan, date);

            // Both branches return null; a purchasable license only adds a warning to the log.
            case -1:
                if (isPurchasable) {
                    logger.warn("Should not enter here <ST_PERMANENT> ");
                    return null;
                }

                return null;
        }

        return null;
    }

    /**
     * The shop results are used without a null check, so the shop must return a Feature for both
     * ids.
     */
    private void loadFeatures() {
        Feature aapFeature = iapController.getFeature("anywhere_access");
        Feature ppFeature = iapController.getFeature("xpad");

        setAapFeature(aapFeature);
        setPpFeature(ppFeature);
        setAapMonthItem(aapFeature.getMonthlyItem());
        setAapYearlyItem(aapFeature.getYearlyItem());
        setPpMonthItem(ppFeature.getMonthlyItem());
        setPpYearlyItem(ppFeature.getYearlyItem());
    }

    /**
     * Cancels the task but keeps the reference, so a later fetchFeatures cancels it again before
     * replacing it.
     */
    private void cancelTask() {
        logger.trace("+");
        if (braravikTask != null) {
            braravikTask.cancel();
        }

        logger.trace("-");
    }

    private boolean isFeatureRestricted(Context context, String feature) {
        return iapController.isPurchased(context, feature);
    }

    /**
     * A null or empty id does nothing. An IllegalStateException from the launch is swallowed, so
     * the caller gets no signal. Any outcome arrives later through iapListener.
     */
    public void purchase(Activity activity, String productID) {
        if (!TextUtils.isEmpty(productID)) {
            try {
                iapController.launchPurchase(activity, productID);
            } catch (IllegalStateException ex) {
                // ignored
            }
        }
    }

    public ArrayList<BusInfo> getPlans(PlanCatalog.PlanType type) {
        return PlanCatalog.getPlans(context, type);
    }

    public Feature getAapFeature() {
        return aapFeature;
    }

    public Feature.FeatureItem getAapMonthItem() {
        return aapMonthItem;
    }

    public Feature.FeatureItem getAapYearlyItem() {
        return aapYearlyItem;
    }

    /**
     * Any previous task is cancelled before a new FeaturesTask replaces it. Results come back
     * through taskListener.
     */
    public void fetchFeatures() {
        logger.trace("+");
        if (braravikTask != null) {
            braravikTask.cancel();
        }

        braravikTask = new FeaturesTask(provider.get());
        braravikTask.setListener(taskListener);
        braravikTask.start();

        logger.trace("-");
    }

    public Feature getPpFeature() {
        return ppFeature;
    }

    public Feature.FeatureItem getPpMonthItem() {
        return ppMonthItem;
    }

    public Feature.FeatureItem getPpYearlyItem() {
        return ppYearlyItem;
    }

    /**
     * loadFeatures must run before the status call below, because getAapFeature() and
     * getPpFeature() are read from the fields it sets. The status pushed here comes from whatever
     * FeatureViewModel already holds. It is pushed again by handleTaskResult once the fetch
     * started above succeeds.
     */
    public void loadIapInfo() {
        logger.trace("");
        fetchFeatures();

        loadFeatures();

        if(iapController.isAvailable() && iapController.isSubscriptionSupported()) {
            // Prices are pushed only when billing is available and subscriptions are supported.
            // Status is pushed below in every case.
            infoListener.onFeaturesUpdated(iapController.getFeature("anywhere_access"), iapController.getFeature("xpad"));
        }

        infoListener.onStatusUpdated(getFeatureStatus(getAapFeature().getName()), getFeatureStatus(getPpFeature().getName()));

    }

    public void cancelLoading() {
        logger.trace("");
        cancelTask();
    }

    /**
     * Only releases the shop client; nothing is fetched or pushed here.
     */
    public void restorePurchases() {
        logger.trace("");
        iapController.release();
    }

    public void setAapFeature(Feature aapFeature) {
        this.aapFeature = aapFeature;
    }

    public void setAapMonthItem(Feature.FeatureItem aapMonthItem) {
        this.aapMonthItem = aapMonthItem;
    }

    public void setAapYearlyItem(Feature.FeatureItem aapYearlyItem) {
        this.aapYearlyItem = aapYearlyItem;
    }

    public void setInfoListener(IapManager.IapInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setPpFeature(Feature ppFeature) {
        this.ppFeature = ppFeature;
    }

    public void setPpMonthItem(Feature.FeatureItem ppMonthItem) {
        this.ppMonthItem = ppMonthItem;
    }

    public void setPpYearlyItem(Feature.FeatureItem ppYearlyItem) {
        this.ppYearlyItem = ppYearlyItem;
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    /**
     * Forwards purchase and failure events to purchaseListener when it is set, ignores
     * cancellation, and starts a new fetch on purchase updates so the status gets refreshed.
     */
    private final FeatureShop.ShopListener iapListener = new FeatureShop.ShopListener() {

        @Override
        public void onPurchaseFailed(String productId) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseEvent(PurchaseListener.MODE_FAILED, productId);
            }
        }

        @Override
        public void onPurchaseCancelled() {

        }

        @Override
        public void onPurchasesUpdated() {
            fetchFeatures();
        }

        @Override
        public void onItemPurchased(String productId) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseEvent(PurchaseListener.MODE_PURCHASED, productId);
            }
        }
    };

    /**
     * Calls with isFinished false are ignored. Only result code 2 from a FeaturesTask is handled;
     * every other code is dropped.
     */
    private final RequestTask.TaskListener taskListener = new RequestTask.TaskListener() {

        @Override public void onFinished(RequestTask task, int resultCode, boolean isFinished) {
            logger.trace("BraravikTask:{}, resultCode:{}", task, resultCode);
            if(!isFinished){
                return;
            }

            switch(resultCode) {
                case 2:
                    if(task instanceof FeaturesTask){
                        handleTaskResult(task);
                    }
                    break;
            }
        }
    };

    /**
     * The shared FeatureViewModel is updated even when the parsed features are null. Status is
     * recomputed only when both the JSON and its feature list are present. This needs loadFeatures
     * to have run already so that getAapFeature() and getPpFeature() are set.
     */
    private void handleTaskResult(final RequestTask task) {
        logger.trace("");
        if(task != null && task.getLastResult() == 2) {
            BraravikFeaturesJson braravikFeatures = ((FeaturesTask) task).getFeatures();

            FeatureViewModel.getInstance().updateFeatures(braravikFeatures);

            if (braravikFeatures != null && braravikFeatures.getFeatures() != null) {
                infoListener.onStatusUpdated(getFeatureStatus(getAapFeature().getName()), getFeatureStatus(getPpFeature().getName()));
            }
        }
    }
}
