package com.galsario.remote.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.StartRunner;
import com.galsario.remote.pad.v2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The older "more" screens of the manifest (the phone list with a custom title and the tablet header
 * list): each starts and lists its pages; an entry of the phone list opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OlderSettingsScreensTest {

    @Test
    public void eachOlderMoreScreenListsItsPages() {
        StartRunner.device();
        StartRunner.providers();

        List<String> pages = titles(R.string.settings_header_about, R.string.settings_header_acknowledge,
                R.string.settings_header_help_find_computer, R.string.settings_header_help_computer_list,
                R.string.settings_header_help_questions, R.string.settings_header_help_gesture);
        assertEquals(pages, shown(RemoteMorePreference.class));
        assertEquals(pages, shown(com.galsario.remote.preference.pad.PreferenceMore.class));
    }

    @Test
    public void anEntryOfTheMoreListOpensItsPage() {
        StartRunner.device();
        StartRunner.providers();
        RemoteMorePreference more = Robolectric.buildActivity(RemoteMorePreference.class).setup().get();
        ListView list = more.findViewById(android.R.id.list);

        list.performItemClick(null, 1, 1);

        Intent page = shadowOf(more).getNextStartedActivity();
        assertEquals(MoreDetail.class.getName(), page.getComponent().getClassName());
        assertEquals("acknowledge", page.getStringExtra("data"));
    }

    @Test
    public void aPageOfTheTabletMoreListShowsTheVersion() {
        StartRunner.device();
        StartRunner.providers();
        com.galsario.remote.preference.pad.PreferenceMore more =
                Robolectric.buildActivity(com.galsario.remote.preference.pad.PreferenceMore.class).setup().get();
        ListView list = more.findViewById(android.R.id.list);

        list.performItemClick(null, 0, 0);

        // one pane: the header's page takes the place of the list
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView version = more.findViewById(R.id.version_info);
        assertTrue(version.getText().toString().contains("3.8.0.0"));
        assertEquals(more.getString(R.string.settings_header_about), more.getActionBar().getTitle().toString());
    }

    @Test
    public void theTabletMoreListOpensOnlyItsOwnPages() {
        StartRunner.device();
        StartRunner.providers();
        Intent own = new Intent(RuntimeEnvironment.getApplication(), com.galsario.remote.preference.pad.PreferenceMore.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                        com.galsario.remote.preference.pad.PreferenceMore$AcknowledgementFragment.class.getName());
        Activity page = Robolectric.buildActivity(com.galsario.remote.preference.pad.PreferenceMore.class, own).setup().get();
        assertEquals(page.getString(R.string.settings_header_acknowledge), page.getActionBar().getTitle().toString());

        // a page named from outside its package (a prefix alike) is refused
        Intent foreign = new Intent(own).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                "com.galsario.remote.preference.padding.Page");
        try {
            Robolectric.buildActivity(com.galsario.remote.preference.pad.PreferenceMore.class, foreign).setup();
            fail("a foreign page was opened");
        } catch (IllegalArgumentException refused) {
            assertTrue(refused.getMessage().contains("Invalid fragment"));
        }
    }

    private static List<String> titles(int... ids) {
        List<String> titles = new ArrayList<>();
        for (int id : ids) titles.add(RuntimeEnvironment.getApplication().getString(id));
        return titles;
    }

    /** The titles the screen's list shows: its preferences, or its headers. */
    private static List<String> shown(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            titles.add(item instanceof Preference ? ((Preference) item).getTitle().toString()
                    : ((PreferenceActivity.Header) item).getTitle(activity.getResources()).toString());
        }
        return titles;
    }
}
