package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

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
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.StbFlavorPolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import app.businfo.SkuMode;
import standin.web.WebServicesStandIn;

/**
 * The plans screen as the main screen opens it (its flavor policy's IAP intent): with no store to
 * bill through, nothing is subscribed and a subscription fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlansTest {
    private WebServicesStandIn web;

    @After
    public void tearDown() {
        web.close();
    }

    /** ann signed in (her account as the run set it up in the web stand-in): the plans screen's plan page. */
    private IAPPlanFragment plans() throws Exception {
        StartRunner.signedIn(web, "ann@example.org", "secret");
        Activity main = Robolectric.buildActivity(Activity.class).create().get();
        Activity plans = StartRunner.launch(FlavorPolicyBuilder.createPolicy(StbFlavorPolicy.class).getIapIntent(main));
        IAPPlanFragment planFragment = null;
        for (Fragment fragment : ((FragmentActivity) plans).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IAPPlanFragment) planFragment = (IAPPlanFragment) fragment;
        }
        return planFragment;
    }

    @Test
    public void aSubscriptionFailsAndNothingIsSubscribed() throws Exception {
        web = new WebServicesStandIn().start();
        web.addAccount("ann@example.org", "secret");
        IAPPlanFragment planFragment = plans();
        View page = planFragment.requireView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.do_subscribe).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.subscribed_info_layout).getVisibility());

        page.findViewById(R.id.do_subscribe).performClick();
        StartRunner.idle();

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
        web = new WebServicesStandIn().start();
        web.addAccount("ann@example.org", "secret");
        web.account("ann@example.org").featureTeams.add("business_team", com.google.gson.JsonParser.parseString(
                "{\"team_id\":3,\"enabled_seat\":true,\"feature_set\":{}}"));
        try {
            IAPPlanFragment planFragment = plans();
            planFragment.requireView().findViewById(R.id.do_subscribe).performClick();
            StartRunner.idle();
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
        web = new WebServicesStandIn().start();
        web.addAccount("ann@example.org", "secret");
        Activity plans = plans().requireActivity();

        plans.findViewById(R.id.go_prod_compare).performClick();
        Activity compare = StartRunner.launch(shadowOf(plans).getNextStartedActivity());
        ViewPager pager = compare.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());

        ((TabLayout) compare.findViewById(R.id.tab_layout)).getTabAt(2).select();
        StartRunner.idle();
        assertEquals(2, pager.getCurrentItem());
        Fragment pro = null;
        for (Fragment fragment : ((FragmentActivity) compare).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BusinessProFragment) pro = fragment;
        }
        RecyclerView rows = pro.requireView().findViewById(R.id.recyclerView);
        assertTrue("the pro plan lists what it offers", rows.getAdapter().getItemCount() > 0);
    }
}
