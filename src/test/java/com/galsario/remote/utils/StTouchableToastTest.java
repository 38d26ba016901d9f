package com.galsario.remote.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StTouchableToastTest {

    @Test
    public void expiredToastIsRemovedAndReportedOnTheMainThread() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        StTouchableToast toast = new StTouchableToast(activity);
        toast.setParentView(parent);
        toast.setDuration(10);
        toast.setLayoutParams(new RelativeLayout.LayoutParams(100, 50));
        final Thread[] dismissedOn = new Thread[1];
        toast.setOnToastDismissListener(() -> dismissedOn[0] = Thread.currentThread());

        toast.show();
        assertEquals(1, parent.getChildCount());
        for (int i = 0; i < 100 && dismissedOn[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(dismissedOn[0] == Looper.getMainLooper().getThread());
        assertEquals(0, parent.getChildCount());
    }
}
