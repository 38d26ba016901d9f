package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.galsario.remote.preference.AppPreferences;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * What the app does as it starts, before any screen: it moves what an older version kept in the
 * plain preferences into the secret store, and it hands an uncaught exception to the crash report
 * screen, which shows the trace and mails it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartJobsTest.UpgradedApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartJobsTest {
    /** The app on a device where an older version kept the proxy user name in the plain preferences. */
    public static class UpgradedApp extends RemoteApp {
        @Override
        public void onCreate() {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(AppPreferences.PROXY_AUTH_USERNAME_KEY, "proxy-user").commit();
            super.onCreate();
        }
    }

    /** The moved proxy user stays with the process's web clients, which this app may have set up. */
    @After
    public void tearDown() {
        StartRunner.forgetWebClientsContext();
    }

    @Test
    public void theOlderVersionsProxyUserMovesToTheSecretStore() {
        StartRunner.launcherIntent();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        assertEquals("proxy-user", app.getAppPrefs().getSecretStore().getProxyAuthUsername());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(AppPreferences.PROXY_AUTH_USERNAME_KEY));
    }

    @Test
    public void anUncaughtExceptionOpensTheCrashReport() throws Exception {
        StartRunner.launcherIntent();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        SecurityManager before = System.getSecurityManager();
        // the handler ends the process after it asks for the report screen: here the exit is refused
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("the session broke");
            });
            worker.start();
            worker.join();
        } finally {
            System.setSecurityManager(before);
        }

        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), report.getComponent().getClassName());
        Activity screen = StartRunner.launch(report);
        assertTrue(String.join("\n", StartRunner.describe(screen.getWindow().getDecorView())).contains("the session broke"));

        // send mails the trace to support, and the screen closes
        StartRunner.tap(screen.findViewById(com.galsario.remote.pad.v2.R.id.crash_send));
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(screen.getString(com.galsario.remote.pad.v2.R.string.crash_report_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("the session broke"));
        assertTrue(screen.isFinishing());
    }
}
