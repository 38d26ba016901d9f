package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The screens of a computer's chat, files, command prompt, SSH and Windows shell, opened the way
 * the main screen opens them, when the app holds no signed-in account (the app was recreated, or
 * the user signed out meanwhile): each sends the user to the sign-in screen and closes, without
 * connecting.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = RemoteApp.class)
public class JobScreensSignInTest {

    private interface Opener {
        void open(Context context, ServerBean server, SessionConfig option);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void withoutAnAccountEachJobScreenGoesToSignIn() {
        StartRunner.launcherIntent();
        Application app = RuntimeEnvironment.getApplication();
        ServerBean server = new ServerBean().setName("Office PC").setIp("127.0.0.1").setPort(5000);
        Object[][] jobs = {
                {2, (Opener) ChatActivity::start, ChatActivity.class},
                {3, (Opener) FileTransfer2Activity::launch, FileTransfer2Activity.class},
                {4, (Opener) SessionActivity::startSession, SessionActivity.class},
                {8, (Opener) SSHActivity::start, SSHActivity.class},
                {10, (Opener) CmptV2Activity::launch, CmptV2Activity.class},
        };
        for (Object[] job : jobs) {
            ((Opener) job[1]).open(app, server, new SessionConfig.SessionConfigBuilder().setQuality((Integer) job[0]).build());
            Intent screen = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) job[2]).getName(), screen.getComponent().getClassName());

            // an activity that finishes in onCreate is not started by Android
            Activity activity = Robolectric.buildActivity(((Class<? extends Activity>) job[2]), screen).create().get();
            StartRunner.idle();

            assertTrue(job[2] + " closes", activity.isFinishing());
            Intent next = shadowOf(app).getNextStartedActivity();
            assertNotNull(job[2] + " opens the sign-in", next);
            assertEquals(PortalActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("AUTO_SIGNIN", false));
        }
    }
}
