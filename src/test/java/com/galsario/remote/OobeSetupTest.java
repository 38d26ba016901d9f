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

import org.junit.Before;
import com.galsario.braravik.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The guided streamer setup for an account kept signed in at the web stand-in: sign in on the computer, install the
 * streamer, then wait until the account has one computer more than when the setup began.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OobeSetupTest {
    @Rule
    public final SignedIn.StandIn ann = new SignedIn.StandIn();

    @Before
    public void setUp() throws Exception {
        ann.web.addComputer("ann@example.org", "Office PC");
        StartRunner.signedIn(ann.web, "ann@example.org", "secret");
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
        WebScreens.await(() -> ann.web.requests().stream().anyMatch(r -> r.contains("servers")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(oobe.isFinishing());

        ann.web.addComputer("ann@example.org", "Home PC");
        WebScreens.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return oobe.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(oobe).getResultCode());
    }
}
