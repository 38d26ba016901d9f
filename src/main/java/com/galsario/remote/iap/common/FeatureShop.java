/*
 * Base class for in-app purchase shops: it keeps the app's features keyed by name, answers product
 * lookups across them, applies store prices to their items, and records a per-feature boolean flag
 * in shared preferences. Subclasses supply availability, subscription support, refresh and the
 * purchase flow, and two listener fields are kept for purchase outcomes. Receipts are held in
 * memory by the inherited ReceiptStore, whose observers are notified on each new receipt. Each
 * constructed shop replaces the static instance, and ReceiptUploader uses the shop's pending key,
 * account, device type and API client to send receipts to the server.
 */
package com.galsario.remote.iap.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.BraravikProvider;
import com.galsario.remote.AppComponent;
import com.galsario.remote.utils.SystemInfo;
import com.galsario.remote.utils.PreferenceUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FeatureShop extends ReceiptStore {
    /**
     * Left empty by this constructor; iteration follows HashMap order, not insertion order, which
     * decides which feature wins when two share a product name or sku.
     */
    protected HashMap<String, Feature> features;
    protected ShopListener listener = null;
    protected OnPurchaseDoneListener purchaseDoneListener = null;
    /**
     * Overwritten by every constructor call, so the most recently built shop is the one returned.
     */
    private static FeatureShop instance = null;
    protected String account = null;
    private final BraravikProvider apiClient;
    private final SharedPreferences preferences;
    private String pendingKey;
    private static final Logger logger = LoggerFactory.getLogger("ST-FeatureShop");
    private final int deviceType;


    public FeatureShop(Context context) {
        // Both casts require the application object to implement AppComponent, otherwise
        // construction fails with ClassCastException.
        this.account = ((AppComponent) context.getApplicationContext()).getSessionId();
        this.features = new HashMap<>();
        this.preferences = PreferenceUtils.getPreferences(context);
        this.apiClient = ((AppComponent) context.getApplicationContext()).getLookupInfo();
        // Kept as the int screen size class and later sent as a string with each receipt upload.
        this.deviceType = SystemInfo.getScreenSizeClass(context);
        instance = this;
    }

    /**
     * The shop the app made last (AppComponent.getIapClient makes the app's shop), or null before one is made.
     */
    public static FeatureShop getInstance() {
        return instance;
    }

    public static class Skus {
        public static class SubsSkus {
            /**
             * Each constant carries its period, so Feature.getMonthlyItem and getYearlyItem can
             * find it once it is added to a feature.
             */
            public final static Feature.SkuItem MONTHLY = new Feature.SkuItem("4h0U43RCBAPgt8sdbb3X")
                    .setPeriod(Feature.Period.SUBS_MONTHLY)
                    .setTrackInfo("PP_SUBS_MONTHLY");
            public final static Feature.SkuItem YEARLY = new Feature.SkuItem("HFDPjQC8BxQyeRFMp3j0")
                    .setPeriod(Feature.Period.SUBS_YEARLY)
                    .setTrackInfo("PP_SUBS_YEARLY");
        }

        public static class AnywhereSkus {
            public final static Feature.SkuItem MONTHLY = new Feature.SkuItem("nhYRCpgxVFMLsXOAPa2T")
                    .setPeriod(Feature.Period.SUBS_MONTHLY)
                    .setTrackInfo("ANYWHERE_ACCESS_SUBS_MONTHLY");
            /**
             * Shares MONTHLY's track info and period, so getMonthlyItem returns whichever of the
             * two was added to the feature first.
             */
            public final static Feature.SkuItem MONTHLY_ALT = new Feature.SkuItem("sRYRCpgxVGMKsSoDPa5R")
                    .setPeriod(Feature.Period.SUBS_MONTHLY)
                    .setTrackInfo("ANYWHERE_ACCESS_SUBS_MONTHLY");
            public final static Feature.SkuItem YEARLY = new Feature.SkuItem("3YpdqnyoXKYAdrTOVSMB")
                    .setPeriod(Feature.Period.SUBS_YEARLY)
                    .setTrackInfo("ANYWHERE_ACCESS_SUBS_YEARLY");
        }
    }

    public final static class PendingKeys {
        public final static String PP1_KEY = "SP_KEY_PENDING_PP1";
        public final static String ANYWHERE_KEY = "SP_KEY_PENDING_AAP";
    }

    public interface ShopListener {
        void onItemPurchased(String sku);

        void onPurchasesUpdated();

        void onPurchaseCancelled();

        void onPurchaseFailed(String sku);
    }

    /**
     * The outcome of a purchase, for the shop screen; told beside the ShopListener.
     */
    public interface OnPurchaseDoneListener {
        void onPurchaseSucceeded();

        void onPurchaseCancelled();

        void onPurchaseFailed();
    }

    public Feature.FeatureItem updateItem(String productName, float price, String currency, String formatPrice) {
        // Returns null and changes nothing when no feature holds the product name; the price is
        // always overwritten, but empty currency or format strings keep the current values,
        // including an already cached formatted price.
        Feature.FeatureItem item = this.findItemByProductName(productName);
        if (item != null) {
            item.setPrice(price);
            if (!TextUtils.isEmpty(currency)) {
                item.setCurrency(currency);
            }
            if (!TextUtils.isEmpty(formatPrice)) {
                item.setFormatPrice(formatPrice);
            }
            logger.trace("item:{}", item.toString());
        }
        return item;
    }

    public Feature.FeatureItem updatePriceBySku(String sku, float price) {
        Feature.FeatureItem item = this.findItemBySku(sku);
        if (item != null) {
            item.setPrice(price);
        }
        return item;
    }

    public abstract boolean isAvailable();

    /**
     * Có dùng được gói định kì không
     */
    public abstract boolean isSubscriptionSupported();

    /**
     * Which Item id will launch the purchase flow
     */
    public abstract void launchPurchase(Activity activity, String sku);

    public abstract void refresh();

    public BraravikProvider getApiClient() {
        return this.apiClient;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }


    public void release() {
    }

    public void setPendingKey(String pendingKey, @NonNull Context context) {
        // Only the in-memory key is stored; ReceiptUploader reads it in its constructor and on
        // each successful upload to query stored receipts.
        this.pendingKey = pendingKey;
    }

    public String getPendingKey() {
        return this.pendingKey;
    }

    public Set<String> getFeatureKeys() {
        return this.features.keySet();
    }

    public Collection<Feature> getFeatures() {
        return this.features.values();
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public Feature getFeature(String featureName) {
        return this.features.get(featureName);
    }

    public Feature findFeatureByProductName(String productName) {
        for (Feature f : this.features.values()) {
            // Searches features in map order and returns the first whose items include the product
            // name, or null.
            if (f.findByProductName(productName) != null) {
                return f;
            }
        }
        return null;
    }

    @Nullable
    public Feature.FeatureItem findItemByProductName(String productName) {
        Feature f = this.findFeatureByProductName(productName);
        if (f != null) {
            return f.findByProductName(productName);
        } else {
            return null;
        }
    }

    /**
     * Same search by sku; item is still null after the loop when no feature matches.
     */
    public Feature.FeatureItem findItemBySku(String sku) {
        Feature.FeatureItem item = null;
        for (Feature f : this.features.values()) {
            item = f.findBySku(sku);
            if (item != null) {
                break;
            }
        }
        return item;
    }

    public Set<String> getAllProductNames() {
        // Names are collected into a set, so a name used by several items appears once.
        Set<String> productNames = new HashSet<>();
        for (Feature f : this.features.values()) {
            for (Feature.FeatureItem item : f.getItems()) {
                productNames.add(item.productName);
            }
        }
        return productNames;
    }

    public String getAllSkus() {
        // Builds a comma-joined list: items with skus a and b give "a,b," which is cut to "a,b";
        // order follows the HashMap, and no items yield the empty string.
        StringBuffer skus = new StringBuffer();
        for (Feature f : this.features.values()) {
            for (Feature.FeatureItem item : f.getItems()) {
                skus.append(item.skuItem.sku + ",");
            }
        }
        if (skus.length() == 0) {
            return "";
        }
        // drop the trailing separator
        return skus.substring(0, skus.length() - 1);
    }

    public String getAccount() {
        return this.account;
    }

    public boolean isPurchased(Context context, String featureName) {
        // Reads preferences from the given context rather than the stored instance; returns false
        // when the feature is unknown or has no preference key.
        SharedPreferences preferences = PreferenceUtils.getPreferences(context);
        boolean ret = false;

        Feature feature = this.getFeature(featureName);
        if (feature != null && !TextUtils.isEmpty(feature.getPrefPendingKey())) {
            String key = feature.getPrefPendingKey();
            ret = preferences.getBoolean(key, false);
        }

        return ret;
    }

    public void setPurchased(String productName, boolean isPending) {
        Feature feature = this.findFeatureByProductName(productName);
        if (feature != null && !TextUtils.isEmpty(feature.getPrefPendingKey())) {
            String key = feature.getPrefPendingKey();
            // Stores the isPending argument under the feature's key: ReceiptUploader writes true
            // when it saves a receipt and false once the upload succeeds; apply writes in the
            // background.
            this.preferences.edit().putBoolean(key, isPending).apply();
        }
    }

    public void setListener(ShopListener lsn) {
        this.listener = lsn;
    }

    public void setPurchaseDoneListener(OnPurchaseDoneListener lsn) {
        this.purchaseDoneListener = lsn;
    }
}
