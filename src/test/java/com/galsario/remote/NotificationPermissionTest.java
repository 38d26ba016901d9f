package com.galsario.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

/**
 * The main screen asks for the notification permission as it opens (the permission requesters and view model): a
 * denial is told in a snackbar whose Settings action asks again, or opens the app's settings page once Android no
 * longer asks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NotificationPermissionTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    /** The user denies the last request; with a rationale Android would ask again, without one it no longer asks. */
    private static void deny(Activity main, ShadowActivity.PermissionsRequest asked, boolean rationale) {
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, rationale);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // the snackbar shows once any earlier one has gone (their animations run on the main looper's clock)
        WebScreens.await(() -> main.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView told = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(main.getString(AppResources.StringIds.notification_permission_denied), told.getText().toString());
        StartRunner.tap(main.findViewById(com.google.android.material.R.id.snackbar_action));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aDeniedNotificationPermissionIsAskedAgainFromTheSnackbar() throws Exception {
        Activity main = ann.mainScreen();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);

        deny(main, asked, true);
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        assertNotSame(asked, again);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, again.requestedPermissions);

        deny(main, again, false);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertTrue(shadowOf(main).getLastRequestedPermission() == again);
    }
}
