package com.galsario.remote.cloud.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.AccountItem;
import com.galsario.remote.PortalActivity;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.StartRunner;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;

import standin.web.StatusPageStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The older sign-in screen of the manifest: it starts in the enterprise edition (it restarts itself for it, as
 * its own restartForProduct does) and shows the enterprise form; its input rules and its sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class STELoginActivityTest {
    private static final int DIALOG_PANEL = 4;
    private static final int DIALOG_INPUT_ERROR = 13;
    private Application app;

    @Before
    public void setUp() {
        StartRunner.device();
        StartRunner.providers();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // the edition is the process's; the next test's app starts as a new process does
        AppMode.setProductType(Common.ProductType.STB);
    }

    /** The screen as the manifest starts it: it restarts itself in the enterprise edition, which shows the form. */
    private STELoginActivity enterpriseForm() {
        STELoginActivity first = Robolectric.buildActivity(STELoginActivity.class,
                new Intent(app, STELoginActivity.class)).create().get();
        assertTrue("restarted for the enterprise edition", first.isFinishing());
        Intent restart = shadowOf(first).getNextStartedActivity();
        assertEquals(STELoginActivity.class.getName(), restart.getComponent().getClassName());
        STELoginActivity form = Robolectric.buildActivity(STELoginActivity.class, restart).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    private static void type(STELoginActivity form, String url, String email, String password) {
        ((EditText) form.findViewById(R.id.url_text)).setText(url);
        ((EditText) form.findViewById(R.id.email_text)).setText(email);
        ((EditText) form.findViewById(R.id.password_text)).setText(password);
    }

    @Test
    public void startsInTheEnterpriseEditionWithItsSignInForm() {
        STELoginActivity form = enterpriseForm();

        assertFalse(form.isFinishing());
        assertTrue(AppMode.isSte());
        assertEquals(app.getString(R.string.oobe_login_title_ste),
                ((TextView) form.findViewById(R.id.pannel_title)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.url_text).getVisibility());
        Button signIn = form.findViewById(R.id.sign_in_btn);
        assertFalse("nothing typed yet", signIn.isEnabled());

        type(form, "https://corp.example", "ann@example.org", "secret");
        assertTrue("server, e-mail and password typed", signIn.isEnabled());
    }

    @Test
    public void aServerAddressThatIsNotHttpsShowsTheInputError() {
        STELoginActivity form = enterpriseForm();
        type(form, "http://corp.example", "ann@example.org", "secret");

        form.findViewById(R.id.sign_in_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the screen's managed dialog (showDialog): Robolectric's showDialog asks only onCreateDialog(int), which
        // this screen leaves to Android's default, so the dialog it asked for is made as Android makes it
        assertEquals((Integer) DIALOG_INPUT_ERROR, shadowOf(form).getLastShownDialogId());
        AlertDialog dialog = (AlertDialog) form.onCreateDialog(DIALOG_INPUT_ERROR, null);
        dialog.show();
        assertEquals(app.getString(R.string.oobe_input_galsario_center_err_dec),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void signingInOpensTheAppsSignInWithTheTypedAccount() {
        STELoginActivity form = enterpriseForm();
        type(form, "https://corp.example", "ann@example.org", "secret");

        form.findViewById(R.id.sign_in_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent portal = shadowOf(app).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), portal.getComponent().getClassName());
        assertTrue("signs in by itself", portal.getBooleanExtra("AUTO_SIGNIN", false));
        AccountItem account = ((RemoteApp) app).getLoginCallback().getCurrentSession();
        assertEquals("ann@example.org", account.accountId);
        assertEquals("https://corp.example", account.serverAddress);
    }

    @Test
    public void theServicePanelShowsTheStatusPagesNotice() throws Exception {
        try (StatusPageStandIn status = new StatusPageStandIn().start()) {
            status.publish("Maintenance tonight");
            Common.getPrefs(app).edit().putString(PortalStatus.STATUS_URL_KEY, status.url()).commit();

            STELoginActivity form = enterpriseForm();
            for (int i = 0; i < 100 && !PortalStatus.hasNotification(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            AlertDialog panel = (AlertDialog) form.onCreateDialog(DIALOG_PANEL, null);
            panel.show();
            assertEquals("Maintenance tonight", shadowOf(panel).getMessage().toString());
            assertTrue(status.requests().get(0).endsWith("/be-status.xml"));
        }
    }
}
