/*
 * Bridges IapManager to the UI by registering itself as both listeners and turning each callback
 * into a LiveData post. Feature prices fill the item LiveData fields, status callbacks fill the
 * two status LiveData fields, and purchase events fill skuLiveData. Item getters read IapManager's
 * cached fields, which are set only after loadIapInfo has run.
 */
package com.galsario.remote.iap.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.AppResources;
import com.galsario.remote.iap.common.Feature;

import app.license.ExpiryStatus;
import app.businfo.SkuMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IapViewModel extends AndroidViewModel implements IapManager.IapInfoListener, IapManager.PurchaseListener {
    private final Logger logger = LoggerFactory.getLogger("ST-IAP");
    private final IapManager iapManager;

    private final MutableLiveData<Feature.FeatureItem> aapMonthItemLiveData = new MutableLiveData<>();
    private final MutableLiveData<Feature.FeatureItem> aapYearlyItemLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> ppMonthPriceLiveData = new MutableLiveData<>();
    private final MutableLiveData<Feature.FeatureItem> ppYearlyItemLiveData = new MutableLiveData<>();
    /**
     * These two are not final because the setters below can swap in caller-owned LiveData
     * instances.
     */
    private MutableLiveData<ExpiryStatus> aapStatusLiveData = new MutableLiveData<>();
    private MutableLiveData<ExpiryStatus> ppStatusLiveData = new MutableLiveData<>();
    private final MutableLiveData<SkuMode> skuLiveData = new MutableLiveData<>();

    public IapViewModel(Application application) {
        super(application);
        iapManager = new IapManager(application);
        iapManager.setInfoListener(this);
        iapManager.setPurchaseListener(this);
    }

    /**
     * Divides the yearly price by 12 and keeps one decimal, so 60.0 gives "5.0/" followed by the
     * month suffix. The default locale decides the decimal separator.
     */
    public static String formatMonthlyPrice(Context context, float yearlyPrice) {
        String format = String.format("%.1f", yearlyPrice / 12) + "/" + context.getString(AppResources.StringIds.price_month_suffix);
        return format;
    }
    public void restorePurchases() {
        iapManager.restorePurchases();
    }

    public void purchase(Activity activity, String sku) {
        iapManager.purchase(activity, sku);
    }

    /**
     * Observers of the replaced instance get no further updates, so call this before loadIapInfo.
     */
    public void setAapStatusLiveData(MutableLiveData<ExpiryStatus> aapStatusLiveData) {
        this.aapStatusLiveData = aapStatusLiveData;
    }

    public void setPpStatusLiveData(MutableLiveData<ExpiryStatus> ppStatusLiveData) {
        this.ppStatusLiveData = ppStatusLiveData;
    }

    public Feature.FeatureItem getAapMonthItem() {
        return iapManager.getAapMonthItem();
    }

    public MutableLiveData<Feature.FeatureItem> getAapMonthItemLiveData() {
        return aapMonthItemLiveData;
    }

    public MutableLiveData<ExpiryStatus> getAapStatusLiveData() {
        return aapStatusLiveData;
    }

    public MutableLiveData<Feature.FeatureItem> getAapYearlyItemLiveData() {
        return aapYearlyItemLiveData;
    }

    public Feature.FeatureItem getAapYearlyItem() {
        return iapManager.getAapYearlyItem();
    }

    public Feature.FeatureItem getPpMonthItem() {
        return iapManager.getPpMonthItem();
    }

    public MutableLiveData<String> getPpMonthPriceLiveData() {
        return ppMonthPriceLiveData;
    }

    public MutableLiveData<ExpiryStatus> getPpStatusLiveData() {
        return ppStatusLiveData;
    }

    @Override
    public void onPurchaseEvent(@IapManager.PurchaseListener.PurchaseMode int mode, String sku) {
        skuLiveData.postValue(new SkuMode(mode, sku));
    }

    public MutableLiveData<Feature.FeatureItem> getPpYearlyItemLiveData() {
        return ppYearlyItemLiveData;
    }

    public Feature.FeatureItem getPpYearlyItem() {
        return iapManager.getPpYearlyItem();
    }

    public MutableLiveData<SkuMode> getSkuLiveData() {
        return skuLiveData;
    }

    public void loadIapInfo() {
         iapManager.loadIapInfo();
    }

    @Override
    public void onFeaturesUpdated(Feature aapFeature, Feature ppFeature) {
        // The pp monthly item is published only as its formatted price string, while the other
        // three are published as whole items. Both monthly items are dereferenced, so they must be
        // non-null.
        logger.trace("price =" + aapFeature.getMonthlyItem().getFormatPrice());
        aapMonthItemLiveData.postValue(aapFeature.getMonthlyItem());
        aapYearlyItemLiveData.postValue(aapFeature.getYearlyItem());
        ppMonthPriceLiveData.postValue(ppFeature.getMonthlyItem().getFormatPrice());
        ppYearlyItemLiveData.postValue(ppFeature.getYearlyItem());
    }

    public void cancelLoading() {
        iapManager.cancelLoading();
    }

    @Override
    public void onStatusUpdated(ExpiryStatus aapStatus, ExpiryStatus ppStatus) {
        // Either status may be null when getFeatureStatus finds no displayable state, and null is
        // posted as is.
        aapStatusLiveData.postValue(aapStatus);
        ppStatusLiveData.postValue(ppStatus);
    }
}
