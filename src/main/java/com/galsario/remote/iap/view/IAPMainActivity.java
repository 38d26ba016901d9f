/*
 * Hosts the in-app purchase screen: a swipeable pager of two pages, the subscription plan page and
 * the purchase page, with a dot indicator and a button that opens the plan comparison screen. The
 * launching intent can choose the first page through the "Index" extra, and phones are locked to
 * portrait.
 */
package com.galsario.remote.iap.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.ui.binding.ProductPagerBinding;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.galsario.remote.AppResources;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.utils.ResourceUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IAPMainActivity extends BaseActivity {
    private final Logger logger = LoggerFactory.getLogger("ST-IAP");

    private static final String EXTRA_INDEX = "Index";

    /**
     * Inflated in onCreate; everything in onCreate that follows reads its views, so inflation and
     * setContentView must run first.
     */
    private ProductPagerBinding binding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ProductPagerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // actionbar setting
        setSupportActionBar(binding.toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            // The up arrow is handled in onOptionsItemSelected as a back press.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeAsUpIndicator(AppResources.DrawableIds.h0);
        }

        binding.productViewpager.setAdapter(new MainPagerAdapter(this));

        TabLayout.Tab newTab = binding.tabDotsLayout.newTab();
        TabLayout.Tab newTab1 = binding.tabDotsLayout.newTab();
        binding.tabDotsLayout.addTab(newTab);
        binding.tabDotsLayout.addTab(newTab1);
        // The mediator fills the TabLayout with one tab per adapter page, so the dots follow
        // getItemCount (2). The empty strategy leaves each tab without text or icon, so the tabs
        // act only as page dots.
        new TabLayoutMediator(binding.tabDotsLayout, binding.productViewpager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
            }
        }).attach();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // The index only takes effect when the extra is present. For example, Index 1 opens on
            // PurchaseFragment, and with no extra the pager stays on page 0.
            if (bundle != null && bundle.containsKey(EXTRA_INDEX)) {
                int index = bundle.getInt(EXTRA_INDEX);
                binding.productViewpager.setCurrentItem(index);
            }
        }

        binding.sbaIntro.compareButton.setOnClickListener(v -> startCompareActivity());

        // Tablets keep whatever orientation they are in. Other devices are forced to portrait, and
        // the request is skipped when portrait is already requested.
        if (!ResourceUtils.isTabletDevice(this)) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // adjust status bar icon color
        View decor = getWindow().getDecorView();
        // Light status bar appearance (dark icons) is used in day mode and switched off in night
        // mode, so the icons stay readable against the bar.
        WindowCompat.getInsetsController(getWindow(), decor).setAppearanceLightStatusBars(!ResourceUtils.isNightMode(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is consumed here; every other item falls through to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startCompareActivity() {
        // A failed launch is logged rather than allowed to crash the screen.
        try {
            Intent intent = new Intent(this, IAPProductCompareActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            logger.error("start IAPCompareActivity exception:\n", e);
        }
    }

    private static class MainPagerAdapter extends FragmentStateAdapter {
        @Retention(RetentionPolicy.SOURCE)
        @interface TabPosition {
        }

        private final static int POSITION_FIRST = 0;
        private final static int POSITION_SECOND = 1;
        private final static int POSITION_THIRD = 2;

        public MainPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position 0 is the plan page and position 1 is the purchase page. Any other position
            // throws, and getItemCount returning 2 keeps the pager from asking for one.
            switch (position) {
                case POSITION_FIRST:
                    return new IAPPlanFragment();
                case POSITION_SECOND:
                    return new PurchaseFragment();
            }
            throw new AssertionError();
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

}
