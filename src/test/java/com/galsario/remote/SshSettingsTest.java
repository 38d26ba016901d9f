package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galsario.remote.session.ssh.SshConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SSH terminal's settings screen, as the SSH screen's menu opens it: the extra-keys switch and
 * the rows a terminal keeps for scrolling back, which the terminal screens read back.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = RemoteApp.class)
public class SshSettingsTest {

    /** The row of the settings list that shows the title. */
    private static View row(View view, String title) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.isClickable() && StartRunner.describe(child).contains("text: " + title)) {
                    return child;
                }
                View found = row(child, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void extraKeysAndScrollBackRowsAreKeptForTheTerminal() {
        StartRunner.launcherIntent();
        RemoteApp app = (RemoteApp) org.robolectric.RuntimeEnvironment.getApplication();
        Activity settings = StartRunner.launch(new Intent(app, SSHSettingActivity.class));
        View screen = settings.getWindow().getDecorView();
        assertTrue(StartRunner.describe(screen).contains("check: [x] "));

        StartRunner.tap(row(screen, "Show extra keys"));
        assertFalse(SshConfig.isToolbarVisible());
        assertFalse(new SshConfig(app.getAppPrefs().getPrefs()).isEnabled());
        assertTrue(StartRunner.describe(screen).contains("check: [ ] "));

        StartRunner.tap(row(screen, "Lines kept for scrolling back"));
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("500", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        StartRunner.idle();
        assertEquals(500, new SshConfig(app.getAppPrefs().getPrefs()).getListValue());
    }
}
