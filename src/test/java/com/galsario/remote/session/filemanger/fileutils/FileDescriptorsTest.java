package com.galsario.remote.session.filemanger.fileutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsario.remote.filemanager.FileClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The remote listing as the file browser shows it: the engine's FileInfo entries of a folder
 * become descriptors with full paths in the remote computer's own separator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDescriptorsTest {

    private static FileClient.FileInfo entry(String name, int attribute, long size) {
        FileClient.FileInfo info = new FileClient.FileInfo();
        info.name = name;
        info.attribute = attribute;
        info.size = size;
        info.accessTime = 1700;
        return info;
    }

    @Test
    public void listingsJoinTheFolderPathInTheRemoteSeparator() {
        FileClient.FileInfo[] listing = {entry("docs", 0x10, 0), entry(".profile", 0x02, 12)};

        List<FileDescriptor2> root = FileDescriptors.fromFiles(listing, "/", false, 0);
        assertEquals("/docs", root.get(0).path);
        assertTrue(root.get(0).folder);
        assertTrue(root.get(1).hidden);
        assertFalse(root.get(1).folder);
        assertEquals(1_700_000L, root.get(1).modifiedTime);

        List<FileDescriptor2> home = FileDescriptors.fromFiles(listing, "/home", false, 0);
        assertEquals("/home/docs", home.get(0).path);
        assertEquals("docs", home.get(0).getTitle());

        FileDescriptor2 windows = FileDescriptors.fromFile(entry("report.txt", 0, 5), "C:", false, 5);
        assertEquals("C:\\report.txt", windows.path);
        assertEquals("report.txt", windows.getTitle());
        assertEquals("C:", windows.getSummary());

        assertNull(FileDescriptors.fromFiles(new FileClient.FileInfo[0], "/", false, 0));
    }
}
