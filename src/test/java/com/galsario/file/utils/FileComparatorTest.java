package com.galsario.file.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galsario.file.datalist.SelectableFileItem;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The browser's sort settings (the comparator RemoteFileFragment builds from them): folders stay
 * first, the chosen field and order rank the files, ties fall back to the name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileComparatorTest {

    private static SelectableFileItem item(String name, boolean folder, long size, long modified) {
        return new SelectableFileItem(new FileDescriptor2.Builder().setPath("/r/" + name).setName(name)
                .setFolder(folder).setSize(size).setModifiedTime(modified).build());
    }

    private static List<String> sorted(FileComparator.FileSortType type, FileComparator.FileSortOrder order) {
        List<SelectableFileItem> list = new ArrayList<>(Arrays.asList(
                item("b.txt", false, 10, 3), item("zeta", true, 0, 1), item("a.log", false, 10, 5),
                item("c.bin", false, 99, 5), item("alpha", true, 0, 9)));
        list.sort(new FileComparator(type, order));
        List<String> names = new ArrayList<>();
        for (SelectableFileItem i : list) {
            names.add(i.getTask().aliasName);
        }
        return names;
    }

    @Test
    public void foldersFirstThenTheChosenFieldThenTheName() {
        assertEquals(List.of("zeta", "alpha", "c.bin", "b.txt", "a.log"),
                sorted(FileComparator.FileSortType.SORT_BY_FILE_NAME, FileComparator.FileSortOrder.DESCENDING_ORDER));
        assertEquals(List.of("zeta", "alpha", "c.bin", "b.txt", "a.log"),
                sorted(FileComparator.FileSortType.SORT_BY_FILE_SIZE, FileComparator.FileSortOrder.DESCENDING_ORDER));
        assertEquals(List.of("zeta", "alpha", "b.txt", "a.log", "c.bin"),
                sorted(FileComparator.FileSortType.SORT_BY_FILE_DATE, FileComparator.FileSortOrder.ASCENDING_ORDER));
        assertEquals(List.of("alpha", "zeta", "c.bin", "a.log", "b.txt"),
                sorted(FileComparator.FileSortType.SORT_BY_FILE_TYPE, FileComparator.FileSortOrder.ASCENDING_ORDER));
    }
}
