/*
 * Narrows a file item list in place to the items whose alias name contains a filter string,
 * optionally ignoring case.
 */
package com.galsario.file.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.file.datalist.SelectableFileItem;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;

import java.util.List;

public class FileListFilter {
    public static void filterByName(String filterName, @NonNull List<SelectableFileItem> fileItems, boolean caseInsensitive) {
        if (TextUtils.isEmpty(filterName) || fileItems.isEmpty()) {
            return;
        }

        // Walking from the end keeps removals from shifting indices not yet visited; an empty
        // filter or list leaves the list unchanged.
        for (int i = fileItems.size() - 1; i >= 0; i--) {
            SelectableFileItem fileItem = fileItems.get(i);
            FileDescriptor2 fd = fileItem.getTask();
            String aliasName = caseInsensitive ? fd.aliasName.toLowerCase() : fd.aliasName;
            String caseInsensitiveFilterName = caseInsensitive ? filterName.toLowerCase() : filterName;
            if (!aliasName.contains(caseInsensitiveFilterName)) {
                fileItems.remove(fileItem);
            }
        }
    }
}
