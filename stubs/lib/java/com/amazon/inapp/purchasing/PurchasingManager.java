/*
 * Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which no package
 * registry serves. Only the members the app calls. No store is reached: every request is answered
 * FAILED to the registered observer, so nothing is ever bought (unpaid).
 */
package com.amazon.inapp.purchasing;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public final class PurchasingManager {
    /** No customer is signed in to a store here. */
    static final String NO_USER = "";
    private static final AtomicInteger requests = new AtomicInteger();
    private static volatile BasePurchasingObserver observer;

    private PurchasingManager() {
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    public static String initiateGetUserIdRequest() {
        String requestId = nextRequestId();
        BasePurchasingObserver o = observer;
        if (o != null) {
            o.onGetUserIdResponse(new GetUserIdResponse(requestId,
                    GetUserIdResponse.GetUserIdRequestStatus.FAILED, NO_USER));
        }
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        String requestId = nextRequestId();
        BasePurchasingObserver o = observer;
        if (o != null) {
            o.onPurchaseResponse(new PurchaseResponse(requestId, NO_USER,
                    PurchaseResponse.PurchaseRequestStatus.FAILED, null));
        }
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        String requestId = nextRequestId();
        BasePurchasingObserver o = observer;
        if (o != null) {
            o.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, NO_USER,
                    PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED,
                    Collections.<Receipt>emptySet(), Collections.<String>emptySet(), offset, false));
        }
        return requestId;
    }

    private static String nextRequestId() {
        return String.valueOf(requests.incrementAndGet());
    }
}
