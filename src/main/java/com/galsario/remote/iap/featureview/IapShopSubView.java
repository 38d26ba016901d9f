/*
 * Abstract base for one page of the in-app shop. It binds to an existing root view, sets the light
 * panel's background, and inflates a page layout into the feature content container. The
 * constructor calls applyLightPanelBackground and inflateContent, which call the overridable
 * getBackgroundId and getLayoutId, so subclass overrides run before subclass fields are
 * initialised and must not depend on them. featureInfos maps feature names to their icon and text
 * resources and is shared by all instances. release drops the view and listener references, so the
 * root view must not be used afterwards.
 */
package com.galsario.remote.iap.featureview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IapShopSubView {
    static final Logger log = LoggerFactory.getLogger("ST-Purchase");

    public static final int VIEW_TYPE_PRIMARY = 0;
    public static final int VIEW_TYPE_SECONDARY = 1;
    public static final int VIEW_TYPE_TERTIARY = 2;

    protected Activity activity;
    protected View rootView;
    protected OnFeaturePurchaseListener purchaseListener;
    protected OnParentTouchListener parentTouchListener;
    protected ImageManager imageManager;
    protected TabHost tabHost;
    protected ShopContainer shop;

    protected List<View> contentViews;

    /**
     * Built with an anonymous HashMap subclass whose initializer block adds two entries; the map
     * stays mutable because it is public.
     */
    static final public Map<String, FeatureDisplayInfo> featureInfos = new HashMap<String, FeatureDisplayInfo>() {
        {
            put("anywhere_access", new FeatureDisplayInfo(R.drawable.iap_aap_icon_l, R.drawable.iap_aap_icon_s,
                    R.string.feature_shop_aap, R.string.feature_shop_aap_summary));
            put("xpad", new FeatureDisplayInfo(R.drawable.iap_pp_icon_l, R.drawable.iap_pp_icon_s,
                    R.string.feature_shop_ppack, R.string.feature_shop_ppack_summary));
        }
    };

    public void setPurchaseListener(OnFeaturePurchaseListener listener) {
        this.purchaseListener = listener;
    }

    public IapShopSubView(Activity activity, View rootView, OnFeaturePurchaseListener featurePurchaseListener) {
        this.activity = activity;
        this.rootView = rootView;
        this.purchaseListener = featurePurchaseListener;
        imageManager = new ImageManager();
        contentViews = new ArrayList<View>();

        applyLightPanelBackground();
        inflateContent();
    }

    protected int getLayoutId() {
        return R.layout.iap_framework_feature_content;
    }

    private void inflateContent() {
        LayoutInflater inflater = (LayoutInflater) rootView.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Assumes the root view contains iap_feature_content; otherwise root is null and addView
        // throws.
        ViewGroup root = (ViewGroup) rootView.findViewById(R.id.iap_feature_content);
        // The layout is inflated without a parent, so its root layout params are ignored before
        // addView attaches it.
        View view = inflater.inflate(getLayoutId(), null);
        root.addView(view);
    }

    protected int getBackgroundId() {
        return R.drawable.iap_page_light_blue_bg;
    }

    private void applyLightPanelBackground() {
        View panel = rootView.findViewById(R.id.iap_content_light_panel);
        // The panel is optional; layouts without it keep their own background.
        if(panel != null)
            panel.setBackgroundResource(getBackgroundId());
    }

    public void setParentTouchListener(OnParentTouchListener parentTouchListener) {
        this.parentTouchListener = parentTouchListener;
    }

    public abstract void selectTab(int tabIndex);

    public void release() {
        this.rootView = null;
        this.purchaseListener = null;
        this.parentTouchListener = null;
    }

    public abstract void attachContext(Context context);

}
