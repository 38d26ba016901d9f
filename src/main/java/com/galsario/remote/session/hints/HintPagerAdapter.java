/*
 * Supplies ViewPager pages from a list of HintPage entries, each inflated into a titled container
 * when the pager asks for that position. The View returned from instantiateItem is also the page
 * key, which is why isViewFromObject compares by identity and destroyItem removes that same View.
 */
package com.galsario.remote.session.hints;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import app.ui.binding2.HintItemBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HintPagerAdapter extends PagerAdapter {
    private Logger logger = LoggerFactory.getLogger("ST-Hint");

    private LayoutInflater inflater;
    /**
     * Kept by reference; SessionHintsDialog clears and refills its list before building a new
     * adapter.
     */
    private final List<HintPage> hintPages;

    public HintPagerAdapter(LayoutInflater inflater, List<HintPage> hintPages) {
        this.hintPages = hintPages;
        this.inflater = inflater;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object any) {
        // Keys that are not Views are ignored.
        if (any instanceof View) {
            logger.trace("");
            container.removeView((View) any);
        }
    }

    @Override
    public int getCount() {

        return hintPages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        logger.trace("");
        final HintPage page = hintPages.get(position);
        View view = page.inflateView(inflater);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        return (view == obj);
    }

    public static class HintPage {
        private int titleRes;
        private int layoutRes;

        public HintPage(int titleRes, int layoutRes) {
            this.titleRes = titleRes;
            this.layoutRes = layoutRes;
        }

        public View inflateView(@NonNull LayoutInflater inflater) {
            final HintItemBinding hint = HintItemBinding.inflate(inflater);
            hint.title.setText(titleRes);
            // The page layout is inflated with no parent and then added to the binding's
            // container.
            final View view = inflater.inflate(layoutRes, null);

            hint.container.addView(view);

            return hint.getRoot();
        }
    }
}
