package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.os.Looper;
import android.view.WindowManagerGlobal;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.galsario.remote.iap.view.BusinessProFragment;
import com.galsario.remote.iap.view.IAPPlanFragment;
import com.galsario.remote.iap.viewmodel.IapManager;
import com.galsario.remote.iap.viewmodel.IapViewModel;
import com.galsario.remote.pad.v2.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import app.businfo.SkuMode;

/**
 * The plans screen as the main screen's Upgrade opens it: with no store to bill through, nothing is subscribed and a
 * subscription fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlansTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    /** ann signed in (her account as the run set it up in the web stand-in): the plans screen's plan page, opened from the main screen's menu. */
    private IAPPlanFragment plans() throws Exception {
        return plans(ann);
    }

    /** The plans screen's plan page for this signed-in account, opened from the main screen's menu as a user opens it. */
    static IAPPlanFragment plans(StartRunner.SignedInApp ann) throws Exception {
        Activity main = ann.mainScreen();
        // the toolbar's overflow button, then the Upgrade row of the list it opens
        ArrayList<View> overflow = new ArrayList<>();
        main.findViewById(R.id.toolbar).findViewsWithText(overflow, main.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        StartRunner.tap(overflow.get(0));
        View upgrade = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (upgrade == null) upgrade = StartRunner.withText(root, "Upgrade");
        }
        SessionScreenCase.tap(upgrade);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity plans = StartRunner.launch(shadowOf(main).getNextStartedActivity());
        IAPPlanFragment planFragment = null;
        for (Fragment fragment : ((FragmentActivity) plans).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IAPPlanFragment) planFragment = (IAPPlanFragment) fragment;
        }
        return planFragment;
    }

    @Test
    public void aSubscriptionFailsAndNothingIsSubscribed() throws Exception {
        IAPPlanFragment planFragment = plans();
        View page = planFragment.requireView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.do_subscribe).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.subscribed_info_layout).getVisibility());

        StartRunner.tap(page.findViewById(R.id.do_subscribe));

        IapViewModel model = new ViewModelProvider(planFragment).get(IapViewModel.class);
        SkuMode reported = model.getSkuLiveData().getValue();
        assertEquals(IapManager.PurchaseListener.MODE_FAILED, reported.mode);
        assertEquals(model.getAapYearlyItem().productName, reported.sku);
        boolean shown = false;
        for (Fragment fragment : planFragment.getParentFragmentManager().getFragments()) {
            shown |= fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog().isShowing();
        }
        assertTrue("the failed purchase is reported", shown);
        assertTrue("it says the purchase did not complete", WebScreens.shows(planFragment.requireActivity(), "The purchase did not complete."));
        assertEquals(View.GONE, page.findViewById(R.id.subscribed_info_layout).getVisibility());
    }

    @Test
    public void aTeamMemberIsToldOfTheTeamPlanBeforeAPersonalSubscription() throws Exception {
        ann.web.account("ann@example.org").featureTeams.add("business_team", com.google.gson.JsonParser.parseString(
                "{\"team_id\":3,\"enabled_seat\":true,\"feature_set\":{}}"));
        try {
            IAPPlanFragment planFragment = plans();
            StartRunner.tap(planFragment.requireView().findViewById(R.id.do_subscribe));
            Activity plans = planFragment.requireActivity();
            assertTrue(WebScreens.shows(plans, "You already have a team plan"));
            assertTrue(WebScreens.shows(plans, "Subscribe to this personal plan as well?"));
            // OK: the purchase is tried, and the store (unpaid) refuses it
            assertTrue(StartRunner.click(plans, plans.getString(R.string.G1)));
            StartRunner.idle();
            assertEquals(IapManager.PurchaseListener.MODE_FAILED,
                    new ViewModelProvider(planFragment).get(IapViewModel.class).getSkuLiveData().getValue().mode);
        } finally {
            com.galsario.remote.feature.FeatureViewModel.getInstance().reset();
        }
    }

    @Test
    public void theComparisonShowsEachPlanOnItsTab() throws Exception {
        Activity plans = plans().requireActivity();
        // the second page's dot, below the pages, turns to it
        StartRunner.tap(((TabLayout) plans.findViewById(R.id.tab_dots_layout)).getTabAt(1).view);
        assertEquals(1, ((androidx.viewpager2.widget.ViewPager2) plans.findViewById(R.id.product_viewpager)).getCurrentItem());

        StartRunner.tap(plans.findViewById(R.id.go_prod_compare));
        Activity compare = StartRunner.launch(shadowOf(plans).getNextStartedActivity());
        ViewPager pager = compare.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());

        StartRunner.tap(((TabLayout) compare.findViewById(R.id.tab_layout)).getTabAt(2).view);
        assertEquals(2, pager.getCurrentItem());
        Fragment pro = null;
        for (Fragment fragment : ((FragmentActivity) compare).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BusinessProFragment) pro = fragment;
        }
        RecyclerView rows = pro.requireView().findViewById(R.id.recyclerView);
        assertTrue("the pro plan lists what it offers", rows.getAdapter().getItemCount() > 0);
        // a row reads, one under another, its icon, its title, its description, then the link
        View row = rows.getChildAt(0);
        int[] order = {R.id.icon, R.id.title, R.id.description, R.id.know_more_business_link};
        for (int i = 1; i < order.length; i++) {
            assertTrue(row.findViewById(order[i - 1]).getBottom() <= row.findViewById(order[i]).getTop());
        }
    }

    /** The device's store comes up: its billing service is there, and refuses to bind to the app (nothing can be bought). */
    private static void storeRefusingTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).declareComponentUnbindable(store);
    }

    /** How often the shop has asked the store's billing service for a connection. */
    private static long storeConnections() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getBoundServiceConnections().stream()
                .filter(connection -> connection.getClass().getName().startsWith("com.android.billingclient")).count();
    }

    @Test
    public void afterTheMainScreenStartsAPurchaseAndTheRestoreReachTheStore() throws Exception {
        IAPPlanFragment planFragment = plans();
        Activity plans = planFragment.requireActivity();
        storeRefusingTheApp();

        StartRunner.tap(planFragment.requireView().findViewById(R.id.do_subscribe));
        assertEquals("the purchase asks the store for a connection", 1, storeConnections());
        assertTrue(WebScreens.shows(plans, "The purchase did not complete."));
        // OK restores the purchases: the shop connects again to read them
        assertTrue(StartRunner.click(plans, plans.getString(R.string.G1)));
        StartRunner.idle();
        assertEquals("the restore asks the store again", 2, storeConnections());
    }

    /** A store error is reported only for a purchase the page launched. */
    @Test
    public void aStoreErrorShowsTheFailedDialog() throws Exception {
        IAPPlanFragment planFragment = plans();
        Activity plans = planFragment.requireActivity();
        // a store error while no purchase was launched: none failed
        plans.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED").putExtra("RESPONSE_CODE", 6));
        StartRunner.idle();
        assertFalse(WebScreens.shows(plans, "The purchase did not complete."));

        StartRunner.tap(planFragment.requireView().findViewById(R.id.do_subscribe));
        assertTrue(StartRunner.click(plans, plans.getString(R.string.I)));
        StartRunner.idle();
        assertFalse(WebScreens.shows(plans, "The purchase did not complete."));

        // the store answers the purchase with an error
        plans.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED").putExtra("RESPONSE_CODE", 6));
        StartRunner.idle();
        assertTrue(WebScreens.shows(plans, "The purchase did not complete."));
    }
}
