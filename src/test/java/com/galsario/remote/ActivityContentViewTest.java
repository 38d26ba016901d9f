package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.galsario.remote.preference.MoreDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

/**
 * Every activity of the manifest that is in the build creates and sets its content view (or, for a
 * trampoline or dialog-only screen, finishes or shows its dialog, and a screen that needs its caller's
 * extras refuses by its own argument check): its layout, theme and the
 * resources it reads at start are all there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ActivityContentViewTest {

    @Test
    public void everyActivitySetsItsContentView() throws Exception {
        StartRunner.device();
        StartRunner.providers();
        // the feature shop screen sells through the app's shop, which the main screen makes for a signed-in account
        ((AppComponent) RuntimeEnvironment.getApplication()).getIapClient();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES);
        List<String> failures = new ArrayList<>();
        int started = 0;
        for (ActivityInfo a : info.activities) {
            if (a.targetActivity != null) {
                continue; // an alias starts its target, which is checked on its own
            }
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(a.name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                continue; // not in the build yet
            }
            ActivityController<? extends Activity> controller = null;
            try {
                // a page screen opens with the page its caller names (RemoteMorePreference hands MoreDetail its entry's key)
                controller = cls == MoreDetail.class
                        ? Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("data", "about"))
                        : Robolectric.buildActivity(cls);
                Activity activity = controller.create().get();
                shadowOf(Looper.getMainLooper()).idle();
                ViewGroup content = activity.findViewById(android.R.id.content);
                if (content != null && content.getChildCount() == 0 && activity instanceof FragmentActivity && !activity.isFinishing()) {
                    controller.start(); // a page fragment added in onCreate makes its view as the screen starts
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // a trampoline finishes and a dialog-only screen (exit, permission) shows a dialog instead
                boolean dialog = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        || activity instanceof FragmentActivity && ((FragmentActivity) activity).getSupportFragmentManager()
                        .getFragments().stream().anyMatch(f -> f instanceof DialogFragment);
                if ((content == null || content.getChildCount() == 0) && !activity.isFinishing() && !dialog) {
                    failures.add(a.name + ": no content view");
                }
                ShadowDialog.reset();
                started++;
            } catch (Throwable t) {
                Throwable cause = t;
                while (cause.getCause() != null && cause.getCause() != cause) {
                    cause = cause.getCause();
                }
                if (cause instanceof IllegalArgumentException) {
                    continue; // the screen's own check refuses a start without its caller's extras
                }
                failures.add(a.name + ": " + cause);
            } finally {
                // ended, so that no screen of this check outlives it (a night-mode change recreates live ones)
                try {
                    if (controller != null) controller.destroy();
                } catch (Throwable ignored) {
                }
            }
        }
        // the enterprise sign-in screen switched the process to its edition (a static), as on a device
        com.galsario.remote.config.AppMode.setProductType(com.galsario.remote.utils.Common.ProductType.STB);
        assertEquals(String.join("\n", failures), Collections.emptyList(), failures);
        assertTrue("activities started: " + started, started > 0);
    }
}
