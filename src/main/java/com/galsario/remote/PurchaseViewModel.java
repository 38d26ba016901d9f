/*
 * Process-wide holder of purchase and subscription-status data, exposed as LiveData that starts
 * with an empty PriceAlertBean, plus a flag recording whether the price alert was shown.
 */
package com.galsario.remote;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.bean.PriceAlertBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurchaseViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");
    private final MutableLiveData<PriceAlertBean> purchaseLiveData = new MutableLiveData<>(new PriceAlertBean());
    private boolean hasShowedPriceAlert = false;
    private static PurchaseViewModel instance;

    /**
     * Lazily creates one shared instance outside ViewModelProvider, so no screen's ViewModelStore
     * holds it or clears it.
     */
    public static synchronized PurchaseViewModel getInstance() {
        if (instance == null) {
            instance = new PurchaseViewModel();
        }

        return instance;
    }

    public boolean isPriceAlertShown() {
        return hasShowedPriceAlert;
    }

    public void setPriceAlertShown(boolean value) {
        hasShowedPriceAlert = value;
    }

    public synchronized void updatePurchase(long time, String sku) {
        PriceAlertBean bean  = purchaseLiveData.getValue();

        if (bean == null) {
            bean = new PriceAlertBean();
        }
        bean.setPurchaseTime(time);
        bean.setSku(sku);
        // The same bean object is changed in place and then set again so that observers are
        // notified; LiveData.setValue must run on the main thread.
        purchaseLiveData.setValue(bean);
    }

    public synchronized void updateAapStatus(boolean aapValid, long timeLeft) {
        PriceAlertBean bean  = purchaseLiveData.getValue();
        if (bean == null) {
            bean = new PriceAlertBean();
        }

        bean.setAapValid(aapValid);
        bean.setTimeLeft(timeLeft);
        purchaseLiveData.setValue(bean);
    }

    public LiveData<PriceAlertBean> get() {
       return this.purchaseLiveData;
    }
}
