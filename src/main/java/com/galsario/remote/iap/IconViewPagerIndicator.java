/*
 * Shows one dot per page of a bound ViewPager and enables only the dot for the current page.
 * setViewPager makes the indicator the pager's page-change listener and builds the dots from the
 * adapter count. Page changes then flow through onPageSelected into setCurrentItem and updateDots,
 * and every callback is also forwarded to an optional outside listener. A pager must be bound
 * before setCurrentItem is called, which throws otherwise.
 */
package com.galsario.remote.iap;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galsario.remote.pad.v2.R;

import java.util.ArrayList;
import java.util.List;

public class IconViewPagerIndicator extends LinearLayout implements ViewPagerIndicator {

	/**
	 * Index of the page whose dot is enabled; setCurrentItem keeps it in step with the pager.
	 */
	private int currentIndex = 0;

	private ViewPager viewPager;
	private List<View> dotViews = new ArrayList<View>();

	public IconViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IconViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconViewPagerIndicator(Context context) {
		super(context);
	}

    private OnPageChangeListener pageChangeListener;

	/**
	 * Drawable for every dot; the enabled state set in updateDots is what tells the current dot
	 * apart, and subclasses can override this to change the look.
	 */
	protected int getIndicatorDrawableRes() {
		return R.drawable.page_indicator_selector;
	}

	private void createDots() {
		if (viewPager != null) {
			dotViews.clear();

            // Needs a non-null adapter, which setViewPager checks before calling here.
            int counts =  viewPager.getAdapter().getCount();
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.leftMargin = 2;
            params.rightMargin = 2;
            params.gravity = Gravity.CENTER;

			for (int i = 0; i < counts; i++) {
				ImageView iamgeView = new ImageView(getContext());
                iamgeView.setImageResource(getIndicatorDrawableRes());
                // With a single page the lone dot is hidden, so no indicator shows.
                if (counts <= 1) {
                    iamgeView.setVisibility(View.GONE);
                }

				dotViews.add(iamgeView);
				addView(iamgeView, params);
			}
		}
	}

    @Override
    public void onPageScrollStateChanged(int i) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(i);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(i, v, i2);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Going through setCurrentItem keeps the dots in sync when the user swipes; it also sets
        // the pager to the position it already shows.
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager does nothing, so its dots are not built a second time.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			// The previous pager stops reporting page changes to this indicator.
			viewPager.setOnPageChangeListener(null);
		}

		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		viewPager = view;
		view.setOnPageChangeListener(this);
		createDots();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// Runs after binding, since setCurrentItem throws without a bound pager.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		currentIndex = item;
		viewPager.setCurrentItem(item);

		updateDots();
	}

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

	@Override
	public void updateDots() {
		if (currentIndex > dotViews.size())
			currentIndex = dotViews.size() - 1;

		for (View v : dotViews) {
			v.setEnabled(false);
		}

		// When currentIndex has no matching dot, such as with an empty adapter, the exception is
		// swallowed and every dot stays disabled.
		try {
			dotViews.get(currentIndex).setEnabled(true);
		} catch (IndexOutOfBoundsException e) {
		}
	}

	@Override
	public int getCurrentItem() {
		return currentIndex;
	}

}
