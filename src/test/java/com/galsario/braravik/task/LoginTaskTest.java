package com.galsario.braravik.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.SignedIn;
import com.galsario.braravik.security.TrustStore;
import com.galsario.braravik.task.src.FetchXAuthResultTask;
import com.galsario.braravik.task.src.FetchXAuthTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.web.WebServicesStandIn;

// The sign-in request chain (verify, register this client, features) against the stand-in web API.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginTaskTest {
    @Rule
    public final SignedIn.StandIn ann = new SignedIn.StandIn();

    private BraravikClient client(String email, String password) throws Exception {
        return SignedIn.client(ann.web, email, password);
    }

    private int run(RequestTask task) throws Exception {
        return SignedIn.run(task);
    }

    @Test
    public void signsInAndRegistersThisDevice() throws Exception {
        LoginTask task = new LoginTask.LoginTaskBuilder(client("ann@example.org", "secret"), false).build();

        assertEquals(2, run(task));
        assertNotNull(task.getUser().getAuthToken());
        assertNotNull(task.getFeatures());
        assertTrue(ann.web.requests().contains("POST /api/braravik/v3/client"));
    }

    @Test
    public void wrongPasswordIsAnAuthFailureWithTheServerMessage() throws Exception {
        LoginTask task = new LoginTask.LoginTaskBuilder(client("ann@example.org", "wrong"), false).build();

        assertEquals(3, run(task));
        assertEquals("incorrect email or password", task.getState().summarize());
    }

    @Test
    public void twoStepCodeIsAskedForThenAccepted() throws Exception {
        ann.web.account("ann@example.org").twoStepCode = "123456";

        LoginTask first = new LoginTask.LoginTaskBuilder(client("ann@example.org", "secret"), false).build();
        assertEquals(LoginTask.STATE_CHECK, run(first));
        assertEquals("enter the verification code", first.getMessage());

        LoginTask second = new LoginTask.LoginTaskBuilder(client("ann@example.org", "secret"), false)
                .withOneStep(false)
                .withSecurityCheck(first.getMethod(), "123456", true)
                .build();
        assertEquals(2, run(second));
    }

    // SSO, as LoginAgent chains it: open an xauth session, the identity provider approves it, its
    // token signs in (auth_m=sso); before the approval the result is not yet there.
    @Test
    public void ssoTokenSignsInOnceTheIdentityProviderApproves() throws Exception {
        BraravikClient client = client("ann@example.org", null);
        FetchXAuthTask open = new FetchXAuthTask.Builder(client, "ann@example.org").build();
        assertEquals(2, run(open));
        String session = open.getXAuthJson().getxSessionId();
        assertTrue(open.getXAuthJson().getxUrl().startsWith(ann.web.url()));

        FetchXAuthResultTask early = new FetchXAuthResultTask.Builder(client, "ann@example.org", session).build();
        assertTrue(run(early) != 2);

        ann.web.approveXAuth(session);
        FetchXAuthResultTask result = new FetchXAuthResultTask.Builder(client, "ann@example.org", session).build();
        assertEquals(2, run(result));

        client.getAuthManager().setCredentials("ann@example.org", result.getXAuthResultJson().getxToken());
        client.getAuthManager().setSsoLogin(true);
        assertEquals(2, run(new LoginTask.LoginTaskBuilder(client, false).build()));
    }

    // An on-premise server with its own certificate: the sign-in stops as untrusted and hands on the
    // certificate; once the user trusts it, the same sign-in goes through.
    @Test
    public void anUnknownServerCertificateIsTrustedOnlyOnceAccepted() throws Exception {
        try (WebServicesStandIn tls = new WebServicesStandIn().startTls()) {
            tls.addAccount("ann@example.org", "secret");
            BraravikClient client = SignedIn.client(tls, "ann@example.org", "secret");
            LoginTask first = new LoginTask.LoginTaskBuilder(client, false).build();
            assertEquals(12, run(first));
            assertEquals(tls.certificate(), first.getCertificates()[0]);

            TrustStore.getInstance().addCertificate("on-premise", first.getCertificates()[0]);
            assertEquals(2, run(new LoginTask.LoginTaskBuilder(client, false).build()));
        } finally {
            TrustStore.getInstance().removeAllCertificates();
        }
    }
}
