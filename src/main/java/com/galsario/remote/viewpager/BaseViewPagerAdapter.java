/*
 * Fixed-count ViewPager adapter that hands page creation and teardown to one registered listener:
 * instantiateItem asks it for a view and adds that view to the pager, and destroyItem tells it
 * first, then removes the view.
 */
package com.galsario.remote.viewpager;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class BaseViewPagerAdapter extends PagerAdapter {
    /**
     * Set only by the constructor; no method here changes it.
     */
    private int count = 0;

    private OnInstantiateItemListener listener;

    public BaseViewPagerAdapter(int count) {
        this.count = count;
    }

    /** Supplies the page views and is told when a page is removed. */
    public interface OnInstantiateItemListener {
        View onInstantiateItem(int position);

        void onDestroyItem(View view, int position);
    }

    public void setListener(OnInstantiateItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, so an identity check matches them.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The listener gets the view while it is still attached to the pager.
        if (listener != null)
            listener.onDestroyItem((View) object, position);

        try {
            ((ViewPager) container).removeView((View) object);
        } catch (Exception ex) {
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        Object obj = null;
        // With no listener, or a null view from it, nothing is added and null becomes the page
        // key.
        if (listener != null) {
            obj = listener.onInstantiateItem(position);

            if (obj != null)
                ((ViewPager) container).addView((View) obj, 0);
        }

        return obj;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is saved, and restoreState ignores what it is given.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void finishUpdate(View container) {
    }
}
