package com.galsario.remote.resetpw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.SignedIn;
import com.galsario.remote.AccountItem;
import com.galsario.remote.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.web.WebServicesStandIn;
import viewmodel.ResetPwViewModel;

// Forgotten password: the reset mail is asked for through the screen's view model.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResetPasswordTest {
    private WebServicesStandIn web;
    private ResetPwViewModel model;

    @Before
    public void setUp() throws Exception {
        web = new WebServicesStandIn().start();
        web.addAccount("ann@example.org", "secret");
        BraravikClient client = SignedIn.client(web, null, null);
        model = new ResetPwViewModelFactory(() -> client, null).create(ResetPwViewModel.class);
    }

    @After
    public void tearDown() {
        web.close();
    }

    private Resource<ResetPwResult> reset(String email) throws Exception {
        model.submitResetPw(new ResetPwArgument.ResetPwArgumentBuilder()
                .setAccount(new AccountItem.Builder().withAccountId(email).build())
                .setOption(new LoginOption.LoginOptionBuilder().setGlobalLookUp(false).build())
                .build());
        return SignedIn.settle(model.resultLiveData);
    }

    @Test
    public void sendsTheResetMail() throws Exception {
        assertEquals(Resource.Status.SUCCESS, reset("ann@example.org").status);
        assertEquals(1, web.account("ann@example.org").resetMails);
    }

    @Test
    public void anUnknownEmailIsAnErrorWithTheServerMessage() throws Exception {
        Resource<ResetPwResult> result = reset("nobody@example.org");

        assertEquals(Resource.Status.ERROR, result.status);
        assertTrue(result.data.getMessage(), result.data.getMessage().contains("email is not registered"));
    }
}
