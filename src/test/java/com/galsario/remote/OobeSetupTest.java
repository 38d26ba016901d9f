package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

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
 * streamer (its link shared), then wait until the account has one computer more than when the setup began; the step
 * row marks each step.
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

    /** The step row of the step shown: o the current step, x a step done, - a step to come. */
    private static String steps(Activity oobe) {
        ViewGroup row = oobe.findViewById(R.id.step_indicator);
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            View step = row.getChildAt(i);
            marks.append(step.isSelected() ? 'o' : step.isActivated() ? 'x' : '-');
        }
        return marks.toString();
    }

    @Test
    public void theSetupEndsWhenTheNewComputerAppearsInTheAccount() {
        Intent setup = new Intent(RuntimeEnvironment.getApplication(), OobeActivity.class)
                .putExtra("EXTRA_INITIAL_DEVICE_COUNT", 1);
        Activity oobe = StartRunner.launch(setup);
        assertEquals("o--", steps(oobe));
        oobe.findViewById(R.id.next_button).performClick();
        StartRunner.idle();
        assertEquals("xo-", steps(oobe));
        // the install step shares the streamer's download link
        oobe.findViewById(R.id.share_button).performClick();
        Intent shared = shadowOf(oobe).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(oobe.getString(R.string.install_share_link), shared.getStringExtra(Intent.EXTRA_TEXT));
        oobe.findViewById(R.id.next_button).performClick();
        StartRunner.idle();
        assertEquals("xxo", steps(oobe));
        View warning = oobe.findViewById(R.id.timeout_warning);

        // the account still has only the computer it had: the setup keeps waiting, and warns after three minutes
        WebScreens.await(() -> ann.web.requests().stream().anyMatch(r -> r.contains("servers")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(oobe.isFinishing());
        assertEquals(View.GONE, warning.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        WebScreens.await(() -> warning.getVisibility() == View.VISIBLE);
        assertFalse(oobe.isFinishing());

        ann.web.addComputer("ann@example.org", "Home PC");
        WebScreens.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return oobe.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(oobe).getResultCode());
    }
}
