package app.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.SignedIn;
import com.galsario.remote.AccountItem;
import com.galsario.remote.Resource;
import com.galsario.remote.signup.model.SignUpArgument;
import com.galsario.remote.signup.model.SignUpOption;
import com.galsario.remote.login.SignupResult;

import factory.SignUpViewModelFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.web.WebServicesStandIn;

// Sign up: a new account is created through the sign-up screen's view model, as the screen fills it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignUpTest {
    private WebServicesStandIn web;
    private SignUpViewModel model;

    @Before
    public void setUp() throws Exception {
        web = new WebServicesStandIn().start();
        web.addAccount("ann@example.org", "secret");
        BraravikClient client = SignedIn.client(web, null, null);
        model = new SignUpViewModelFactory(() -> client, null).create(SignUpViewModel.class);
    }

    @After
    public void tearDown() {
        web.close();
    }

    private Resource<SignupResult> signUp(String email, String password) throws Exception {
        model.signUp(new SignUpArgument.Builder()
                .setAccount(new AccountItem.Builder().withAccountId(email).withHostAndCode(password, null)
                        .withEnterprise(false).build())
                .setOption(new SignUpOption.Builder().setVersion("3.8.0.0").setGlobalLookUpEnabled(false).build())
                .build());
        return SignedIn.settle(model.signUpResult);
    }

    @Test
    public void createsTheAccount() throws Exception {
        assertEquals(Resource.Status.SUCCESS, signUp("new@example.org", "pa55word").status);

        assertNotNull(web.account("new@example.org"));
        assertEquals("pa55word", web.account("new@example.org").password);
        assertFalse(web.account("new@example.org").activated);
    }

    @Test
    public void aRegisteredEmailIsRefused() throws Exception {
        Resource<SignupResult> result = signUp("ann@example.org", "other");

        assertEquals(Resource.Status.ERROR, result.status);
        assertTrue(String.valueOf(result.data.getMessage()), String.valueOf(result.data.getMessage()).contains("already registered"));
    }
}
