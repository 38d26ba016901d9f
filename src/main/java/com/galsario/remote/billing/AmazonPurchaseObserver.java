/*
 * Receives callbacks from the Amazon in-app purchasing SDK and hands each response to an
 * AsyncTask, so the work runs off the UI thread. The flow starts in onSdkAvailable, which asks for
 * the user id. On success, that user's saved offset is used to request purchase updates, and each
 * updates response saves the new offset and asks for more while more exist. Purchase responses go
 * first to an optional ResponseHandler and are then recorded in a SharedPreferences file named
 * after mCurrentUser. Consumable purchases are also reported to a web service. The background
 * tasks and the UI-thread callbacks share mCurrentUser.
 */
package com.galsario.remote.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.galsario.braravik.task.DeviceRegisterTask;
import com.galsario.braravik.task.SyncTaskWaiter;
import com.galsario.remote.iap.common.FeatureShop;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AmazonPurchaseObserver extends BasePurchasingObserver {

    private static final String OFFSET = "offset";
    static final boolean DEBUG = false;
    static final String TAG = "IRISMain";
    private static final String START_DATE = "startDate";
    /**
     * Shared FeatureShop instance. It maps Amazon SKUs to shop items and supplies the API client,
     * account and device type used when reporting consumables.
     */
    private FeatureShop mCA;
    /**
     * Lets a caller see the raw PurchaseResponse on the callback thread, before PurchaseAsyncTask
     * processes it.
     */
    public interface ResponseHandler {
        public void onPurchaseResponse(PurchaseResponse purchaseResponse);
    }
    final private Activity baseActivity;
    private ResponseHandler mHandler;

    /**
     * Written by GetUserIdAsyncTask and PurchaseAsyncTask on background threads. It names the
     * SharedPreferences file used for offsets and entitlement flags.
     */
    private String mCurrentUser;
    public AmazonPurchaseObserver(Activity activity) {
        this(activity, null);
    }

    public AmazonPurchaseObserver(Activity activity, ResponseHandler handler) {
        super(activity);
        baseActivity = activity;
        mHandler = handler;
        mCA = FeatureShop.getInstance();
    }

    public void setResponseHandler(ResponseHandler handler) {
        mHandler = handler;
    }

    /**
     * First step of the chain: the user id response triggers GetUserIdAsyncTask, which then starts
     * the purchase updates requests.
     */
    @Override
    public void onSdkAvailable(final boolean isSandboxMode) {
        PurchasingManager.initiateGetUserIdRequest();
    }

    /**
     * Handle getUserId response on a background thread.
     */
    @Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
        final AsyncTask<GetUserIdResponse, Void, Boolean> getUserIdTask =
                new GetUserIdAsyncTask();
        getUserIdTask.execute(getUserIdResponse);
    }

    /**
     * Handle item data response.
     * 
     */
    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
        final AsyncTask<ItemDataResponse, Void, Void> updateDataSkuTask =
                new ItemDataAsyncTask();
        updateDataSkuTask.execute(itemDataResponse);
    }

    /**
     * Handle purchase response.  No entitlement if failed or invalid sku.
     * 
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        // The handler runs synchronously before the background task starts, so it sees the
        // response before any preferences are written.
        if (mHandler != null) {
            mHandler.onPurchaseResponse(purchaseResponse);
        }
        

        final AsyncTask<PurchaseResponse, Void, Boolean> purchaseTask =
                new PurchaseAsyncTask();
        purchaseTask.execute(purchaseResponse);
        
    }

    /**
     * Handle purchase updates response.  Retrieve receipts.
     * 
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        final AsyncTask<PurchaseUpdatesResponse, Void, Boolean> updateTask =
                new PurchaseUpdatesAsyncTask();
        updateTask.execute(purchaseUpdatesResponse);
    }

    /**
     * 
     * Async Task to handle GetUserIdRequest on a background thread
     */
    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final GetUserIdResponse... params) {
            final GetUserIdResponse getUserIdResponse = params[0];
            final boolean result;

            // Any status except SUCCESSFUL leaves mCurrentUser unchanged and stops the chain,
            // because onPostExecute requests updates only on true.
            switch (getUserIdResponse.getUserIdRequestStatus()) {
                case SUCCESSFUL:
                    mCurrentUser = getUserIdResponse.getUserId();
                    result = true;
                    break;
                case FAILED:
                default:
                    result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Resumes from the offset saved by PurchaseUpdatesAsyncTask, or from
                // Offset.BEGINNING when this user has none. Receipts already processed are
                // therefore not fetched again.
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(baseActivity.getApplicationContext()
                        .getSharedPreferences(mCurrentUser,
                                Context.MODE_PRIVATE)
                        .getString(OFFSET, Offset.BEGINNING.toString())));
            }
        }
    }

    /**
     * 
     * Async Task to handle ItemDataResponse on a background thread
     */
    private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {

        @Override
        protected Void doInBackground(final ItemDataResponse... params) {
            final ItemDataResponse itemDataResponse = params[0];

            switch (itemDataResponse.getItemDataRequestStatus()) {

                // No break here, so a partly successful response also falls through to log every
                // available item.
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                    for (final String sku : itemDataResponse.getUnavailableSkus()) {

                    }
                case SUCCESSFUL:
                    /*
                     * Get all the item data
                     */
                    final Map<String, Item> items = itemDataResponse.getItemData();

                    for (final String key : items.keySet()) {

                        final Item item = items.get(key);

                        // Logs through Log.v whether or not DEBUG is set.
                        Log.v(TAG, String
                                .format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", item
                                        .getTitle(), item.getItemType(), item.getSku(), item.getPrice(), item
                                        .getDescription()));

                    }

                    break;
                default:

                    break;
            }

            return null;
        }
    }

    /**
     * Async Task to handle a PurchaseResponse on a background thread and record the entitlement
     * in the current user's SharedPreferences.
     */
    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final PurchaseResponse... params) {
            final PurchaseResponse purchaseResponse = params[0];

            final Boolean result;

            final String userId = mCurrentUser;
            // When the purchase belongs to a different user, this switches mCurrentUser and
            // requests that user's updates from their saved offset. The editor below is then taken
            // from the new user's preferences.
            if (!purchaseResponse.getUserId().equals(userId)) {
                mCurrentUser = purchaseResponse.getUserId();
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(baseActivity.getSharedPreferences(mCurrentUser,
                        Context.MODE_PRIVATE)
                        .getString(OFFSET, Offset.BEGINNING.toString())));
            }
            final SharedPreferences settings = getSharedPreferencesForCurrentUser();
            final SharedPreferences.Editor editor = getSharedPreferencesEditor();

            switch (purchaseResponse.getPurchaseRequestStatus()) {

                case SUCCESSFUL:

                    final Receipt receipt = purchaseResponse.getReceipt();
                    String sku = "";

                    switch (receipt.getItemType()) {
                        case ENTITLED:
                            editor.putBoolean(sku, true);

                            break;
                        case SUBSCRIPTION:
                            editor.putBoolean(sku, true);
                            
                            // Records when the subscription purchase was processed, in
                            // milliseconds since the epoch, not the receipt's own start date.
                            editor.putLong(START_DATE, new Date().getTime());
                            
                            break;
                        case CONSUMABLE:
                            /*
                             * Report the consumable purchase to the cloud service.
                             */
                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                            // Reports the purchase in USD at a fixed price of 0.99. The timestamp
                            // is formatted from the receipt's subscription period end date.
                            String transaction = receipt.getPurchaseToken();
                            nameValuePairs.add(new BasicNameValuePair("currency", "USD"));
                            nameValuePairs.add(new BasicNameValuePair("sku", mCA.findItemByProductName(receipt.getSku()).skuItem.sku));
                            nameValuePairs.add(new BasicNameValuePair("price", "0.99"));
                            nameValuePairs.add(new BasicNameValuePair("transaction", receipt.getPurchaseToken()));
                            nameValuePairs.add(new BasicNameValuePair("timestamp", DateFormat.format("yyyy-MM-dd hh:mm:ss", receipt.getSubscriptionPeriod().getEndDate()).toString()));
                            nameValuePairs.add(new BasicNameValuePair("receipt", "amazon"));
                            
                            // the receipt goes to the web service's purchase request, its fields in that request's order
                            try {
                                // Reads the SKU from index 1 and the timestamp from index 4 of
                                // nameValuePairs, so the order of the adds above must be kept.
                                // await blocks this background thread until the register task
                                // finishes.
                                new SyncTaskWaiter(new DeviceRegisterTask(mCA.getApiClient().get(), nameValuePairs.get(1).getValue(),
                                        "0.99", "USD", nameValuePairs.get(4).getValue(), transaction, "amazon", null,
                                        mCA.getAccount(), Integer.toString(mCA.getDeviceType()))).await();
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag so code further up the thread can
                                // still see the interruption; the purchase still counts as
                                // successful.
                                Thread.currentThread().interrupt();
                            }
                            
                            break;
                        default:
                            break;
                    }

                    // Values staged in any of the item-type branches are written only here.
                    editor.commit();

                    printReceipt(purchaseResponse.getReceipt());

                    result = true;
                    break;
                case FAILED:
                    result = false;
                    break;
                case INVALID_SKU:
                    result = false;
                    break;
                // An item the user already owns counts as success, so onPurchaseComplete still
                // runs.
                case ALREADY_ENTITLED:
                    final String requestId = purchaseResponse.getRequestId();

                    editor.commit();
                    

                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // onPostExecute runs on the UI thread, so overrides of onPurchaseComplete may
                // touch views.
                onPurchaseComplete();
            }
        }
    }

    /** Called on the UI thread when a purchase went through (or the item was already owned). */
    public void onPurchaseComplete() {
    }

    /**
     * Process revoked skus, receipts and the new offset of a purchase updates response.
     */
    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final PurchaseUpdatesResponse... params) {
            final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];

            final SharedPreferences.Editor editor = getSharedPreferencesEditor();

            final Boolean result;

            final String userId = mCurrentUser;
            // Updates for a user other than mCurrentUser are ignored. Their offset is not saved
            // and no further page is requested.
            if (!purchaseUpdatesResponse.getUserId().equals(userId)) {
                result = false;
            } else {
                /*
                 * Process all revoked skus
                 */
                for (final String sku : purchaseUpdatesResponse.getRevokedSkus()) {

                    // Logs and commits once per revoked SKU.
                    Log.v(TAG, "Revoked Sku:" + sku);
                        editor.putBoolean("", false);
                        editor.commit();
                }

                switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {

                    case SUCCESSFUL:

                        // Collects every subscription period that shares the latest start date
                        // seen so far. With start dates A, then B after A, then C equal to B, the
                        // list goes from [A] to [B] to [B, C].
                        final List<SubscriptionPeriod> candidateSubscriptionPeriods = new LinkedList<SubscriptionPeriod>();
                        SubscriptionPeriod latestSubscriptionPeriod = null;
                        /*
                         * Process all the receipts
                         */
                        for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {

                            final String sku = receipt.getSku();

                            /*
                             * Keep the subscription periods with the latest start date.
                             */
                            switch (receipt.getItemType()) {
                                case ENTITLED:
                                        editor.putBoolean("", true);
                                        editor.commit();
                                    break;
                                case SUBSCRIPTION:
                                    final SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
                                    final Date startDate = subscriptionPeriod.getStartDate();
                                   
                                    // A strictly later start date discards earlier candidates,
                                    // while an equal one is added alongside.
                                    if (latestSubscriptionPeriod == null || startDate.after(latestSubscriptionPeriod.getStartDate())) {
                                        candidateSubscriptionPeriods.clear();
                                        latestSubscriptionPeriod = subscriptionPeriod;
                                        candidateSubscriptionPeriods.add(latestSubscriptionPeriod);
                                    } else if (startDate.equals(latestSubscriptionPeriod.getStartDate())) {
                                        candidateSubscriptionPeriods.add(receipt.getSubscriptionPeriod());
                                    }

                                // SUBSCRIPTION falls through to this break, which has no effect of
                                // its own.
                                case CONSUMABLE:
                                    break;
                                default:
                                    break;
                            }

                            printReceipt(receipt);
                        }

                        // Commits only when at least one subscription receipt was seen.
                        if (latestSubscriptionPeriod != null) {
                            for (final SubscriptionPeriod subscriptionPeriod : candidateSubscriptionPeriods) {
                                if (subscriptionPeriod.getEndDate() != null) {
                                    break;
                                }
                            }
                           
                            editor.commit();
                        }

                        // The offset is committed before the next page is requested, so a restart
                        // resumes after the receipts already handled.
                        final Offset newOffset = purchaseUpdatesResponse.getOffset();
                        editor.putString(OFFSET, newOffset.toString());
                        editor.commit();

                        // Each further page comes back through onPurchaseUpdatesResponse and this
                        // same task, and the loop repeats until isMore is false.
                        if (purchaseUpdatesResponse.isMore()) {
                            PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                        }

                        result = true;
                        break;
                    case FAILED:
                        result = false;
                        break;
                    default:
                        result = false;
                        break;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * The preferences file is named after mCurrentUser, so each user keeps their own offset and
     * flags. It must be called after mCurrentUser is set to reach the right file.
     */
    private SharedPreferences getSharedPreferencesForCurrentUser() {
        final SharedPreferences settings = baseActivity.getSharedPreferences(mCurrentUser, Context.MODE_PRIVATE);
        return settings;
    }

    /**
     * Returns a new editor each time; changes reach disk only when commit is called on that same
     * editor.
     */
    private SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferencesForCurrentUser().edit();
    }

    private void printReceipt(final Receipt receipt) {
    }

}
