package com.galsario.remote.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galsario.remote.pad.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help pages start under the framework action bar and show the first page. */
@RunWith(RobolectricTestRunner.class)
public class RemoteHelpActivityTest {

    @Test
    public void showsTheFirstPageUnderTheActionBar() {
        RemoteHelpActivity activity = Robolectric.buildActivity(RemoteHelpActivity.class).setup().get();

        assertTrue(activity.getActionBar().isShowing());
        TextView title = activity.findViewById(R.id.page_title);
        assertEquals(activity.getString(R.string.settings_header_help_find_computer), title.getText().toString());
        assertEquals(1, activity.flipper.getChildCount());
    }
}
