/*
 * Walk-through help shown as a dialog: a ViewPager of eight pages, each a HelpPageFragment that
 * inflates one help_page layout, with a row of dot indicators and previous, next and close
 * buttons. onCreateView inflates the frame, then onActivityCreated attaches the adapter, builds
 * one dot per page and sets up the buttons. From then on pageChangeListener keeps the buttons and
 * dots in step with the page, and clickListener moves the pager. Whether the close button shows
 * comes from setShowClose, which must be called before onActivityCreated, and the value is carried
 * across recreation in the saved state. Two static helpers keep a preference flag that says
 * whether the help pops up on its own.
 */
package com.galsario.remote.whiteboard.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galsario.remote.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import res.R;

public class WbHelpPagerDialog extends DialogFragment {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    /**
     * Preference key that isAutoPopupEnabled reads and disableAutoPopup writes.
     */
    private static final String AUTO_POPUP_HELP_KEY = "WB_AUTO_POPUP_HELP";

    private HelpPagerAdapter adapter;
    private LinearLayout indicatorLayout;
    private Button closeButton, prevButton, nextButton;
    private ViewPager viewPager;
    /**
     * One dot view per adapter page, in page order, so page n maps to mIndicators.get(n).
     */
    private List<View> mIndicators = new ArrayList<View>();

    private boolean showClose = false;
    /**
     * 0 is Configuration.ORIENTATION_UNDEFINED, so the first change that reports portrait or
     * landscape refreshes the pages.
     */
    private int lastOrientation = 0;

    public final static String TAG = "WBHelpPagerDialog";

    public static void disableAutoPopup(Context context) {
        SharedPreferences pref = PreferenceUtils.getPreferences(context);
        // apply writes asynchronously, but the in-memory preferences already hold false, so
        // isAutoPopupEnabled sees it at once.
        pref.edit().putBoolean(AUTO_POPUP_HELP_KEY, false).apply();
    }

