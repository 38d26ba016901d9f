/*
 * Models a purchasable feature as a named group of product items, each pairing a local product
 * name with a sku descriptor and price data. Items are appended through addItem and later looked
 * up by sku, by product name or by subscription period, always returning the first match in
 * insertion order or null. The optional preference key names the boolean preference that
 * FeatureShop reads and writes for this feature; without it those calls do nothing. SkuItem holds
 * the fixed store identifiers, while FeatureItem holds the price fields that FeatureShop updates.
 */
package com.galsario.remote.iap.common;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Feature implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private boolean disabled;
    /**
     * Stays null when built with the one-argument constructor, in which case
     * FeatureShop.isPurchased returns false and setPurchased writes nothing.
     */
    private String prefPendingKey = null;
    /**
     * Insertion-ordered list with no duplicate check, so the lookups below return whichever
     * matching item was added first.
     */
    private List<FeatureItem> items;

    /**
     * Constructor.
     *
     * @param name - feature name, serves as the id.
     */
    public Feature(String name) {
        this.name = name;
        this.disabled = false;
        this.items = new ArrayList<>();
    }

    public Feature(String name, String prefPendingKey) {
        this.name = name;
        this.prefPendingKey = prefPendingKey;
        this.disabled = false;
        this.items = new ArrayList<>();
    }

    // Helper function to find feature item by sku or product name.  Either can
    // be null, so you can call this function using sku = null.
    private FeatureItem findItem(String sku, String name) {
        // The sku pass runs before the name pass, and an empty or null argument skips its pass;
        // for example findItem(null, "pro") goes straight to the name loop.
        if (!TextUtils.isEmpty(sku)) {
            for (FeatureItem item : this.items) {
                if (item.skuItem.sku.equals(sku)) {
                    return item;
                }
            }
        }
        if (!TextUtils.isEmpty(name)) {
            for (FeatureItem item : this.items) {
                if (item.productName.equals(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    private FeatureItem findItemByPeriod(Period period) {
        for (FeatureItem item : this.items) {
            // Enum constants compare correctly by identity; an item whose skuItem has no period
            // set never matches.
            if (item.skuItem.period == period) {
                return item;
            }
        }
        return null;
    }

    /**
     * Add the product item to this feature.
     *
     * @param productName The local name of this product entry.
     * @param skuItem     The sku item of this product.
     */
    public FeatureItem addItem(String productName, SkuItem skuItem) {
        // A new item starts at price 0 in USD until FeatureShop.updateItem or updatePriceBySku
        // fills in store data.
        FeatureItem item = new FeatureItem(productName, skuItem);
        this.items.add(item);
        return item;
    }

    public List<FeatureItem> getItems() {
        // The live list is returned, so callers that add or remove entries change this feature
        // directly.
        return this.items;
    }

    public FeatureItem findByProductName(String productName) {
        return this.findItem(null, productName);
    }

    public FeatureItem findBySku(String sku) {
        return this.findItem(sku, null);
    }

    public String getName() {
        return this.name;
    }

    public FeatureItem getMonthlyItem() {
        return this.findItemByPeriod(Period.SUBS_MONTHLY);
    }

    public String getPrefPendingKey() {
        return this.prefPendingKey;
    }

    public FeatureItem getYearlyItem() {
        return this.findItemByPeriod(Period.SUBS_YEARLY);
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    public void setDisabled(boolean disable) {
        this.disabled = disable;
    }

    @Override
    public String toString() {
        return "Feature{" +
                "name='" + this.name + '\'' +
                ", disable=" + this.disabled +
                ", prefPendingKey='" + this.prefPendingKey + '\'' +
                ", items=" + this.items +
                '}';
    }


    // Different periods with which this product can be purchased.
    protected enum Period {
        MONTHLY,
        YEARLY,
        /**
         * Only the two subscription periods are looked up, by getMonthlyItem and getYearlyItem.
         */
        SUBS_MONTHLY,
        SUBS_YEARLY
    }

    /**
     * Store product descriptor whose fluent setters return this, so a constant can be built and
     * configured in one expression as FeatureShop.Skus does.
     */
    public static class SkuItem {
        public String sku;
        public String trackInfo;
        public Period period;

        public SkuItem(String sku) {
            this.sku = sku;
        }

        public SkuItem setPeriod(Period period) {
            this.period = period;
            return this;
        }

        public SkuItem setTrackInfo(String trackInfo) {
            this.trackInfo = trackInfo;
            return this;
        }

        @Override
        public String toString() {
            return "SkuItem{" +
                    "sku='" + this.sku + '\'' +
                    ", trackInfo='" + this.trackInfo + '\'' +
                    ", period=" + this.period +
                    '}';
        }
    }

    public static class FeatureItem {
        private float price;
        private String currency;
        private String formatPrice;
        public String purchaseType;
        public SkuItem skuItem;
        public String productName;

        /**
         * Private, so items are only made through Feature.addItem and always belong to a feature's
         * list.
         */
        private FeatureItem(String productName, SkuItem skuItem) {
            this.productName = productName;
            this.price = 0.00f;
            this.skuItem = skuItem;
            this.currency = "USD";
        }

        public String getCurrency() {
            return this.currency;
        }

        public String getFormatPrice() {
            // The formatted string is computed once and kept: a later setPrice leaves it unchanged
            // unless setFormatPrice replaces it. With price 4.99 the result is "$4.99" for USD or
            // an empty currency, and "EUR4.99" for EUR.
            if (TextUtils.isEmpty(this.formatPrice)) {
                String currencyFlag = TextUtils.isEmpty(this.currency) ? "$" : this.currency;
                this.formatPrice = (currencyFlag.equalsIgnoreCase("USD") ? "$" : currencyFlag) + this.price;
            }
            return this.formatPrice;
        }

        public float getPrice() {
            return this.price;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setFormatPrice(String formatPrice) {
            this.formatPrice = formatPrice;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public FeatureItem setPurchaseType(String type) {
            this.purchaseType = type;
            return this;
        }

        @Override
        public String toString() {
            return "FeatureItem{" +
                    "purchaseType='" + this.purchaseType + '\'' +
                    ", productName='" + this.productName + '\'' +
                    ", price=" + this.price +
                    ", currency='" + this.currency + '\'' +
                    ", formatPrice='" + this.formatPrice + '\'' +
                    ", skuItem=" + this.skuItem +
                    '}';
        }
    }
}
