package com.galsario.remote.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galsario.remote.iap.common.Feature;
import com.galsario.remote.iap.common.FeatureShop;
import com.galsario.remote.iap.common.Receipt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Google Play shop: offers the "anywhere_access" and "xpad" subscriptions through Play billing,
 * fills in their store prices and turns each purchase into a Receipt for ReceiptUploader. Until the
 * billing service connects the shop is unavailable and a purchase fails (and asks for the connection again).
 */
public class GoogleBilling extends FeatureShop implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-FeatureShop");

    private final BillingClient.Builder clientBuilder;
    private BillingClient billingClient;
    private final Map<String, ProductDetails> productDetails = new HashMap<>();
    /** The sku of the purchase launched last: a store error (its flow's answer) reports it. */
    private String launchedSku;
    /** True while a query's purchases go into the store, whose observers may release the shop. */
    private boolean storing;

    public GoogleBilling(Context context) {
        super(context);
        addFeature(new Feature("anywhere_access", PendingKeys.ANYWHERE_KEY),
                Skus.AnywhereSkus.MONTHLY, Skus.AnywhereSkus.YEARLY);
        addFeature(new Feature("xpad", PendingKeys.PP1_KEY),
                Skus.SubsSkus.MONTHLY, Skus.SubsSkus.YEARLY);
        clientBuilder = BillingClient.newBuilder(context.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases();
        billingClient = clientBuilder.build();
        billingClient.startConnection(this);
    }

    private void addFeature(Feature feature, Feature.SkuItem... skuItems) {
        for (Feature.SkuItem skuItem : skuItems) {
            feature.addItem(skuItem.sku, skuItem).setPurchaseType(BillingClient.ProductType.SUBS);
        }
        features.put(feature.getName(), feature);
    }

    @Override
    public boolean isAvailable() {
        return billingClient.isReady();
    }

    @Override
    public boolean isSubscriptionSupported() {
        return billingClient.isReady() && billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                .getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public void launchPurchase(Activity activity, String sku) {
        launchedSku = sku;
        ProductDetails details = productDetails.get(sku);
        if (!billingClient.isReady() || details == null || details.getSubscriptionOfferDetails() == null
                || details.getSubscriptionOfferDetails().isEmpty()) {
            logger.warn("purchase of {} not available", sku);
            if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
                billingClient.startConnection(this);
            }
            if (listener != null) {
                listener.onPurchaseFailed(sku);
            }
            if (purchaseDoneListener != null) {
                purchaseDoneListener.onPurchaseFailed();
            }
            return;
        }
        BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken())
                .build();
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params))
                .build());
    }

    /**
     * Reads the store prices of every sku and the purchases the account already owns.
     */
    @Override
    public void refresh() {
        if (!billingClient.isReady()) {
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : getAllSkus().split(",")) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, detailsList) -> {
                    for (ProductDetails details : detailsList) {
                        productDetails.put(details.getProductId(), details);
                        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
                        if (offers != null && !offers.isEmpty()) {
                            List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
                            ProductDetails.PricingPhase phase = phases.get(phases.size() - 1);
                            updateItem(details.getProductId(), phase.getPriceAmountMicros() / 1000000f,
                                    phase.getPriceCurrencyCode(), phase.getFormattedPrice());
                        }
                    }
                });
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (result, purchases) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        storePurchases(purchases);
                        if (listener != null) {
                            listener.onPurchasesUpdated();
                        }
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, List<Purchase> purchases) {
        logger.info("onPurchasesUpdated code:{}", result.getResponseCode());
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    for (Receipt receipt : storePurchases(purchases)) {
                        if (listener != null) {
                            listener.onItemPurchased(receipt.getSku());
                        }
                    }
                    if (purchaseDoneListener != null) {
                        purchaseDoneListener.onPurchaseSucceeded();
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                if (listener != null) {
                    listener.onPurchaseCancelled();
                }
                if (purchaseDoneListener != null) {
                    purchaseDoneListener.onPurchaseCancelled();
                }
                break;
            default:
                if (launchedSku == null) {
                    // no purchase was launched: none failed
                    break;
                }
                if (listener != null) {
                    listener.onPurchaseFailed(launchedSku);
                }
                if (purchaseDoneListener != null) {
                    purchaseDoneListener.onPurchaseFailed();
                }
                break;
        }
    }

    /**
     * Each purchased sku becomes a Receipt in the store, which notifies the shop's observers.
     */
    private List<Receipt> storePurchases(List<Purchase> purchases) {
        List<Receipt> receipts = new ArrayList<>();
        storing = true;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            for (String sku : purchase.getProducts()) {
                Receipt receipt = new Receipt(sku, sku)
                        .setOrderId(purchase.getOrderId())
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setPackageName(purchase.getPackageName())
                        .setSignature(purchase.getSignature())
                        .setTransactionId(purchase.getOrderId())
                        .setPurchaseDate(String.valueOf(purchase.getPurchaseTime()));
                putReceipt(sku, receipt);
                receipts.add(receipt);
            }
        }
        storing = false;
        return receipts;
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        logger.info("billing setup code:{}", result.getResponseCode());
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            refresh();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        logger.warn("billing service disconnected");
    }

    /**
     * Ends this connection and opens a new one (a closed client can't connect again), whose setup reads the prices
     * and the account's purchases again. While those purchases go into the store, the observers' release keeps the
     * connection, so reading them starts no other read.
     */
    @Override
    public void release() {
        if (storing) {
            return;
        }
        billingClient.endConnection();
        billingClient = clientBuilder.build();
        billingClient.startConnection(this);
    }
}
