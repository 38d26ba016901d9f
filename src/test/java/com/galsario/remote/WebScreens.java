package com.galsario.remote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galsario.remote.lookup.LookupManager;
import com.galsario.remote.lookup.LookupRepository;
import com.galsario.remote.lookup.LookupRequest;
import com.galsario.remote.lookup.NullLookupPersist;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.pad.v2.R;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.web.WebServicesStandIn;

/**
 * Test helper: the app started from the launcher by a user who agreed to the privacy policy
 * earlier, with the account's region looked up at the web stand-in (the lookup's cached answer,
 * which LookupRepository gives before it asks a lookup server), and the screens' texts.
 */
final class WebScreens {
    private WebScreens() {
    }

    /** The sign-in screen of the portal, pointed at the stand-in. */
    static Activity portal(WebServicesStandIn web, String email) {
        Intent launcher = StartRunner.launcherIntent();
        lookUp(web, email);
        return StartRunner.launch(launcher);
    }

    /** The account's region looked up at the stand-in, as the sign-in's global lookup does. */
    static void lookUp(WebServicesStandIn web, String email) {
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        app.getAppPrefs().setAgreeAppPrivacy(true);
        app.getAppPrefs().setFirstRun(false);
        LookupRepository.getInstance().cachedResult = null;
        LookupRepository.getInstance().cachedResult = LookupRepository.getInstance().resolve(
                new LookupManager(new NullLookupPersist(), new ServerAddressFactory(lookupAt(web)).getServers()),
                new LookupRequest.LookupRequestBuilder().setAccount(email).setInfraGen(50462720)
                        .setVersion("signin").setClientVersion("3.8.0.0").setSpecialMode(true).build());
    }

    /** The lookup settings of a special (on-premise) server: the stand-in is the only server. */
    static ServerAddressFactory.Config lookupAt(WebServicesStandIn web) {
        return new ServerAddressFactory.Config.ConfigBuilder()
                .setInfraGen(50462720).setEndpoint("stp").setPlatform("SRC").setVersion("3.8.0.0")
                .setProductLine("android").setSpecialMode(true)
                .setSpecialList(Collections.singletonList(web.url() + "/")).build();
    }

    /** Types the email and password into the sign-in form and taps the sign-in button. */
    static void signIn(Activity portal, String email, String password) {
        ((EditText) portal.findViewById(R.id.email_edit)).setText(email);
        ((EditText) portal.findViewById(R.id.pwd_edit)).setText(password);
        StartRunner.idle();
        StartRunner.tap(portal.findViewById(R.id.login_button));
    }

    /**
     * The main screen the portal starts once signed in; the fingerprint sign-in offered on the
     * way (this device has a fingerprint reader) is skipped, as a user may. Other screens started
     * on the way (the notification permission's request) are passed over.
     */
    static Intent mainScreen(Activity portal) {
        Intent[] next = new Intent[1];
        await(() -> isMain(next[0] = shadowOf(portal).getNextStartedActivity()) || shows(portal, "button: [Skip]"));
        if (!isMain(next[0])) {
            StartRunner.click(portal, "Skip");
            // an account on a business plan is then offered the business app: the user stays with this one
            await(() -> isMain(next[0] = shadowOf(portal).getNextStartedActivity()) || StartRunner.click(portal, "Continue here"));
            await(() -> isMain(next[0]) || isMain(next[0] = shadowOf(portal).getNextStartedActivity()));
        }
        return next[0];
    }

    private static boolean isMain(Intent intent) {
        return intent != null && intent.getComponent() != null
                && MainActivity.class.getName().equals(intent.getComponent().getClassName());
    }

    /** The next screen the activity starts, waiting for the network replies that lead there. */
    static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper until the condition holds (the web replies come on other threads). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // the screen's frames and delayed posts come due as the clock moves
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Whether a visible text or control of the screen, or of a dialog over it, shows the text. */
    static boolean shows(Activity activity, String text) {
        for (View root : StartRunner.roots(activity)) {
            for (String line : StartRunner.describe(root)) {
                if (line.contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the screen shows the text, printing the screen when it never does. */
    static void awaitShown(Activity activity, String text) {
        try {
            await(() -> shows(activity, text));
        } catch (AssertionError e) {
            StartRunner.print(activity);
            throw new AssertionError("the screen does not show \"" + text + "\"");
        }
    }
}
