package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.work.WorkManager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonParser;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.UserDao;
import com.galsario.remote.lookup.LookupRepository;
import com.galsario.braravik.security.TrustStore;
import com.galsario.remote.pad.v2.R;

import standin.web.ProxyStandIn;
import standin.web.WebServicesStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.FutureTask;

/**
 * The portal's sign-in screen against the web stand-in: e-mail and password lead to the main
 * screen with the account's computers; a wrong password shows the service's message; a second
 * step asks for the code; the password is reset and a new account signed up from the portal; an
 * account whose team has business-app time left is offered the business app on the way; signed
 * out, its menu's Settings reach Help's Send log, which uploads the logs and shows their ID.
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
    public void remembersTheSignedInAccountForTheNextSignIn() {
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        ann.service = StartRunner.clientService();
        WebScreens.signIn(portal, "ann@example.org", "secret");
        StartRunner.launch(WebScreens.mainScreen(portal));
        assertEquals("ann@example.org", ((RemoteApp) portal.getApplication()).getLoginCallback().getCurrentSession().accountId);
    }

    @Test
    public void aWrongPasswordShowsTheServicesMessageAndTheRightOneThenSignsIn() {
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        ann.service = StartRunner.clientService();
        WebScreens.signIn(portal, "ann@example.org", "wrong");
        WebScreens.awaitShown(portal, "incorrect email or password");
        assertFalse(portal.isFinishing());
        // the user closes the message, then types the right password into the same form
        assertTrue(StartRunner.click(portal, "OK"));
        WebScreens.signIn(portal, "ann@example.org", "secret");
        Activity main = StartRunner.launch(WebScreens.mainScreen(portal));
        WebScreens.awaitShown(main, "Office PC");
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
        StartRunner.tap(portal.findViewById(R.id.login_btn));
        Activity main = StartRunner.launch(WebScreens.mainScreen(portal));
        WebScreens.awaitShown(main, "Office PC");
    }

    @Test
    public void anAccountWhoseTeamHasBusinessTimeLeftIsOfferedTheBusinessAppAndContinuesToTheMainScreen() {
        Activity portal = offerTheBusinessApp();
        assertTrue(StartRunner.click(portal, portal.getString(R.string.business_notice_continue)));
        Activity main = StartRunner.launch(WebScreens.mainScreen(portal));
        WebScreens.awaitShown(main, "Office PC");
    }

    @Test
    public void theOffersBusinessAppIsDownloadedInTheAppWithoutAStoreOrALinkViewer() throws Exception {
        Activity portal = offerTheBusinessApp();
        // the work manager is one process-wide instance: other tests' downloads stay listed
        int before = WorkManager.getInstance(portal).getWorkInfosByTag("download_stb_file").get().size();
        // nothing on this device opens the link
        shadowOf(portal.getApplication()).checkActivities(true);
        try {
            assertTrue(StartRunner.click(portal, portal.getString(R.string.get_business_app)));
        } finally {
            shadowOf(portal.getApplication()).checkActivities(false);
        }
        StartRunner.idle();
        assertNotNull(((FragmentActivity) portal).getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment_STB_DOWNLOAD"));
        assertEquals(before + 1, WorkManager.getInstance(portal).getWorkInfosByTag("download_stb_file").get().size());
    }

    /** Ann's team list holds a team with business-app time left: signing in offers the business app. */
    private Activity offerTheBusinessApp() {
        ann.web.account("ann@example.org").teamOptions.add(JsonParser.parseString(
                "{\"name\":\"Ann's team\",\"stb_team_id\":7,\"stb_team_time_left\":86400}"));
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        ann.service = StartRunner.clientService();
        WebScreens.signIn(portal, "ann@example.org", "secret");
        WebScreens.awaitShown(portal, portal.getString(R.string.get_business_app));
        return portal;
    }

    @Test
    public void resetsThePassword() {
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        assertTrue(StartRunner.click(portal, portal.getString(R.string.login_more)));
        StartRunner.idle();
        assertTrue(StartRunner.click(portal, portal.getString(R.string.login_more_forgot)));
        StartRunner.idle();
        ((EditText) portal.findViewById(R.id.email)).setText("ann@example.org");
        StartRunner.idle();
        StartRunner.tap(portal.findViewById(R.id.forgot_btn));
        WebScreens.awaitShown(portal, "We sent you an email with a link to reset your password.");
        assertTrue(WebScreens.shows(portal, "Check your email"));
        assertEquals(1, ann.web.account("ann@example.org").resetMails);
    }

    @Test
    public void enterSendsNoResetForAnAddressEditedToAnInvalidOne() throws Exception {
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        assertTrue(StartRunner.click(portal, portal.getString(R.string.login_more)));
        StartRunner.idle();
        assertTrue(StartRunner.click(portal, portal.getString(R.string.login_more_forgot)));
        StartRunner.idle();
        EditText email = portal.findViewById(R.id.email);
        email.setText("ann@example.org");
        email.setText("ann@example");
        StartRunner.idle();
        email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StartRunner.settle();
        assertFalse(ann.web.requests().stream().anyMatch(r -> r.contains("resetpw")));
    }

    @Test
    public void signedOutTheMenusSettingsHelpSendLogUploadsTheLogsAndShowsTheirId() {
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        PortalSettingsTest.menu(portal, R.string.settings);
        Activity settings = StartRunner.launch(shadowOf(portal).getNextStartedActivity());
        // Help, then Send log, then its Send button
        StartRunner.tap((PreferenceFragmentCompat) PortalSettingsTest.shown(settings), settings.getString(R.string.key_navigate_primary));
        StartRunner.tap((PreferenceFragmentCompat) PortalSettingsTest.shown(settings), settings.getString(R.string.pref_key_upload_log));
        StartRunner.idle();
        View sendLog = PortalSettingsTest.shown(settings).getView();
        StartRunner.tap(sendLog.findViewById(R.id.sendDebugLog));

        WebScreens.await(() -> !ann.web.signedOut.logUploadResults.isEmpty());
        String logId = ann.web.signedOut.logUploadResults.keySet().iterator().next();
        WebScreens.await(() -> logId.equals(((TextView) sendLog.findViewById(R.id.successId)).getText().toString()));
    }

    @Test
    public void signsUpANewAccount() {
        Activity portal = WebScreens.portal(ann.web, "bob@example.org");
        assertTrue(StartRunner.click(portal, portal.getString(R.string.login_more_signup)));
        StartRunner.idle();
        // the password's rules show their words, and light up once the typed password meets them
        for (int rule : new int[]{R.string.signup_rule_title, R.string.signup_rule_length, R.string.signup_rule_pattern}) {
            WebScreens.awaitShown(portal, portal.getString(rule));
        }
        ((EditText) portal.findViewById(R.id.email_edit)).setText("bob@example.org");
        ((EditText) portal.findViewById(R.id.pwd_edit)).setText("Secret-123");
        assertTrue(portal.findViewById(R.id.sign_rule1).isActivated() && portal.findViewById(R.id.sign_rule2).isActivated());
        ((EditText) portal.findViewById(R.id.pwd_confirm_edit)).setText("Secret-123");
        StartRunner.tap(portal.findViewById(R.id.signup_terms_cb));
        StartRunner.idle();
        StartRunner.tap(portal.findViewById(R.id.signup_btn));
        WebScreens.await(() -> portal.getString(R.string.signup_succeeded_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Secret-123", ann.web.account("bob@example.org").password);
        NavController nav = ((NavHostFragment) ((FragmentActivity) portal).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getNavController();
        WebScreens.await(() -> nav.getCurrentDestination().getId() == R.id.portal_fragment_login);
    }

    @Test
    public void theSignUpTermsLinksOpenThePrivacyPolicyAndTheTermsAtTheirAddresses() {
        Activity portal = WebScreens.portal(ann.web, "bob@example.org");
        assertTrue(StartRunner.click(portal, portal.getString(R.string.login_more_signup)));
        StartRunner.idle();
        for (String[] link : new String[][]{{"Privacy policy", "https://www.vendor.example/privacy"}, {"Terms", "https://www.vendor.example/terms"}}) {
            TextView terms = portal.findViewById(R.id.signup_terms_cb);
            Spanned text = (Spanned) terms.getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (link[0].contentEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) span.onClick(terms);
            }
            StartRunner.idle();
            assertEquals(link[1], shadowOf((WebView) portal.findViewById(R.id.webview)).getLastLoadedUrl());
            // the toolbar's Up arrow returns to the sign-up page
            Toolbar toolbar = portal.findViewById(R.id.toolbar);
            ArrayList<View> up = new ArrayList<>();
            toolbar.findViewsWithText(up, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            StartRunner.tap(up.get(0));
        }
    }

    @Test
    public void theSignUpPagesSignInLinkReturnsToTheSignInForm() {
        Activity portal = WebScreens.portal(ann.web, "bob@example.org");
        NavController nav = ((NavHostFragment) ((FragmentActivity) portal).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getNavController();
        assertTrue(StartRunner.click(portal, portal.getString(R.string.login_more_signup)));
        StartRunner.idle();
        assertTrue(nav.getCurrentDestination().getId() != R.id.portal_fragment_login);

        assertTrue(StartRunner.click(portal, portal.getString(R.string.signup_sign_in_link)));
        StartRunner.idle();
        assertEquals(R.id.portal_fragment_login, nav.getCurrentDestination().getId());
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

    @Test
    public void asksForTheProxysCredentialsThenSignsInThroughIt() throws Exception {
        // the device's network goes through a proxy that asks for a user and password (the app
        // uses the device's proxy unless its settings say otherwise)
        try (ProxyStandIn proxy = new ProxyStandIn("carol", "proxy-pass").start()) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(proxy.port()));
            Activity portal = WebScreens.portal(ann.web, "ann@example.org");
            ann.service = StartRunner.clientService();
            WebScreens.signIn(portal, "ann@example.org", "secret");
            WebScreens.awaitShown(portal, portal.getString(R.string.proxy_auth_title));
            Dialog prompt = ShadowDialog.getLatestDialog();
            ((TextInputLayout) prompt.findViewById(R.id.user_input)).getEditText().setText("carol");
            ((TextInputLayout) prompt.findViewById(R.id.password_input)).getEditText().setText("proxy-pass");
            StartRunner.tap(((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE));

            Activity main = StartRunner.launch(WebScreens.mainScreen(portal));
            WebScreens.awaitShown(main, "Office PC");
            // the first request went without the proxy's credentials, the retried one with them
            assertEquals("", proxy.authorizations().get(0));
            assertTrue(proxy.authorizations().contains("Basic " + Base64.getEncoder()
                    .encodeToString("carol:proxy-pass".getBytes(StandardCharsets.UTF_8))));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            // the credentials typed in stay with the process's web clients
            StartRunner.forgetWebClientsContext();
        }
    }

    @Test
    public void signsInThroughTheIdentityProvidersPage() throws Exception {
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        // the sign-in mode of an account that signs in at its company's identity provider
        ((RemoteApp) portal.getApplication()).getAppPrefs().setLoginMode(1);
        ann.service = StartRunner.clientService();
        WebScreens.signIn(portal, "ann@example.org", "");

        // the portal shows the identity provider's page that the service named for the sign-in
        WebScreens.await(() -> portal.findViewById(R.id.sso_web_view) != null);
        WebView page = portal.findViewById(R.id.sso_web_view);
        String session = ann.web.xauthSessions().get(0);
        assertEquals(ann.web.url() + "/sso?session=" + session, shadowOf(page).getLastLoadedUrl());
        // the user signs in there: the provider approves the session and the page tells the app
        ann.web.approveXAuth(session);
        Object page2app = shadowOf(page).getJavascriptInterface("local_obj");
        Method showResult = page2app.getClass().getMethod("showResult", String.class, String.class);
        showResult.setAccessible(true);
        // the WebView calls its bridge on a thread of its own, not the main one
        FutureTask<Object> bridge = new FutureTask<>(() -> showResult.invoke(page2app, "ann@example.org", "1"));
        new Thread(bridge).start();
        bridge.get();

        try {
            Activity main = StartRunner.launch(WebScreens.mainScreen(portal));
            WebScreens.awaitShown(main, "Office PC");
        } finally {
            // the saved SSO account outlives the test in the app's database (a static in this JVM)
            UserDao users = ServerRoomDatabase.getInstance(portal).getUserDao();
            Thread forget = new Thread(() -> users.findBySso(true).forEach(users::insertUser));
            forget.start();
            forget.join();
        }
    }
}
