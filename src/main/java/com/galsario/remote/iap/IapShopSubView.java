package com.galsario.remote.iap;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.utils.StLogger;
import com.galsario.remote.xpad.XpadController;

/**
 * iap shop view component
 *
 */
public abstract class IapShopSubView {
    private static final String TAG = "ST-FeatureShop";
    static final StLogger LOG = StLogger.instance(TAG, 3);


    /** product type in store */
    public static final int    TYPE_DEFAULT     = 0;
    public static final int    TYPE_AAP         = 1;
    public static final int    TYPE_XPAD        = 2;

    public interface OnFeaturePurchaseListener {
        void onFeatureSelected(int productId);
        void onPurchaseRequested(String productId, String purchaseType, String developerPayload);
    }

    public interface OnParentTouchListener {
        /**
         * Called with a touch event from the parent view
         * @param event touch event
         * @return true if event consumed, false otherwise
         */
        boolean onParentTouch(MotionEvent event);
    }

    public enum IAPShopViewId {
        IAP_VIEW_AAP, IAP_VIEW_XPAD,
    }

    protected View                        view;
    protected OnParentTouchListener       parentTouchListener;
    protected IapShopSubView.OnFeaturePurchaseListener featurePurchaseListener;
    protected final XpadController        xpadController;

    /**
     * <p>Get the instance of IapShopSubView.</p>
     * @param shopXpadView a subView that incorporated into the shop framework.
     * @param listener OnFeaturePurchaseListener to handle purchase actions from user input.
     * @param context activity or service
     */
    public IapShopSubView(View shopXpadView, OnFeaturePurchaseListener listener, Context context) {
        this.view = shopXpadView;
        this.xpadController = new XpadController(context);
        featurePurchaseListener = listener;
    }

    public void setFeaturePurchaseListener(OnFeaturePurchaseListener listener) {
        this.featurePurchaseListener = listener;
    }


    public abstract void    showSubView(int onWhichView);
    protected abstract void initView();

    public void setParentTouchListener(OnParentTouchListener listener) {
        parentTouchListener = listener;
    }

    public abstract void refresh(Context activity);
}
