/*
 * Shows one dot per page of a ViewPager's adapter in this horizontal layout, and enables only the
 * dot of the current page. setViewPager registers the indicator as the pager's page-change
 * listener and rebuilds the dots. After that, every page selection goes through setCurrentItem
 * into updateSelection. attachViewPager runs both steps in order, so the dots exist before a
 * selection enables one.
 */
package com.galsario.remote.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import resources.AppResourceIds;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 當只有圓點型態時, 請使用此class
 */
public class BaseViewPagerIndicator extends LinearLayout implements ViewPagerIndicator {

    private final static Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * Index of the page whose dot is enabled. updateSelection pulls it back to the last dot when
     * it runs past the end.
     */
    private   int              currentItem = 0;

    private List<View> pageViews = new ArrayList<View>();

    /**
     * Clears both the list and the child views before adding, so a second call replaces the dots
     * instead of appending to them. One LayoutParams object with 2-pixel side margins is passed
     * for every dot. With a single page, its one dot is created but hidden; with zero pages,
     * nothing is added.
     */
    private void buildDots(final ViewPager viewPager) {
        if (viewPager != null) {
            pageViews.clear();
            removeAllViews();
            int      count  = viewPager.getAdapter().getCount();
            LayoutParams ly = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ly.leftMargin = 2;
            ly.rightMargin = 2;
            ly.gravity = Gravity.CENTER;

            for(int i = 0; i < count ; i++) {
                ImageView dot = new ImageView(getContext());
                dot.setImageResource(AppResourceIds.Drawable2.indicator_dot);

                if (count <= 1) { dot.setVisibility(GONE); }
                pageViews.add(dot);

                addView(dot, ly);
            }
        }
    }

    public BaseViewPagerIndicator(Context context) {
        super(context);
    }

    public BaseViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {


    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void updateSelection() {

        // An index below the dot range (or no dots at all) reaches get() below; that exception is
        // caught and every dot is left disabled.
        if (currentItem >= pageViews.size()) {
            // Example: with three dots and currentItem 5, currentItem becomes 2, so the last dot
            // is shown as current.
            currentItem = pageViews.size() - 1;
        }

        for (View v : pageViews) {
            v.setEnabled(false);
        }

        try {
            pageViews.get(currentItem).setEnabled(true);
        } catch (IndexOutOfBoundsException ex) {

        }

    }

    @Override
    public void attachViewPager(ViewPager viewPager, int position) {
        setViewPager(viewPager);
        // Runs after setViewPager, so the dots for the new adapter exist before one is enabled.
        selectItem(position, viewPager);
    }

    @Override
    public void selectItem(int position, ViewPager viewPager) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }

        setCurrentItem(position);
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void setCurrentItem(int item) {
        currentItem = item;
        updateSelection();
    }

    @Override
    public void setViewPager(ViewPager viewPager) {

        if (viewPager == null) return;

        // The listener is cleared before the adapter check, so a pager without an adapter is left
        // with no listener when the exception is thrown.
        viewPager.setOnPageChangeListener(null); // clear

        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // Replaces any listener the pager had with this indicator. From here on, onPageSelected
        // keeps currentItem in step with swipes.
        viewPager.setOnPageChangeListener(this);
        buildDots(viewPager);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {

    }


}
