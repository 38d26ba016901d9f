package com.galsario.remote.iap.common;

import androidx.annotation.NonNull;

/**
 * One store purchase waiting to be uploaded: ReceiptStore keeps it by product id, ReceiptUploader
 * sends its token, signature and order to the purchase API.
 */
public class Receipt {
    private final String productId;
    private final String sku;
    private String orderId;
    private String purchaseToken;
    private String packageName;
    private String signature;
    private String transactionId;
    private String purchaseDate;

    public Receipt(@NonNull String productId, @NonNull String sku) {
        this.productId = productId;
        this.sku = sku;
    }

    public String getProductId() {
        return productId;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public Receipt setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public Receipt setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public Receipt setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getSignature() {
        return signature;
    }

    public Receipt setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Receipt setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public Receipt setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "Receipt{productId=" + productId + ", sku=" + sku + ", orderId=" + orderId + '}';
    }
}
