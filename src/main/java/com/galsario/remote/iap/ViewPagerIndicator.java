package com.galsario.remote.iap;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

public interface ViewPagerIndicator extends OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     * @param initialPosition
     *            Set the initial position of index.
     */
    public void setViewPager(ViewPager view, int initialPosition);


    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     * <p>It must be set after the ViewPager is set. Otherwise an exception will be thrown.</p>
     *
     * @param item Index of page in adapter.
     */
    public void setCurrentItem(int item);

    /**
     * Update the currently active dots due to currentIndex.
     *
     */
    public void updateDots();

    public int getCurrentItem();
}
