package com.galsario.remote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.galsario.remote.adapters.RecyclerViewAdapters.MessageCarouselAdapter;
import com.galsario.remote.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resources.AppResourceIds;

/**
 * This is custom ViewPager indicator compatible with ViewPager2
 */
public class ViewPager2Indicator extends LinearLayout {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");
    //ViewPager total item count
    private int itemCount = 0;

    //Current item indicator position
    private int currentItem = 0;

    //ListImages of dots
    private final List<View> dots = new ArrayList<>();

    public ViewPager2Indicator(Context context) {
        super(context);
    }

    public ViewPager2Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager2Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Discards the old dots and builds one per item. Without an adapter the indicator stays empty
     * and itemCount keeps its old value.
     */
    private void rebuildDots(ViewPager2 mViewPager) {
        if (mViewPager == null) return;

        dots.clear();
        removeAllViews();
        if (mViewPager.getAdapter() != null) {
            RecyclerView.Adapter mViewPagerAdapter = mViewPager.getAdapter();
            itemCount = mViewPager.getAdapter().getItemCount();

            // A MessageCarouselAdapter counts dots by messages, not pages. Page positions are
            // reduced modulo this count in onPageSelected.
            if (mViewPagerAdapter instanceof MessageCarouselAdapter) {
                itemCount = ((MessageCarouselAdapter) mViewPagerAdapter).getMessageCount();
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) ViewUtil.dpToPx(getContext(), 3.0F);
            lp.rightMargin = (int) ViewUtil.dpToPx(getContext(), 3.0F);
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

            for (int i = 0; i < itemCount; i++) {
                ImageView v = new ImageView(getContext());
                v.setImageResource(AppResourceIds.Drawable.indicatorDot);
                // A lone dot is hidden rather than left out, so dots still holds one entry for
                // updateDots to enable.
                if (itemCount <= 1) {
                    v.setVisibility(View.GONE);
                }
                dots.add(v);
                addView(v, lp);
            }
        }
    }

    /**
     * Disable all indicators
     * Enable the indicator at the current position
     */
    public void updateDots() {
        if (currentItem >= dots.size()) {
            currentItem = dots.size() - 1;
        }

        for (View v : dots) {
            v.setEnabled(false);
        }

        // Any index still outside dots lands here: a negative index, or any index when dots is
        // empty. Every dot then stays disabled.
        try {
            dots.get(currentItem).setEnabled(true);
        } catch (IndexOutOfBoundsException e) {
        }

    }

    /**
     * This method is responsible for page position selection and UI updates
     *
     * @param position  position to select
     * @param mViewPager current view pager to update
     */
    public void selectItem(int position, ViewPager2 mViewPager) {
        if (mViewPager == null) return;
        // The dots are also updated directly, so they change even when the pager raises no
        // page-selected callback. Here position is not reduced modulo itemCount.
        mViewPager.setCurrentItem(position);
        setCurrentItem(position);
    }

    /**
     * init call must be after viewPager.setAdapter()
     *
     * @param mViewPager      ViewPager active instance
     * @param initialPageItem ViewPager initial page
     */
    public void attachToViewPager(ViewPager2 mViewPager, int initialPageItem) {
        // The dots must exist before selectItem tries to enable one.
        setViewPager(mViewPager);
        selectItem(initialPageItem, mViewPager);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        updateDots();
    }

    public void setViewPager(ViewPager2 mViewPager) {
        // Does nothing without a pager or adapter, so the adapter has to be set first.
        if (mViewPager == null || mViewPager.getAdapter() == null) return;
        //Register page change listener that is used for updating UI elements
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // With 3 messages, page position 4 maps to dot 1.
                currentItem = position % itemCount;
                updateDots();
            }
        });

        rebuildDots(mViewPager);
    }
}
