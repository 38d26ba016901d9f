package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galsario.remote.fragment.LoginFragment;
import com.galsario.remote.lookup.LookupRepository;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.progress.STLoginAgent;
import com.galsario.remote.utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import standin.web.ProxyStandIn;

/**
 * The older sign-in screens (LoginFragment, Login2SVFragment, CreateFragment) against the web
 * stand-in, through their sign-in agent (STLoginAgent) and the app's sign-in: e-mail and password
 * lead to the main screen, a wrong password shows the service's message, a second step asks for
 * the code, a proxy asks for its credentials, and the first visit offers a new account.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = RemoteApp.class)
public class OlderSignInScreensTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    @Before
    public void setUp() {
        ann.web.addComputer("ann@example.org", "Office PC");
        StartRunner.launcherIntent();
        // the agent is one for the process: an earlier test's (with its application) goes first
        STLoginAgent.getInstance(RuntimeEnvironment.getApplication()).clearInstance();
        WebScreens.lookUp(ann.web, "ann@example.org");
    }

    @After
    public void tearDown() {
        STLoginAgent.getInstance(RuntimeEnvironment.getApplication()).clearInstance();
        LookupRepository.getInstance().cachedResult = null;
    }

    /** The sign-in form in its activity; a first visit opens the account creation at once. */
    private Activity loginScreen(boolean firstVisit) {
        Common.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("SP_KEY_LOGIN_FIRST", firstVisit).commit();
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent()).setup().get();
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content, new LoginFragment()).commit();
        StartRunner.idle();
        return activity;
    }

    private static void signIn(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email_text)).setText(email);
        ((EditText) activity.findViewById(R.id.password_text)).setText(password);
        StartRunner.idle();
        activity.findViewById(R.id.sign_in_btn).performClick();
    }

    @Test
    public void signsInAndShowsTheComputers() {
        Activity login = loginScreen(false);
        ann.service = StartRunner.clientService();
        signIn(login, "ann@example.org", "secret");
        Activity main = StartRunner.launch(WebScreens.started(login));
        assertTrue(main instanceof MainActivity);
        WebScreens.awaitShown(main, "Office PC");
    }

    @Test
    public void aWrongPasswordShowsTheServicesMessage() {
        Activity login = loginScreen(false);
        signIn(login, "ann@example.org", "wrong");
        WebScreens.awaitShown(login, "incorrect email or password");
    }

    @Test
    public void asksForTheSecondStepCodeThenSignsIn() {
        ann.web.account("ann@example.org").twoStepCode = "246810";
        Activity login = loginScreen(false);
        ann.service = StartRunner.clientService();
        signIn(login, "ann@example.org", "secret");
        // the two-step screen (the sign-in screen's frame has a code field and verify button too),
        // typed into and tapped as it is shown
        WebScreens.await(() -> login.getFragmentManager().findFragmentByTag("Login2SVFragment") != null);
        View form = login.getFragmentManager().findFragmentByTag("Login2SVFragment").getView();
        ((EditText) form.findViewById(R.id.code_text)).setText("246810");
        form.findViewById(R.id.verify_btn).performClick();
        Activity main = StartRunner.launch(WebScreens.started(login));
        WebScreens.awaitShown(main, "Office PC");
    }

    @Test
    public void asksForTheProxysCredentialsThenSignsInThroughIt() throws Exception {
        // the proxy credentials the app keeps for the process, given back after the test
        com.galsario.remote.login.BraravikContext kept = com.galsario.remote.login.BraravikContext.initialize(null);
        String user = kept.getProxyUser();
        String password = kept.getProxyPassword();
        try (ProxyStandIn proxy = new ProxyStandIn("dave", "dave-pass").start()) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(proxy.port()));
            Activity login = loginScreen(false);
            ann.service = StartRunner.clientService();
            signIn(login, "ann@example.org", "secret");
            WebScreens.awaitShown(login, login.getString(R.string.proxy_auth_title));
            Dialog prompt = ShadowDialog.getLatestDialog();
            ((EditText) prompt.findViewById(R.id.name_edittext)).setText("dave");
            ((EditText) prompt.findViewById(R.id.pwd_edittext)).setText("dave-pass");
            ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Activity main = StartRunner.launch(WebScreens.started(login));
            WebScreens.awaitShown(main, "Office PC");
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            kept.setProxyCredentials(user, password);
        }
    }

    @Test
    public void theFirstVisitCreatesAnAccount() {
        Activity login = loginScreen(true);
        WebScreens.await(() -> login.findViewById(R.id.create_btn) != null);
        ((EditText) login.findViewById(R.id.email_text)).setText("bob@example.org");
        ((EditText) login.findViewById(R.id.password_text)).setText("Secret-123");
        ((EditText) login.findViewById(R.id.password_confirm)).setText("Secret-123");
        StartRunner.idle();
        login.findViewById(R.id.create_btn).performClick();
        StartRunner.idle();
        StartRunner.click(login, login.getString(R.string.accept_button));
        WebScreens.await(() -> login.getFragmentManager().findFragmentByTag("CreateSuccFragment") != null);
        assertEquals("Secret-123", ann.web.account("bob@example.org").password);
    }
}
