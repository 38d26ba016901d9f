/*
 * Orders file list items by name, modification date, size or extension, ascending or descending,
 * reading each item's FileDescriptor2 through getTask. compare picks one of four private
 * comparisons from sortType; each first puts folders ahead of files regardless of sortOrder, then
 * applies its key, and ties on date, size or extension fall back to the name comparison. The two
 * nested enums turn stored ordinals back into constants.
 */
package com.galsario.file.utils;

import androidx.annotation.Nullable;

import com.galsario.file.datalist.SelectableFileItem;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;
import com.galsario.remote.utils.StringUtils;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileComparator implements Comparator<SelectableFileItem> {
    /**
     * Both fields are fixed at construction; the no-argument constructor gives name sorting in
     * ascending order.
     */
    private FileSortType  sortType;
    private FileSortOrder sortOrder;

    public enum FileSortType {
        SORT_BY_FILE_NAME,
        SORT_BY_FILE_DATE,
        SORT_BY_FILE_SIZE,
        SORT_BY_FILE_TYPE;

        private static final Logger LOG = LoggerFactory.getLogger("ST-FileSortStrategy");

        @Nullable
        public static FileSortType fromIndex(int index) {
            FileSortType result = null;
            try {
                result = FileSortType.values()[index];
            } catch (Exception e) {
                LOG.error("FileSortType unknown type:{}", index);
            }

            return result;
        }
    }

    public enum FileSortOrder {
        ASCENDING_ORDER,
        DESCENDING_ORDER;

        private static final Logger LOG = LoggerFactory.getLogger("ST-FileSortStrategy");

        @Nullable
        public static FileSortOrder fromIndex(int index) {
            FileSortOrder result = null;
            try {
                result = FileSortOrder.values()[index];
            } catch (Exception e) {
                LOG.error("FileSortOrder unknown type:{}", index);
            }

            return result;
        }
    }

    public FileComparator() {
        this.sortType = FileSortType.SORT_BY_FILE_NAME;
        this.sortOrder = FileSortOrder.ASCENDING_ORDER;
    }

    public FileComparator(FileSortType sortType, FileSortOrder sortOrder) {
        this.sortType = sortType;
        this.sortOrder = sortOrder;
    }

    /**
     * Returns the text after the last dot, or an empty string when the name is null, empty, has no
     * dot or ends with one: "a.tar.gz" gives "gz", "notes." gives "", ".bashrc" gives "bashrc".
     */
    private String getFileExtension(String filename) {
        if (filename != null && filename.length() > 0) {
            int index = filename.lastIndexOf('.');
            if ((index > -1) && (index < filename.length() - 1)) {
                return filename.substring(index + 1);
            }
        }
        return "";
    }

    private int compareByDate(FileDescriptor2 file1, FileDescriptor2 file2) {
        // Folders precede files
        if (file1.folder != file2.folder) {
            return file1.folder ? -1 : 1;
        }

        long modifiedTime1 = file1.modifiedTime;
        long modifiedTime2 = file2.modifiedTime;
        // Ascending puts the older time first, descending the newer; equal times skip the switch
        // and reach the name comparison.
        if (modifiedTime1 != modifiedTime2) {
            switch (sortOrder) {
                case DESCENDING_ORDER:
                    return modifiedTime1 > modifiedTime2 ? -1 : 1;
                case ASCENDING_ORDER:
                    return modifiedTime1 > modifiedTime2 ? 1 : -1;
            }
        }

        // When same date, sort by name
        return compareByName(file1, file2);
    }

    private int compareByType(FileDescriptor2 file1, FileDescriptor2 file2) {
        // Folders precede files
        if (file1.folder != file2.folder) {
            return file1.folder ? -1 : 1;
        }

        String filename1 = file1.aliasName;
        String filename2 = file2.aliasName;

        // compare file extensions
        String ext1 = getFileExtension(filename1);
        String ext2 = getFileExtension(filename2);

        // Extensions that match ignoring case, such as "JPG" and "jpg", skip the switch and are
        // ordered by name; otherwise the compareNullable result is used, negated for descending
        // order.
        int comparison = StringUtils.compareNullable(ext1, ext2);
        if (!ext1.equalsIgnoreCase(ext2)) {
            switch (sortOrder) {
                case DESCENDING_ORDER:
                    return comparison * -1;
                case ASCENDING_ORDER:
                    return comparison;
            }
        }

        // When same extension, sort by name
        return compareByName(file1, file2);
    }

    private int compareByName(FileDescriptor2 file1, FileDescriptor2 file2) {
        // Folders precede files
        if (file1.folder != file2.folder) {
            return file1.folder ? -1 : 1;
        }

        String name1 = file1.aliasName;
        String name2 = file2.aliasName;

        // compare names
        int comparison = StringUtils.compareNullable(name1, name2);

        // Descending only negates the name result; folders still lead because that check returns
        // before the negation.
        switch (sortOrder) {
            case DESCENDING_ORDER:
                return comparison * -1;
            case ASCENDING_ORDER:
            default:
                return comparison;
        }
    }

    private int compareBySize(FileDescriptor2 file1, FileDescriptor2 file2) {
        // Folders precede files
        if (file1.folder != file2.folder) {
            return file1.folder ? -1 : 1;
        }

        long size1 = file1.size;
        long size2 = file2.size;
        // Equal sizes fall through to compareByName, so two 10-byte files are ordered by alias
        // name.
        if (size1 != size2) {
            switch (sortOrder) {
                case DESCENDING_ORDER:
                    return size1 > size2 ? -1 : 1;
                case ASCENDING_ORDER:
                    return size1 > size2 ? 1 : -1;
            }
        }

        // When same size, sort by name
        return compareByName(file1, file2);
    }

    @Override
    public int compare(SelectableFileItem fileItem1, SelectableFileItem fileItem2) {
        // Folders lead in every mode, e.g. in descending size order a folder still sorts before a
        // 5 GB file.
        switch (sortType) {
            case SORT_BY_FILE_TYPE:
                return compareByType(fileItem1.getTask(), fileItem2.getTask());
            case SORT_BY_FILE_DATE:
                return compareByDate(fileItem1.getTask(), fileItem2.getTask());
            case SORT_BY_FILE_SIZE:
                return compareBySize(fileItem1.getTask(), fileItem2.getTask());
            case SORT_BY_FILE_NAME:
            default:
                return compareByName(fileItem1.getTask(), fileItem2.getTask());
        }
    }
}
