package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.textfield.TextInputLayout;

import com.galsario.remote.lookup.LookupRepository;
import com.galsario.braravik.security.TrustStore;
import com.galsario.remote.pad.v2.R;

import standin.web.WebServicesStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The portal's sign-in screen against the web stand-in: e-mail and password lead to the main
 * screen with the account's computers; a wrong password shows the service's message; a second
 * step asks for the code; the password is reset and a new account signed up from the portal.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = RemoteApp.class)
public class SignInScreenTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    @Before
    public void setUp() throws Exception {
        ann.web.addComputer("ann@example.org", "Office PC");
        ann.web.addComputer("ann@example.org", "Home laptop");
    }

    @After
    public void tearDown() {
        LookupRepository.getInstance().cachedResult = null;
    }

    @Test
    public void signsInAndShowsTheComputers() {
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        ann.service = StartRunner.clientService();
        WebScreens.signIn(portal, "ann@example.org", "secret");
        Activity main = StartRunner.launch(WebScreens.mainScreen(portal));
        assertTrue(main instanceof MainActivity);
        WebScreens.awaitShown(main, "Office PC");
        assertTrue(WebScreens.shows(main, "Home laptop"));
    }

    @Test
    public void aWrongPasswordShowsTheServicesMessage() {
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        WebScreens.signIn(portal, "ann@example.org", "wrong");
        WebScreens.awaitShown(portal, "incorrect email or password");
        assertFalse(portal.isFinishing());
    }

    @Test
    public void asksForTheSecondStepCodeThenSignsIn() {
        ann.web.account("ann@example.org").twoStepCode = "246810";
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        ann.service = StartRunner.clientService();
        WebScreens.signIn(portal, "ann@example.org", "secret");
        WebScreens.await(() -> portal.findViewById(R.id.code_layout) != null);
        WebScreens.awaitShown(portal, "enter the verification code");
        ((TextInputLayout) portal.findViewById(R.id.code_layout)).getEditText().setText("246810");
        StartRunner.idle();
        portal.findViewById(R.id.login_btn).performClick();
        Activity main = StartRunner.launch(WebScreens.mainScreen(portal));
        WebScreens.awaitShown(main, "Office PC");
    }

    @Test
    public void resetsThePassword() {
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        portal.findViewById(R.id.more).performClick();
        StartRunner.idle();
        assertTrue(StartRunner.click(portal, portal.getString(R.string.login_more_forgot)));
        StartRunner.idle();
        ((EditText) portal.findViewById(R.id.email)).setText("ann@example.org");
        StartRunner.idle();
        portal.findViewById(R.id.forgot_btn).performClick();
        WebScreens.awaitShown(portal, portal.getString(R.string.I6));
        assertEquals(1, ann.web.account("ann@example.org").resetMails);
    }

    @Test
    public void signsUpANewAccount() {
        Activity portal = WebScreens.portal(ann.web, "bob@example.org");
        portal.findViewById(R.id.signup).performClick();
        StartRunner.idle();
        ((EditText) portal.findViewById(R.id.email_edit)).setText("bob@example.org");
        ((EditText) portal.findViewById(R.id.pwd_edit)).setText("Secret-123");
        ((EditText) portal.findViewById(R.id.pwd_confirm_edit)).setText("Secret-123");
        ((CheckBox) portal.findViewById(R.id.signup_terms_cb)).setChecked(true);
        StartRunner.idle();
        portal.findViewById(R.id.signup_btn).performClick();
        WebScreens.await(() -> portal.getString(R.string.signup_succeeded_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Secret-123", ann.web.account("bob@example.org").password);
        NavController nav = ((NavHostFragment) ((FragmentActivity) portal).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getNavController();
        WebScreens.await(() -> nav.getCurrentDestination().getId() == R.id.portal_fragment_login);
    }

    @Test
    public void trustsTheUnknownCertificateOfTheServerThenSignsIn() throws Exception {
        // an on-premise server with its own certificate, which no authority signed
        try (WebServicesStandIn tls = new WebServicesStandIn().startTls()) {
            tls.addAccount("ann@example.org", "secret");
            tls.addComputer("ann@example.org", "Office PC");
            Activity portal = WebScreens.portal(tls, "ann@example.org");
            RemoteApp app = (RemoteApp) portal.getApplication();
            LookupRepository.getInstance().cachedResult = null;
            app.getLoginView().setLookupListener(WebScreens.lookupAt(tls));
            // the setting that lets the user go on past a certificate the device does not trust
            app.getAppPrefs().getPrefs().edit().putBoolean(portal.getString(R.string.saved_flag), true).commit();
            ann.service = StartRunner.clientService();
            WebScreens.signIn(portal, "ann@example.org", "secret");
            WebScreens.awaitShown(portal, portal.getString(R.string.ssl_continue));
            StartRunner.click(portal, portal.getString(R.string.ssl_continue));

            Activity main = StartRunner.launch(WebScreens.mainScreen(portal));
            WebScreens.awaitShown(main, "Office PC");
            // the app keeps the certificate the user trusted
            assertNotNull(app.getServerRoom().getKeyStore().getCertificateAlias(tls.certificate()));
        } finally {
            TrustStore.getInstance().removeAllCertificates();
        }
    }
}
