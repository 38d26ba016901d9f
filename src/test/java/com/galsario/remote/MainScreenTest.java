package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.PreferenceViewActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The main screen after a kept sign-in: the next start from the launcher goes past the portal to
 * MainActivity, which shows the computers tab, switches to the recent tab from its bottom
 * navigation and opens the settings from its drawer and from its menu. Without a sign-in (the app was recreated) it
 * hands back to the portal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainScreenTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    @Before
    public void setUp() throws Exception {
        ann.web.addComputer("ann@example.org", "Office PC");
    }

    private static Fragment tab(Activity main, String tag) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void keptSignInOpensTheMainScreenWithItsTabs() throws Exception {
        ann.signIn();

        Activity portal = StartRunner.launch(StartRunner.launcherIntent());
        assertTrue(portal.isFinishing());
        Activity main = StartRunner.launch(shadowOf(portal).getNextStartedActivity());
        assertTrue(main instanceof MainActivity);
        StartRunner.print(main);

        Fragment computers = tab(main, "MAIN_FRAGMENT_REMOTE");
        assertTrue(computers instanceof ServerListFragment);
        assertTrue(computers.isVisible());
        BottomNavigationView nav = main.findViewById(R.id.bottomNavView);
        Menu menu = nav.getMenu();
        assertTrue(menu.findItem(R.id.nav_remote).isChecked());

        nav.setSelectedItemId(R.id.nav_recent);
        StartRunner.idle();
        Fragment recent = tab(main, "MAIN_FRAGMENT_RECENT");
        assertTrue(recent instanceof RecentServerFragment);
        assertTrue(recent.isVisible());
        assertFalse(computers.isVisible());
        assertEquals(R.id.nav_recent, nav.getSelectedItemId());

        // the home button opens the drawer, whose settings item opens the settings
        openDrawer(main);
        StartRunner.tap(main.findViewById(R.id.settingLayout));
        assertEquals(PreferenceViewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMainMenuOffersWhatItServesAndItsSettingsOpenTheSettings() throws Exception {
        Activity main = ann.mainScreen();
        // the toolbar's overflow button, then the list it opens: its items, readable, then Settings
        ArrayList<View> overflow = new ArrayList<>();
        main.findViewById(R.id.toolbar).findViewsWithText(overflow, main.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        StartRunner.tap(overflow.get(0));
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View list = windows.get(windows.size() - 1);
        assertEquals(List.of("text: Upgrade", "text: Send feedback", "text: Settings"), StartRunner.describe(list));
        // each word reads at 4.5:1 on the popup's background, drawn just before it
        Bitmap drawn = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(drawn));
        for (String word : List.of("Upgrade", "Send feedback", "Settings")) {
            TextView item = (TextView) StartRunner.withText(list, word);
            int[] at = new int[2], popup = new int[2];
            item.getLocationInWindow(at);
            list.getLocationInWindow(popup);
            int background = drawn.getPixel(at[0] - popup[0] - 1, at[1] - popup[1] + item.getHeight() / 2);
            assertTrue(word, ColorUtils.calculateContrast(item.getCurrentTextColor(), background) >= 4.5);
        }
        SessionScreenCase.tap(StartRunner.withText(list, main.getString(R.string.settings)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PreferenceViewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The main screen's drawer, opened by the home button as a user opens it. */
    static void openDrawer(Activity main) {
        DrawerLayout drawer = main.findViewById(R.id.main_root);
        shadowOf(main).clickMenuItem(android.R.id.home);
        for (int i = 0; i < 20; i++) { // the slide in, frame by frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void mainScreenWithoutASignInReturnsToThePortal() {
        StartRunner.launcherIntent();
        Activity main = StartRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(main.isFinishing());
        Intent portal = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), portal.getComponent().getClassName());
        assertTrue(portal.getBooleanExtra("AUTO_SIGNIN", false));
    }
}
