/*
 * Persists a purchase receipt, marks its feature pending in the shop, and uploads the receipt
 * through a remote task; markUploaded is the step that records the upload and clears the pending
 * flag. handlePurchase notifies the listener before it starts the upload, and hands a
 * ReceiptUploadCallback this handler, the receipt and the shop. Every store access opens the
 * shared ReceiptStore, performs one operation and closes it in a finally block. The constructor
 * reloads stored pending receipts into the shop.
 */
package com.galsario.remote.iap.common;

import com.galsario.braravik.BraravikContext;
import com.galsario.braravik.task.BraravikTask;
import com.galsario.braravik.task.PurchaseUploadTask;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.utils.SystemInfo;

import java.util.List;

import junit.framework.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurchaseHandler {
    private static final Logger log = LoggerFactory.getLogger("ST-Purchase");

    private ReceiptStore store;
    private OnPurchaseResultListener listener;

    public PurchaseHandler(FeatureShop shop, OnPurchaseResultListener listener, ReceiptStore store) {
        this.store = store;
        this.listener = listener;
        loadPendingReceipts(shop);
    }

    /**
     * A failed insert is only logged, so the feature is still flagged pending and the upload still
     * starts; pass needPersist false when the receipt is already in the store.
     */
    public void handlePurchase(PurchaseReceipt receipt, FeatureShop shop, boolean needPersist) {
        if(needPersist) {
            try {
                store.open();
                store.insert(receipt);
            } catch (Exception e) {
                log.error("Failed to persist", e);
            } finally {
                store.close();
            }
        }

        FeatureItem featureItem = shop.getItemBySku(receipt.getSku());
        // If the shop has no item for the SKU, AssertionFailedError is thrown here, before the
        // listener or the upload runs.
        Assert.assertNotNull(featureItem);
        shop.setFeaturePending(featureItem.featureName, true);
        if(listener != null)
            listener.onPurchaseSuccess(receipt.getSku());

        // The application context must be a RemoteApp, or this cast throws ClassCastException.
        BraravikContext braravikContext = ((RemoteApp)shop.getContext().getApplicationContext()).getBraravikContext();
        BraravikTask braravikTask = new PurchaseUploadTask(
                braravikContext,
                receipt.getSku(),
                receipt.getPrice(),
                receipt.getCurrency(),
                receipt.getTimeStamp(),
                receipt.getTransaction(),
                receipt.getReceipt(),
                null, "gp",
                Integer.toString(SystemInfo.getDeviceType()));
        braravikTask.setResultListener(new ReceiptUploadCallback(this, receipt, shop));
        braravikTask.start();
    }

    public void notifyReady() {
        if(listener != null)
            listener.onReady();
    }

    final void markUploaded(PurchaseReceipt receipt, FeatureShop shop) {
        try {
            store.open();
            // A failed update is only logged, so the pending flag is still cleared and
            // onUploadSuccess still fires.
            store.update(receipt);
        } catch (Exception e) {
            log.error("Failed to update IAP", e);
        } finally {
            store.close();
        }

        FeatureItem featureItem = shop.getItemBySku(receipt.getSku());
        Assert.assertNotNull(featureItem);
        shop.setFeaturePending(featureItem.featureName, false);
        if(listener != null)
            listener.onUploadSuccess(receipt.getSku());
        log.info("Upload success " + receipt);
    }

    private void handleUploadFailure(PurchaseReceipt receipt) {
        log.warn("Failed to upload receipt " + receipt);
        if(listener != null)
            listener.onUploadFailed();
    }

    private void loadPendingReceipts(FeatureShop shop) {
        List<PurchaseReceipt> receiptList;
        try {
            store.open();
            // A null or empty list adds nothing, and any store error is logged, so construction
            // still completes.
            receiptList = store.getPendingReceipts();

            if(receiptList != null && receiptList.size() > 0) {
                for(PurchaseReceipt receipt : receiptList) {
                    shop.addReceipt(receipt.getPrimaryKey(), receipt);
                }
            }
        } catch (Exception e) {
            log.error("Failed to load pending receipt", e);
        } finally {
            store.close();
        }
    }
}
