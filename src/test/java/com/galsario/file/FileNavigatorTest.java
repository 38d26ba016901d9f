package com.galsario.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Browsing the remote computer's folders as RemoteFileFragment drives its FileNavigator: open
 * folders, jump with the path bar, go back, on a POSIX and on a Windows computer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileNavigatorTest {

    private static void open(FileNavigator nav, String path) {
        nav.setPendingPath(path);
        nav.commit();
    }

    @Test
    public void pathBarAndBackWalkTheHistory() {
        FileNavigator nav = new FileNavigator(0);
        open(nav, "/");
        open(nav, "/home");
        open(nav, "/home/u");
        String[] segments = nav.splitCurrentPath();
        assertArrayEquals(new String[]{"/", "home", "u"}, segments);

        nav.navigateToSegment(segments, 1);
        nav.commit();
        assertEquals("/home", nav.getCurrentPath());

        assertEquals(FileNavigator.NavigationResult.PATH_PARENT, nav.goBack());
        nav.commit();
        assertEquals("/", nav.getCurrentPath());
        assertEquals(FileNavigator.NavigationResult.PATH_HOME, nav.goBack());
        assertEquals(FileNavigator.NavigationResult.SYSTEM_BACK, nav.goBack());
    }

    @Test
    public void windowsPathsSplitAndJoinOnBackslashes() {
        FileNavigator nav = new FileNavigator(1);
        open(nav, "C:\\Users\\me");
        String[] segments = nav.splitCurrentPath();
        assertArrayEquals(new String[]{"C:", "Users", "me"}, segments);
        nav.navigateToSegment(segments, 1);
        nav.commit();
        assertEquals("C:\\Users", nav.getCurrentPath());
    }
}
