/*
 * Keys and defaults for file list display preferences, with getters that return the sort settings
 * as enums and setters that take them as ordinals.
 */
package com.galsario.file.preference;

import com.galsario.file.utils.FileComparator;

public interface FileListPreferences {
    String SHOW_HIDDEN_FILES_KEY = "FILE_SHOW_HIDDEN_FILES";
    String SORT_TYPE_KEY         = "FILE_SORT_TYPE";
    String SORT_ORDER_KEY        = "FILE_SORT_ORDER";

    /**
     * Both defaults are the first constant of their enum, so each is ordinal 0.
     */
    int DEFAULT_SORT_TYPE      = FileComparator.FileSortType.SORT_BY_FILE_NAME.ordinal();
    int DEFAULT_SORT_ORDER     = FileComparator.FileSortOrder.ASCENDING_ORDER.ordinal();

    boolean isShowHiddenFiles();

    FileComparator.FileSortType getSortType();

    FileComparator.FileSortOrder getSortOrder();

    void setShowHiddenFiles(boolean hiddenFiles);

    void setSortType(int ordinal);

    void setSortOrder(int ordinal);
}
