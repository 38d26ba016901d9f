package com.galsario.remote.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galsario.remote.iap.common.Feature;
import com.galsario.remote.iap.common.FeatureShop;
import com.galsario.remote.pad.v2.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The shop screen's pages: one page for each feature the app's shop sells (its icon, name and summary, and a
 * buy button with the store price for each of its items), in a pager with a dot indicator. A buy goes to the
 * shop; its outcome comes back through the activity's purchase-done listener.
 */
public class ShopPagerController {
    private final Context context;
    private final Activity activity;
    private final List<Feature> features = new ArrayList<>();
    private View contentView;
    private ViewPager pager;
    private boolean forRelay = false;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return features.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = createPage(container, features.get(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        // every page is built again when the shop's state changes
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    };

    public ShopPagerController(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.contentView = LayoutInflater.from(activity).inflate(R.layout.iap_shop_pager, null);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Called after the controller made a new content view; the activity shows it.
     */
    protected void onContentViewChanged() {
    }

    /**
     * The content view is in the activity now: its pager shows the pages.
     */
    public void onContentChanged() {
        pager = contentView.findViewById(R.id.iap_shop_pager);
        pager.setAdapter(adapter);
    }

    /**
     * Lists the features that the shop sells, the anywhere-access one first; a shop opened for a relay
     * connection (the activity's relay extra) opens on that page. Null extras keep the last choice.
     */
    public void initPages(Bundle extras) {
        if (extras != null) {
            forRelay = extras.getBoolean(IAPShopViewPagerActivity.relayExtraKey, false);
        }
        features.clear();
        for (Feature feature : FeatureShop.getInstance().getFeatures()) {
            if (!feature.isDisabled()) {
                features.add(feature);
            }
        }
        features.sort(Comparator.comparing(Feature::getName));
        adapter.notifyDataSetChanged();
        int first = forRelay ? features.indexOf(FeatureShop.getInstance().getFeature("anywhere_access")) : 0;
        ((IconViewPagerIndicator) contentView.findViewById(R.id.iap_shop_indicator)).setViewPager(pager, Math.max(first, 0));
    }

    /**
     * Makes the content view again (after a configuration change); initPages fills it.
     */
    public void refreshPages() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.iap_shop_pager, null);
        onContentViewChanged();
    }

    /** Asks the store for its prices and the purchases the account owns. */
    public void onStart() {
        FeatureShop.getInstance().refresh();
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /** The pages show the purchase, and the shop confirms it: its OK closes the shop with result 5. */
    public void onPurchaseSucceeded() {
        adapter.notifyDataSetChanged();
        Bundle args = new Bundle();
        args.putString("Message", context.getString(R.string.iap_status_purchased));
        activity.showDialog(29, args);
    }

    /** A cancelled purchase leaves the pages as they are. */
    public void onPurchaseCancelled() {
    }

    public void onPurchaseFailed() {
        activity.showDialog(28);
    }

    private View createPage(ViewGroup container, Feature feature) {
        View page = LayoutInflater.from(activity).inflate(R.layout.iap_shop_page, container, false);
        boolean aap = "anywhere_access".equals(feature.getName());
        ((ImageView) page.findViewById(R.id.iap_shop_page_icon)).setImageResource(aap ? R.drawable.iap_aap_icon_l : R.drawable.iap_pp_icon_l);
        ((TextView) page.findViewById(R.id.iap_shop_page_title)).setText(aap ? R.string.feature_shop_aap : R.string.feature_shop_ppack);
        ((TextView) page.findViewById(R.id.iap_shop_page_summary)).setText(aap ? R.string.feature_shop_aap_summary : R.string.feature_shop_ppack_summary);
        ViewGroup items = page.findViewById(R.id.iap_shop_page_items);
        if (FeatureShop.getInstance().isPurchased(context, feature.getName())) {
            TextView purchased = new TextView(activity);
            purchased.setText(R.string.iap_status_purchased);
            items.addView(purchased);
            return page;
        }
        for (Feature.FeatureItem item : feature.getItems()) {
            Button buy = new Button(activity);
            buy.setText(activity.getString(item == feature.getYearlyItem() ? R.string.shop_item_yearly : R.string.shop_item_monthly,
                    item.getFormatPrice()));
            buy.setOnClickListener(v -> FeatureShop.getInstance().launchPurchase(activity, item.skuItem.sku));
            items.addView(buy);
        }
        return page;
    }
}
