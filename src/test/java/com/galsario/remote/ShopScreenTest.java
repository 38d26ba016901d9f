package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.galsario.remote.iap.IAPShopViewPagerActivity;
import com.galsario.remote.iap.common.FeatureShop;
import com.galsario.remote.iap.google.billing.GoogleBilling;
import com.galsario.remote.pad.v2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The feature shop as the account page opens it, for a signed-in account whose main screen made the app's
 * shop: its pages list the plans; with no store to bill through a buy is answered unpaid, and only the
 * store's own answer (here the test's call) makes a purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShopScreenTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    private Activity shop() throws Exception {
        Activity main = ann.mainScreen();
        return StartRunner.launch(new Intent(main, IAPShopViewPagerActivity.class));
    }

    /**
     * The managed dialog as a device makes it: Activity.showDialog asks onCreateDialog(int, Bundle), which the
     * shop implements (Robolectric's showDialog only records the id and asks onCreateDialog(int)).
     */
    private static AlertDialog managedDialog(Activity activity) throws Exception {
        Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
        create.setAccessible(true);
        AlertDialog dialog = (AlertDialog) create.invoke(activity, shadowOf(activity).getLastShownDialogId(), null);
        dialog.show();
        return dialog;
    }

    @Test
    public void theShopListsThePlansAndABuyIsAnsweredUnpaid() throws Exception {
        Activity shop = shop();
        View screen = shop.getWindow().getDecorView();
        assertNotNull("the anywhere-access plan is shown", StartRunner.withText(screen, shop.getString(R.string.feature_shop_aap)));
        assertNotNull(StartRunner.withText(screen, shop.getString(R.string.shop_item_yearly, "$0.0")));

        assertTrue(StartRunner.click(shop, shop.getString(R.string.shop_item_monthly, "$0.0")));
        StartRunner.idle();
        assertEquals("the shop's error dialog", 28, (int) shadowOf(shop).getLastShownDialogId());
        AlertDialog error = managedDialog(shop);
        assertEquals(shop.getString(R.string.iap_purchase_failed_message), shadowOf(error).getMessage().toString());
        assertFalse(shop.isFinishing());
    }

    /** The store's answer to a purchase: paid, with its order id (the test's own call, as Play billing calls the shop). */
    private static void storeReportsPaid(Activity shop, String orderId) throws Exception {
        Purchase paid = new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"" + shop.getPackageName()
                + "\",\"productId\":\"" + FeatureShop.Skus.AnywhereSkus.YEARLY.sku + "\",\"purchaseTime\":1700000000000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"token-1\"}", "signature");
        ((GoogleBilling) FeatureShop.getInstance()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(paid));
        StartRunner.idle();
    }

    @Test
    public void aPaidPurchaseIsConfirmedAndItsReceiptGoesToTheWebService() throws Exception {
        Activity shop = shop();
        storeReportsPaid(shop, "GPA.1");

        List<Map<String, String>> receipts = ann.web.account("ann@example.org").receipts;
        WebScreens.await(() -> !receipts.isEmpty() && !FeatureShop.getInstance().isPurchased(shop, "anywhere_access"));
        assertEquals(FeatureShop.Skus.AnywhereSkus.YEARLY.sku, receipts.get(0).get("sku"));
        assertEquals("GPA.1", receipts.get(0).get("transaction"));

        assertEquals("the shop's confirmation", 29, (int) shadowOf(shop).getLastShownDialogId());
        managedDialog(shop).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartRunner.idle();
        assertEquals(5, shadowOf(shop).getResultCode());
        assertTrue(shop.isFinishing());
    }

    @Test
    public void aReceiptTheWebServiceRefusesStaysPending() throws Exception {
        Activity shop = shop();
        storeReportsPaid(shop, "");

        // the upload marks the plan pending, and only an accepted receipt clears the mark
        WebScreens.await(() -> ann.web.requests().stream().anyMatch(r -> r.contains("purchase")));
        StartRunner.settle();
        assertTrue(FeatureShop.getInstance().isPurchased(shop, "anywhere_access"));
        assertTrue(ann.web.account("ann@example.org").receipts.isEmpty());
    }
}
