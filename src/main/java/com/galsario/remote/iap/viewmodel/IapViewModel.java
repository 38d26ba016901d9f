package com.galsario.remote.iap.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.b0_2;

import com.galsario.remote.AppResources;
import com.galsario.remote.iap.common.Feature;

import app.license.ExpiryStatus;
import app.businfo.SkuMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IapViewModel extends AndroidViewModel implements IapManager.IapInfoListener, IapManager.PurchaseListener {
    private final Logger logger = LoggerFactory.getLogger("ST-IAP");
    private final IapManager iapManager;

    private final b0_2<Feature.FeatureItem> aapMonthItemLiveData = new b0_2<>();
    private final b0_2<Feature.FeatureItem> aapYearlyItemLiveData = new b0_2<>();
    /**
     * Holds the formatted price text rather than the item, unlike the other item holders.
     */
    private final b0_2<String> ppMonthPriceLiveData = new b0_2<>();
    private final b0_2<Feature.FeatureItem> ppYearlyItemLiveData = new b0_2<>();
    private b0_2<ExpiryStatus> aapStatusLiveData = new b0_2<>();
    private b0_2<ExpiryStatus> ppStatusLiveData = new b0_2<>();
    private final b0_2<SkuMode> skuLiveData = new b0_2<>();

    /**
     * Serves as both listeners, so manager callbacks come straight back here.
     */
    public IapViewModel(Application application) {
        super(application);
        iapManager = new IapManager(application);
        iapManager.setInfoListener(this);
        iapManager.setPurchaseListener(this);
    }

    /**
     * Twelfth of the yearly price, rounded to one decimal in the default locale: 59.99 gives
     * 4.999… and shows as "5.0/" plus the suffix.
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
     * Replacing the holder means observers of the previous one get no further status updates.
     */
    public void setAapStatusLiveData(b0_2<ExpiryStatus> aapStatusLiveData) {
        this.aapStatusLiveData = aapStatusLiveData;
    }

    public void setPpStatusLiveData(b0_2<ExpiryStatus> ppStatusLiveData) {
        this.ppStatusLiveData = ppStatusLiveData;
    }

    public Feature.FeatureItem getAapMonthItem() {
        return iapManager.getAapMonthItem();
    }

    public b0_2<Feature.FeatureItem> getAapMonthItemLiveData() {
        return aapMonthItemLiveData;
    }

    public b0_2<ExpiryStatus> getAapStatusLiveData() {
        return aapStatusLiveData;
    }

    public b0_2<Feature.FeatureItem> getAapYearlyItemLiveData() {
        return aapYearlyItemLiveData;
    }

    public Feature.FeatureItem getAapYearlyItem() {
        return iapManager.getAapYearlyItem();
    }

    public Feature.FeatureItem getPpMonthItem() {
        return iapManager.getPpMonthItem();
    }

    public b0_2<String> getPpMonthPriceLiveData() {
        return ppMonthPriceLiveData;
    }

    public b0_2<ExpiryStatus> getPpStatusLiveData() {
        return ppStatusLiveData;
    }

    @Override
    public void onPurchaseEvent(@PurchaseListener.PurchaseMode int mode, String sku) {
        // Mode and sku travel together so an observer sees which product the event belongs to.
        skuLiveData.o(new SkuMode(mode, sku));
    }

    public b0_2<Feature.FeatureItem> getPpYearlyItemLiveData() {
        return ppYearlyItemLiveData;
    }

    public Feature.FeatureItem getPpYearlyItem() {
        return iapManager.getPpYearlyItem();
    }

    public b0_2<SkuMode> getSkuLiveData() {
        return skuLiveData;
    }

    public void loadIapInfo() {
         iapManager.loadIapInfo();
    }

    @Override
    public void onFeaturesUpdated(Feature aapFeature, Feature ppFeature) {
        logger.trace("price =" + aapFeature.getMonthlyItem().getFormatPrice());
        aapMonthItemLiveData.o(aapFeature.getMonthlyItem());
        aapYearlyItemLiveData.o(aapFeature.getYearlyItem());
        ppMonthPriceLiveData.o(ppFeature.getMonthlyItem().getFormatPrice());
        ppYearlyItemLiveData.o(ppFeature.getYearlyItem());
    }

    public void cancelLoading() {
        iapManager.cancelLoading();
    }

    @Override
    public void onStatusUpdated(ExpiryStatus aapStatus, ExpiryStatus ppStatus) {
        aapStatusLiveData.o(aapStatus);
        ppStatusLiveData.o(ppStatus);
    }
}
