/*
 * Shows a three-page comparison of plans in a ViewPager. The tab strip and the pager are kept in
 * step by listeners in both directions, and each tab selection swaps the header image for that
 * page's icon.
 */
package com.galsario.remote.iap.view;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.binding.MainTabsBinding;

import com.google.android.material.tabs.TabLayout;
import com.galsario.remote.AppResources;
import com.galsario.remote.BaseActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IAPProductCompareActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    private final Logger logger = LoggerFactory.getLogger("ST-IAP");

    /**
     * These are indexed by tab position in onTabSelected, so the array needs one entry per tab and
     * page (3).
     */
    private final int[] tabIcons = new int[]{
            AppResources.DrawableIds.i4,
            AppResources.DrawableIds.B,
            AppResources.DrawableIds.A
    };

    private MainTabsBinding binding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainTabsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // actionbar setting
        setSupportActionBar(binding.toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
        }

        binding.viewPager.setAdapter(new CompareFragmentAdapter(getSupportFragmentManager()));
        // Tab selection drives the pager here, and the page-change listener below drives the tabs
        // back, so swiping and tapping stay in step.
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(binding.viewPager));
        binding.tabLayout.addOnTabSelectedListener(this);
        binding.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // TabLayout.OnTabSelectedListener
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The position indexes tabIcons directly; for example, tab 1 shows the second drawable, B.
        binding.topImage.setImageResource(tabIcons[tab.getPosition()]);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private static class CompareFragmentAdapter extends FragmentPagerAdapter {

        public CompareFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // This defers to the superclass default, which gives no title.
            return super.getPageTitle(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages 0 to 2 map to the three plan fragments. Any other position throws, and
            // getCount returning 3 keeps the pager from asking for one.
            switch (position) {
                case 0:
                    return new PersonalFragment();
                case 1:
                    return new BusinessSoloFragment();
                case 2:
                    return new BusinessProFragment();
            }

            throw new AssertionError();
        }
    }
}
