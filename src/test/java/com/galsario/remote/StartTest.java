package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.galsario.remote.pad.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start as the launcher does it, with the app's own RemoteApp: a first run asks for the
 * privacy-policy consent; agreeing leads to the sign-up screen over the sign-in screen, and the
 * next start goes to sign-in directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {
    private static final String CONSENT_TAG = "PolicyDialogFragmentForApp";

    private static NavHostFragment host(Activity activity) {
        return (NavHostFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
    }

    private static NavController nav(Activity activity) {
        return host(activity).getNavController();
    }

    /** The consent dialog, shown by the OOBE destination in the navigation host. */
    private static DialogFragment consent(Activity activity) {
        return (DialogFragment) host(activity).getChildFragmentManager().findFragmentByTag(CONSENT_TAG);
    }

    @Test
    public void firstRunAsksConsentThenSignIn() {
        Activity activity = StartRunner.launch(StartRunner.launcherIntent());
        assertTrue(activity instanceof PortalActivity);
        assertEquals(R.id.portal_fragment_oobe, nav(activity).getCurrentDestination().getId());

        DialogFragment policy = consent(activity);
        assertNotNull("the privacy-policy consent is shown", policy);
        Dialog dialog = policy.getDialog();
        assertTrue(dialog.isShowing());
        StartRunner.tap(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));

        // the first run opens sign-up over sign-in; back returns to sign-in
        assertEquals(R.id.stbTitle, nav(activity).getCurrentDestination().getId());
        assertTrue(nav(activity).popBackStack());
        assertEquals(R.id.portal_fragment_login, nav(activity).getCurrentDestination().getId());
        assertTrue(((RemoteApp) activity.getApplication()).getAppPrefs().getAgreeAppPrivacy());

        Activity again = StartRunner.launch(StartRunner.launcherIntent());
        assertEquals(R.id.portal_fragment_login, nav(again).getCurrentDestination().getId());
        assertNull(consent(again));
        assertFalse(again.isFinishing());
    }

    @Test
    public void consentsPolicyLinkOpensThePolicyPageAtItsAddress() {
        Activity activity = StartRunner.launch(StartRunner.launcherIntent());
        TextView message = (TextView) ((ViewGroup) consent(activity).getDialog().findViewById(android.R.id.custom)).getChildAt(0);
        Spanned text = (Spanned) message.getText();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if ("Privacy policy".contentEquals(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)))) link.onClick(message);
        }
        Activity page = StartRunner.launch(shadowOf(activity).getNextStartedActivity());
        assertTrue(page instanceof PolicyActivity);
        assertEquals("https://www.vendor.example/privacy", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void decliningConsentExitsAndAsksAgain() {
        Activity activity = StartRunner.launch(StartRunner.launcherIntent());
        StartRunner.tap(((AlertDialog) consent(activity).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
        assertFalse(((RemoteApp) activity.getApplication()).getAppPrefs().getAgreeAppPrivacy());

        Activity again = StartRunner.launch(StartRunner.launcherIntent());
        assertEquals(R.id.portal_fragment_oobe, nav(again).getCurrentDestination().getId());
        assertNotNull(consent(again));
    }
}
