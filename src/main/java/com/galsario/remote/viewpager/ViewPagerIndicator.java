/*
 * Defines an indicator that acts as a ViewPager's page-change listener, tracks a current item
 * index, and can attach to, select on and redraw for a pager.
 */
package com.galsario.remote.viewpager;

import androidx.viewpager.widget.ViewPager;

public interface ViewPagerIndicator extends ViewPager.OnPageChangeListener {

    void updateSelection();

    void attachViewPager(ViewPager viewPager, int item);

    void selectItem(int item, ViewPager viewPager);

    int getCurrentItem();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void setViewPager(ViewPager viewPager);
}
