package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.service.ClientService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.web.WebServicesStandIn;

/**
 * Sign out: drawer -> account page -> sign-out button -> confirmation; the app forgets the
 * signed-in account and the portal shows the sign-in form again.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = RemoteApp.class)
public class SignOutTest {
    private WebServicesStandIn web;
    private ServiceController<ClientService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        if (web != null) web.close();
    }

    @Test
    public void signingOutReturnsToTheSignInScreen() throws Exception {
        web = new WebServicesStandIn().start();
        web.addAccount("ann@example.org", "secret");
        StartRunner.signedIn(web, "ann@example.org", "secret");
        service = StartRunner.clientService();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        Activity portal = StartRunner.launch(StartRunner.launcherIntent());
        Activity main = StartRunner.launch(shadowOf(portal).getNextStartedActivity());
        assertNotNull(app.getAccount());

        main.findViewById(R.id.iconLayout).performClick();
        Activity account = StartRunner.launch(shadowOf(main).getNextStartedActivity());
        account.findViewById(R.id.sign_out_btn).performClick();
        StartRunner.idle();
        // the account page shows its dialogs in its own (the navigation host's) fragment manager
        NavHostFragment host = (NavHostFragment) ((FragmentActivity) account).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        DialogFragment confirm = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("LogoutDialogFragment");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartRunner.idle();

        assertNull(app.getAccount());
        Activity signIn = StartRunner.launch(shadowOf(app).getNextStartedActivity());
        WebScreens.await(() -> signIn.findViewById(R.id.pwd_edit) != null);
        // the form asks for the password again and nothing signs in on its own
        assertEquals("", ((EditText) signIn.findViewById(R.id.pwd_edit)).getText().toString());
        for (Intent next; (next = shadowOf(signIn).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
    }
}
