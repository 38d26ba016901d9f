package com.galsario.remote;

import static org.junit.Assert.assertEquals;

import android.view.View;


import com.google.gson.JsonObject;

import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.iap.view.IAPPlanFragment;
import com.galsario.remote.pad.v2.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The plans screen reads the account's anywhere-access licence from the web service: a running trial shows as the
 * account's plan, and once its time is up the plan is offered for sale again, with the expiry shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlanTrialTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    @After
    public void forgetTheLicences() {
        // the features are one process-wide view model
        FeatureViewModel.getInstance().reset();
    }

    /** The plans page, as the main screen opens it, for an account with an anywhere-access trial of this many seconds left. */
    private View plansWithTrial(long secondsLeft) throws Exception {
        JsonObject trial = new JsonObject();
        trial.addProperty("code", "anywhere_access");
        trial.addProperty("kind", "trial");
        trial.addProperty("time_left", secondsLeft);
        trial.addProperty("purchasable", true);
        ann.web.account("ann@example.org").features.add(trial);
        IAPPlanFragment plans = PlansTest.plans(ann);
        // the screen asks the web service for the account's licences
        WebScreens.await(() -> ann.web.requests().stream().anyMatch(r -> r.endsWith("/features")));
        StartRunner.settle();
        return plans.requireView();
    }

    @Test
    public void aRunningTrialIsTheAccountsPlan() throws Exception {
        View page = plansWithTrial(7 * 24 * 3600);
        assertEquals(View.VISIBLE, page.findViewById(R.id.subscribed_info_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.do_subscribe).getVisibility());
    }

    @Test
    public void anExpiredTrialIsOfferedForSaleAgain() throws Exception {
        View page = plansWithTrial(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.do_subscribe).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.expired_hint_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.subscribed_info_layout).getVisibility());
    }
}
