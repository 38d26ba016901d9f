package com.galsario.remote.session;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The session's control panel, as the session screen lays it over the desktop.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {

    @Test
    public void floatingIconHidesAndShowsWhenAsked() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        final RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        final ControlPanel panel = new ControlPanel(activity, layout, new Handler(Looper.getMainLooper()));

        panel.hideIcon();
        assertEquals(View.GONE, panel.icon.iconLayout.getVisibility());

        panel.showIcon();
        assertEquals(View.VISIBLE, panel.icon.iconLayout.getVisibility());
    }
}