    public static boolean isAutoPopupEnabled(Context context) {
        SharedPreferences pref = PreferenceUtils.getPreferences(context);
        // Defaults to true, so the help pops up on its own until disableAutoPopup has run.
        return pref.getBoolean(AUTO_POPUP_HELP_KEY, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The value saved by onSaveInstanceState under the same key replaces anything set through setShowClose.
        if (savedInstanceState != null) {
            showClose = savedInstanceState.getBoolean("mIsShowClose");
        }

        adapter = new HelpPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) getView().findViewById(R.id.help_pager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        // Both are emptied first so that the dots built below are the only ones, keeping
        // mIndicators and the layout the same length as the adapter.
        mIndicators.clear();
        indicatorLayout = (LinearLayout) getView().findViewById(R.id.help_indicator_layout);
        indicatorLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels, giving a 4 px gap between neighbouring dots.
        params.leftMargin = 2;
        params.rightMargin = 2;
        params.gravity = Gravity.CENTER;
        // With getCount at 8 this adds eight disabled dots; only the current page's dot is
        // enabled.
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView img = new ImageView(getActivity());
            img.setImageResource(R.drawable.arrows_point);
            img.setEnabled(false);
            mIndicators.add(img);
            indicatorLayout.addView(img, params);
        }
        // Page 0 is current at start; the catch covers an adapter with no pages, where there is no
        // dot to enable.
        try {
            mIndicators.get(0).setEnabled(true);
        } catch (IndexOutOfBoundsException err) {
        }

        closeButton = (Button) getView().findViewById(R.id.help_close_button);
        prevButton = (Button) getView().findViewById(R.id.help_prev_button);
        nextButton = (Button) getView().findViewById(R.id.help_next_button);

        closeButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        // The pager opens on page 0, where there is nothing to go back to; later pages set this in
        // onPageSelected.
        prevButton.setVisibility(View.INVISIBLE);

        // GONE rather than INVISIBLE, so a hidden close button takes no room in the layout.
        closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Size and page are read from the pager at click time, so they match whatever page is
            // showing.
            int size = viewPager.getAdapter().getCount();
            int currentPage = viewPager.getCurrentItem();

            if (id == R.id.help_close_button) {
                dismiss();
            } else if (id == R.id.help_next_button) {
                // Example: with 8 pages, next on page 6 moves to page 7, while next on page 7 (the
                // last, labelled done) closes the dialog.
                if (currentPage < size - 1) {
                    viewPager.setCurrentItem(currentPage + 1);
                } else {
                    dismiss();
                }
            } else if (id == R.id.help_prev_button) {
                // The previous button is invisible on page 0, so a tap here normally comes with
                // currentPage at least 1.
                viewPager.setCurrentItem(currentPage - 1);
            }

        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int pos) {
            int size = viewPager.getAdapter().getCount();

            // Button state is chosen by position: page 0 hides previous, the last page (7 of 0..7)
            // shows previous and labels next as done, and any page between shows previous with the
            // next label. A single-page adapter would take the first branch, so its button would
            // read next.
            if (pos == 0) {
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setText(R.string.next);
            } else if (pos == size - 1) {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.done);
            } else {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.next);
            }

            // Every dot is cleared, then the selected page's dot is enabled; the catch skips a
            // position that has no matching dot.
            for (View view : mIndicators) {
                view.setEnabled(false);
            }
            try {
                mIndicators.get(pos).setEnabled(true);
            } catch (IndexOutOfBoundsException err) {
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.whiteboard_help_pager_dialog, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onActivityCreated reads back, so the close button's visibility
        // survives recreation.
        outState.putBoolean("mIsShowClose", showClose);
    }

    /**
     * Read only in onActivityCreated, so a call after that does not change a button already set up.
     */
    public void setShowClose(boolean isShow) {
        showClose = isShow;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        // Refreshes only when the orientation really changes, not on other configuration changes
        // such as keyboard or locale.
        if (lastOrientation != orientation) {
            lastOrientation = orientation;
            // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
            // its pages, so each page inflates its layout again for the new orientation.
            adapter.refresh();
        }
    }

    /**
     * Fixed set of eight help pages, each built on demand as a HelpPageFragment that holds one
     * layout id.
     */
    private class HelpPagerAdapter extends FragmentPagerAdapter {

        public HelpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 8;
        }

        @Override
        public Fragment getItem(int position) {
            // Position n maps to help_page_(n+1); positions outside 0..7 return null, but getCount
            // keeps the pager from asking for them.
            switch (position) {
                case 0:
                    return HelpPageFragment.newInstance(R.layout.help_page_1);
                case 1:
                    return HelpPageFragment.newInstance(R.layout.help_page_2);
                case 2:
                    return HelpPageFragment.newInstance(R.layout.help_page_3);
                case 3:
                    return HelpPageFragment.newInstance(R.layout.help_page_4);
                case 4:
                    return HelpPageFragment.newInstance(R.layout.help_page_5);
                case 5:
                    return HelpPageFragment.newInstance(R.layout.help_page_6);
                case 6:
                    return HelpPageFragment.newInstance(R.layout.help_page_7);
                case 7:
                    return HelpPageFragment.newInstance(R.layout.help_page_8);
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are recreated on every refresh
            return -2;
        }

        public void refresh() {
            notifyDataSetChanged();
        }
    }

    /**
     * Single help page whose only job is to inflate the layout resource id handed to newInstance.
     */
    public static class HelpPageFragment extends Fragment {
        private int layoutId;


        private static final String EXTRA_INDEX_KEY = "EXTRA_INDEX";

        /**
         * The value is a layout resource id kept in the fragment arguments, which the framework
         * retains across recreation, so a restored page inflates the same layout.
         */
        public static final HelpPageFragment newInstance(int value) {
            HelpPageFragment frag = new HelpPageFragment();
            Bundle args = new Bundle();
            args.putInt(EXTRA_INDEX_KEY, value);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read in onCreate, which runs before onCreateView, so layoutId is set before
            // inflation.
            layoutId = getArguments().getInt(EXTRA_INDEX_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(layoutId, container, false);
        }
    }

}
