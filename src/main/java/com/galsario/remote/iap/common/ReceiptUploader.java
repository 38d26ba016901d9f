/*
 * Saves purchase receipts to the local database, marks their feature's flag, and sends each to the
 * server through a device register task. On construction it loads receipts stored under the shop's
 * pending key into the shop's in-memory ReceiptStore, once. When the task finishes with an
 * accepted result code, the stored record and in-memory receipt are removed, the flag is cleared
 * and the listener told; other finished codes only report failure. Callers signal the end of a
 * batch with finish, which just forwards to the listener.
 */
package com.galsario.remote.iap.common;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.task.DeviceRegisterTask;
import com.galsario.braravik.task.RequestTask;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.database.SkuQuery;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.utils.IapConverterFactory;
import com.galsario.remote.database.viewmodel.ReceiptViewModel;
import com.galsario.remote.database.viewmodel.repository.ServerRepository;
import com.galsario.remote.security.Crypto;
import com.galsario.remote.security.CryptoFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceiptUploader {
    private final ReceiptViewModel repository;
    private final UploadListener listener;
    private static final Logger logger = LoggerFactory.getLogger("ST-FeatureShop");

    public ReceiptUploader(String account, FeatureShop fs, UploadListener lsn, Context context) {
        ServerRoomDatabase roomDatabase = ServerRoomDatabase.getInstance(context);

        CryptoFactory manager = ((RemoteApp) context.getApplicationContext()).getSecurityManager();
        // Without a security manager the crypto is null and is passed to IapConverterFactory as
        // is.
        Crypto crypto = manager != null ? manager.getCrypto(context) : null;
        this.repository = new ReceiptViewModel(new ServerRepository(roomDatabase.getIapReceiptDao()), IapConverterFactory.create(crypto));
        this.listener = lsn;
        // The load starts during construction and uses whatever pending key the shop holds at this
        // moment.
        this.uploadPendingReceipts(fs);
    }

    public interface UploadListener {
        void onUploadFailed(String itemId);

        void onSaved(String itemId);

        void onFinished();

        void onUploadSucceeded(String itemId, String orderId);
    }

    private void uploadPendingReceipts(FeatureShop fs) {

        LiveData<List<Receipt>> liveData = repository.getLiveListByQuery(new SkuQuery(fs.getPendingKey(), null));
        if (liveData != null) {
            liveData.observeForever(new Observer<List<Receipt>>() {
                @Override
                public void onChanged(List<Receipt> beans) {
                    // Removing the observer on the first emission makes this a one-time load;
                    // later database changes are not copied into the shop.
                    liveData.removeObserver(this);
                    if (beans.size() > 0) {
                        for (Receipt r : beans) {
                            // putReceipt notifies the shop's observers once per receipt.
                            fs.putReceipt(r.getProductId(), r);
                        }
                    }
                }
            });
        }
    }

    private void handleUploadFailure(Receipt bean) {
        logger.warn("Failed to upload receipt " + bean);
        if (this.listener != null) {
            listener.onUploadFailed(bean.getSku());
        }
    }

    private void handleUploadSuccess(Receipt receipt, FeatureShop fs) {

        SkuQuery query = new SkuQuery(fs.getPendingKey(), receipt.getSku());
        // Deletes the stored record matching both the pending key and the sku before dropping the
        // in-memory copy keyed by product id.
        repository.deleteByQuery(query);
        fs.removeReceipt(receipt.getProductId());

        Feature.FeatureItem item = fs.findItemBySku(receipt.getSku());
        if (item != null) {
            fs.setPurchased(item.productName, false);
        }

        if (this.listener != null) {
            listener.onUploadSucceeded(receipt.getSku(), receipt.getOrderId());
        }
        logger.info("Upload success " + receipt);

    }

    /**
     * called when upload is finished
     */
    public void finish() {
        if (this.listener != null) {
            listener.onFinished();
        }
    }

    public void upload(Receipt receipt, final FeatureShop fs, boolean isNeedSave) {

        if (isNeedSave) {
            // The receipt is written before the network call, so it stays stored if the upload
            // fails; with isNeedSave false nothing is written here.
            this.repository.write(receipt);
        }

        Feature.FeatureItem item = fs.findItemBySku(receipt.getSku());
        if (item != null) {
            // The flag goes true before the upload and is only set back to false by
            // handleUploadSuccess.
            fs.setPurchased(item.productName, true);
        }

        if (this.listener != null) {
            listener.onSaved(receipt.getSku());
        }
        logger.trace("ReceiptBean:{}", receipt.toString());

        BraravikClient client = fs.getApiClient().get();
        String account = fs.getAccount();
        // The shop's account and screen size class travel with the receipt fields; the callback
        // holds the receipt and shop to handle the result.
        RequestTask task = new DeviceRegisterTask(client, receipt.getSku(), receipt.getPurchaseToken(), receipt.getPackageName(), receipt.getSignature(), receipt.getTransactionId(), receipt.getPurchaseDate(), null, account, Integer.toString(fs.getDeviceType()));
        task.setListener(new TaskCallback(receipt, fs));
        task.start();
    }

    private class TaskCallback implements RequestTask.TaskListener {
        private final Receipt receipt;
        private final FeatureShop shop;

        public TaskCallback(Receipt receipt, FeatureShop shop) {
            this.receipt = receipt;
            this.shop = shop;
        }


        @Override
        public void onFinished(RequestTask requestTask, int resultCode, boolean isFinished) {
            logger.info("IAP update: resultCode:{}, isFinished:{}", resultCode, isFinished);
            if (isFinished) {
                // Result codes 2, 4 and 5 are treated as success; any other code on a finished
                // task counts as failure, and calls with isFinished false are only logged.
                if (resultCode == 2 || resultCode == 4 || resultCode == 5) {
                    handleUploadSuccess(this.receipt, this.shop);
                } else {
                    handleUploadFailure(this.receipt);
                }
            }
        }
    }
}
