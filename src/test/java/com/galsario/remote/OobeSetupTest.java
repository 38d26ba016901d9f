package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galsario.remote.oobe.OobeActivity;
import com.galsario.remote.pad.v2.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.web.WebServicesStandIn;

/**
 * The guided streamer setup for an account kept signed in at the web stand-in: sign in on the computer, install the
 * streamer, then wait until the account has one computer more than when the setup began.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OobeSetupTest {
    private WebServicesStandIn web;

    @Before
    public void setUp() throws Exception {
        web = new WebServicesStandIn().start();
        web.addAccount("ann@example.org", "secret");
        web.addComputer("ann@example.org", "Office PC");
        StartRunner.signedIn(web, "ann@example.org", "secret");
    }

    @After
    public void tearDown() {
        web.close();
    }

    @Test
    public void theSetupEndsWhenTheNewComputerAppearsInTheAccount() {
        Intent setup = new Intent(RuntimeEnvironment.getApplication(), OobeActivity.class)
                .putExtra("EXTRA_INITIAL_DEVICE_COUNT", 1);
        Activity oobe = StartRunner.launch(setup);
        oobe.findViewById(R.id.next_button).performClick();
        StartRunner.idle();
        oobe.findViewById(R.id.next_button).performClick();
        StartRunner.idle();
        assertTrue(oobe.findViewById(R.id.timeout_warning) != null);

        // the account still has only the computer it had: the setup keeps waiting
        WebScreens.await(() -> web.requests().stream().anyMatch(r -> r.contains("servers")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(oobe.isFinishing());

        web.addComputer("ann@example.org", "Home PC");
        WebScreens.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return oobe.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(oobe).getResultCode());
    }
}
