/*
 * Runs on the UI thread, posted by IAPPlanFragment's price alert listener. It reveals the
 * fragment's price-increase alert and, for the yearly SKU or the alternate monthly SKU, fills it
 * with a message built around the bean's expiry date. For any other SKU the alert is made visible
 * but its text is left unchanged.
 */
package com.galsario.remote.iap.view;

import android.view.View;

import com.galsario.remote.AppResources;
import com.galsario.remote.bean.PriceAlertBean;
import com.galsario.remote.iap.common.FeatureShop;

class PriceAlertRunnable implements Runnable {

    final IAPPlanFragment fragment;
    final PriceAlertBean priceAlertBean;

    PriceAlertRunnable(final IAPPlanFragment fragment, final PriceAlertBean priceAlertBean) {
        this.fragment = fragment;
        this.priceAlertBean = priceAlertBean;
    }

    @Override
    public void run() {
        fragment.binding.priceIncreaseAlert.setVisibility(View.VISIBLE);

        if (FeatureShop.Skus.AnywhereSkus.YEARLY.sku.equals(priceAlertBean.getSku())) {
            final String formatString1 = fragment.getString(AppResources.StringIds.i9);
            // The expiry date is the only format argument, so the i9 string is expected to hold a
            // single placeholder.
            String msgStr = String.format(formatString1, priceAlertBean.getExpiryDate());
            fragment.binding.priceIncreaseAlert.setText(msgStr);

        } else if (FeatureShop.Skus.AnywhereSkus.MONTHLY_ALT.sku.equals(priceAlertBean.getSku())) {
            final String formatString2 = fragment.getString(AppResources.StringIds.h9);
            String msgStr = String.format(formatString2, priceAlertBean.getExpiryDate());
            fragment.binding.priceIncreaseAlert.setText(msgStr);
        }
    }
}
