package com.galsario.remote.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The computers of the older local list, kept by the manifest's RemoteProvider under provider.Remote's
 * authority: added, listed by address (newest last), renamed and removed by their row's URI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Android creates the manifest's providers as the app starts
        Robolectric.buildContentProvider(RemoteProvider.class).create();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Uri add(String name, String address) {
        ContentValues values = new ContentValues();
        values.put(Remote.Servers.KEY_NAME, name);
        values.put(Remote.Servers.KEY_ADDR, address);
        return resolver.insert(Remote.Servers.CONTENT_URI, values);
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        try (Cursor c = resolver.query(Remote.Servers.CONTENT_URI, Remote.Servers.PROJECTION, null, null, null)) {
            while (c.moveToNext()) {
                names.append(c.getString(c.getColumnIndexOrThrow(Remote.Servers.KEY_NAME))).append(';');
            }
        }
        return names.toString();
    }

    @Test
    public void keepsListsRenamesAndRemovesComputers() {
        Uri office = add("office", "10.0.0.2");
        add("home", "10.0.0.9");
        assertEquals("home;office;", names());

        // the columns a caller leaves out get their defaults (the NOT NULL resolution, a zero MAC)
        try (Cursor c = resolver.query(office, Remote.Servers.PROJECTION, null, null, null)) {
            c.moveToFirst();
            assertEquals("", c.getString(c.getColumnIndexOrThrow(Remote.Servers.KEY_RESOLUTION)));
            assertArrayEquals(new byte[6], c.getBlob(c.getColumnIndexOrThrow(Remote.Servers.KEY_HWADDR)));
        }

        ContentValues renamed = new ContentValues();
        renamed.put(Remote.Servers.KEY_NAME, "desk");
        assertEquals(1, resolver.update(office, renamed, null, null));
        // a row's URI reaches that row only, whatever the caller's condition
        assertEquals(0, resolver.delete(office, "name = ?", new String[]{"home"}));
        assertEquals(1, resolver.delete(office, null, null));
        assertEquals("home;", names());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aComputerIsNotAddedUnderARowsUri() {
        add("office", "10.0.0.2");
        ContentValues values = new ContentValues();
        values.put(Remote.Servers.KEY_NAME, "home");
        resolver.insert(Uri.withAppendedPath(Remote.Servers.CONTENT_URI, "1"), values);
    }
}
