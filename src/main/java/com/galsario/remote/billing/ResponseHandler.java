/*
 * Relays results from the billing service to one registered PurchaseObserver, held in a static
 * field that register sets and unregister clears. Simple callbacks forward straight to the
 * observer when one is registered and are dropped otherwise. Each purchaseResponse variant runs on
 * a new thread and calls the observer while holding the class lock, the same lock that register
 * and unregister take. The variant that takes a signature first sends the receipt to the backend.
 * It confirms the purchase to BillingService only when that check succeeds.
 */
package com.galsario.remote.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;

import com.galsario.braravik.task.DeviceRegisterTask;
import com.galsario.braravik.task.SyncTaskWaiter;
import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.iap.common.FeatureShop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This is a class for all response
 */
public class ResponseHandler
{
    private final static boolean DEBUG = false;
    private final static String TAG = "IRISMain";
    
	/**
	 * The {@link PurchaseObserver} is used to get callbacks when Android
	 * Market sends messages to this application so that we can update the UI.
	 */
	private static PurchaseObserver sPurchaseObserver;

	/**
	 * Replaces any earlier observer, so only one is held at a time.
	 */
	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * Clears whichever observer is registered, whatever argument is passed.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		sPurchaseObserver = null;
	}

	public static void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onBillingSupported(supported);
		}
	}

	/**
	 * pendingIntent must be non-null while an observer is registered, because it is logged through
	 * toString before it is forwarded.
	 */
	public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent purchaseIntent) {
		if (sPurchaseObserver != null) {
            Log.d(TAG,"ResponseHandler::buyPageIntentResponse() pendingIntent:" + pendingIntent.toString());
			sPurchaseObserver.startBuyPageActivity(pendingIntent, purchaseIntent);
		}
	}

	/**
	 * Posts the change from a new thread so the caller never blocks on the observer; quantity is
	 * always 1 and the developer payload is passed through unchanged.
	 */
	public static void purchaseResponse(final Context context,
			final Consts.PurchaseState purchaseState, final String productId,
			final String orderId, final long purchaseTime, final String developerPayload) {
		new Thread(new Runnable() {
			public void run() {
			    int quantity = 1;
				synchronized (ResponseHandler.class) {
					if (sPurchaseObserver != null) {
						sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
					}
				}
			}
		}).start();
	}
	
	public static void purchaseResponse(final Context context,
	        final Consts.PurchaseState purchaseState, final String productId,
	        final String orderId, final long purchaseTime, final String price,
	        final String signature, final String signedData, final int startId, final ArrayList<String> notifyList) {
	    
	    new Thread(new Runnable() {
	        
	        public void run() {
	            boolean verify = false;
	            // Only PURCHASED states are handled; for any other state the thread ends without
	            // notifying the observer or confirming anything.
	            if(purchaseState == Consts.PurchaseState.PURCHASED) {
	                // Receipt fields are kept in a fixed order; the verification call below reads
	                // sku, timestamp and receipt back by index 1, 4 and 5, so reordering these
	                // adds changes what is sent.
	                List<NameValuePair> sameNameParams = new ArrayList<NameValuePair>();
	                sameNameParams.add(new BasicNameValuePair("currency", "USD"));
	                sameNameParams.add(new BasicNameValuePair("sku", FeatureShop.getInstance().findItemByProductName(productId).skuItem.sku));
	                sameNameParams.add(new BasicNameValuePair("price", price));
	                sameNameParams.add(new BasicNameValuePair("transaction", orderId));
	                sameNameParams.add(new BasicNameValuePair("timestamp", (String)DateFormat.format("yyyy-MM-dd hh:mm:ss", purchaseTime).toString()));
	                // Joins the signature and the signed data, e.g. "sig" and "data" give "sig<br
	                // />data".
	                sameNameParams.add(new BasicNameValuePair("receipt", signature + "<br />" + signedData));
	                
	                // An analytics event is logged only for the two subscription products; other
	                // products log nothing.
	                HashMap<String,String> params = new HashMap<String,String>();
	                if(productId.equals("aap.monthly")) {
	                    params.put("TYPE", "ANYWHERE_ACCESS_MONTHLY");
	                    FlurryAgentWrapper.logEvent("IN_APP_PURCHASE", params);
	                } else if(productId.equals("aap.yearly")) {
	                    params.put("TYPE", "ANYWHERE_ACCESS_YEARLY");
	                    FlurryAgentWrapper.logEvent("IN_APP_PURCHASE", params);
	                }
	                // the receipt goes to the web service's purchase request, its fields in that request's order
	                FeatureShop shop = FeatureShop.getInstance();
	                try {
	                    // Blocks this worker thread until the registration task finishes; the
	                    // purchase counts as verified only when the task's result equals 2, and an
	                    // interrupt counts as not verified.
	                    verify = new SyncTaskWaiter(new DeviceRegisterTask(shop.getApiClient().get(), sameNameParams.get(1).getValue(),
	                            price, "USD", sameNameParams.get(4).getValue(), orderId, sameNameParams.get(5).getValue(), null,
	                            shop.getAccount(), Integer.toString(shop.getDeviceType()))).await() == 2;
	                } catch (InterruptedException e) {
	                    verify = false;
	                }
	                // Confirmation needs context to be the BillingService itself, since it is
	                // cast; an unverified purchase is left unconfirmed.
	                if(verify) {
	                    ((BillingService)context).sendConfirmMessage(startId, notifyList);
	                }
	                // The observer hears about the purchase whether or not verification succeeded,
	                // with the price in the developer-payload position.
	                synchronized (ResponseHandler.class) {
	                    if (sPurchaseObserver != null) {
	                        sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, price);
	                    }
	                }
	            }
	        }
	    }).start();
	}
	    


	/**
	 * These overloads, chosen by request type, route purchase responses and restore responses to
	 * separate observer callbacks.
	 */
	public static void responseCodeReceived(Context context,
			BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}

	public static void responseCodeReceived(Context context,
			BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
		}
	}
}
