/*
 * Reports a page count fixed at construction to a ViewPager and hands the building and removal of
 * each page's view to an ItemProvider. The object for each page is the page's view itself, which
 * the identity test in isViewFromObject relies on.
 */
package com.galsario.remote.viewpager;

import android.os.Parcelable;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ItemPagerAdapter extends PagerAdapter {

    private ItemProvider provider;
    private int          count;

    public ItemPagerAdapter (int count) {
        this.count = count;
    }

    public void setProvider(ItemProvider provider) {
        this.provider = provider;
    }

    @Override
    public void destroyItem(View arg0, int position, Object arg2) {

        // The provider sees the view before it leaves the pager. Any exception from removeView is
        // swallowed.
        if (provider != null)   { provider.destroyView((View) arg2, position); }

        try {   ((ViewPager) arg0).removeView((View) arg2);
        } catch (Exception ex) {}

    }

    @Override
    public void finishUpdate(View arg0) {}

    @Override
    public int getCount() { return count; }

    @Override
    public Object instantiateItem(View arg0, int position) {

        if (provider != null) {

            View child = provider.createView(position);

            // A null child from the provider is returned as the page object without being added to
            // the pager.
            if (child != null) {    ((ViewPager) arg0).addView(child, 0); }

            return child;
        }

        return null;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) { return arg0 == arg1; }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {}

    @Override
    public Parcelable saveState() { return null; }

    @Override
    public void startUpdate(View arg0) {}

    public interface ItemProvider {

        View createView(int position);
        void destroyView(View view, int position);
    }
}
