package com.galsario.remote;

import androidx.annotation.m0_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.b0_2;

import com.galsario.remote.session.filemanger.fileutils.FileInfo;
import com.galsario.remote.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class FileTransferViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");

    private final b0_2<Boolean> transferEnabled = new b0_2<>();
    private final b0_2<Boolean> selectAllEnabled = new b0_2<>();
    private final b0_2<Boolean> editEnabled = new b0_2<>();
    private final b0_2<Integer> sortType = new b0_2<>();
    /**
     * Starts with an empty list that setFileList reuses.
     */
    private final b0_2<List<FileInfo>> fileList = new b0_2<>(new ArrayList<>());
    private final b0_2<FileItem> currentItem = new b0_2<>();
    private final b0_2<Integer> viewType = new b0_2<>();


    //region getters

    public b0_2<List<FileInfo>> getFileList() {
        return fileList;
    }

    public b0_2<Integer> getViewType() {
        return viewType;
    }

    public b0_2<Integer> getSortType() {
        return sortType;
    }

    public b0_2<Boolean> getTransferEnabled() {
        return transferEnabled;
    }

    public b0_2<Boolean> getEditEnabled() {
        return editEnabled;
    }

    public b0_2<Boolean> getSelectAllEnabled() {
        return selectAllEnabled;
    }

    //endregion

    //region setters

    @m0_2
    public b0_2<List<FileInfo>> setFileList(List<FileInfo> list) {
        // The list from f() is cleared and refilled in place, then passed to r(). A null argument
        // leaves it empty rather than null.
        List<FileInfo> list2 = fileList.f();
        list2.clear();
        if (list == null) {
            fileList.r(list2);
            return fileList;
        }
        list2.addAll(list);
        fileList.r(list2);
        return fileList;
    }

    @m0_2
    public void setViewType(int type) {
        logger.trace("type:{}", type);
        Integer currentVal = viewType.f();
        // An unset value always counts as a change, so the first call always publishes. A repeated
        // value is not published again.
        final boolean isChanged = (currentVal == null || currentVal != type);
        if (!isChanged) {
            return;
        }
        viewType.r(type);
    }

    @m0_2
    public void setSortType(Integer type) {
        final Integer currentVal = sortType.f();
        final boolean isChanged = (currentVal == null || currentVal != type);
        if (!isChanged) {
            return;
        }

        sortType.r(type);
    }

    @m0_2
    public void setTransferEnabled(boolean enable) {
        final Boolean currentVal = transferEnabled.f();
        // The Boolean is unboxed to compare with enable. It is not null at that point, because
        // null already makes isChanged true.
        final boolean isChanged = (currentVal == null || currentVal != enable);
        if (!isChanged) {
            return;
        }
        transferEnabled.r(enable);
    }

    @m0_2
    public void setEditEnabled(boolean enable) {
        final Boolean currentVal = editEnabled.f();
        final boolean isChanged = (currentVal == null || currentVal != enable);
        if (!isChanged) {
            return;
        }
        editEnabled.r(enable);
    }

    @m0_2
    public void setSelectAllEnabled(boolean enable) {
        final Boolean currentVal = selectAllEnabled.f();
        final boolean isChanged = (currentVal == null || currentVal != enable);
        if (!isChanged) {
            return;
        }
        selectAllEnabled.r(enable);
    }

    //endregion

    //region item implementation

    public static class FileItem {
        /**
         * Two items are equal only if both path and isRoot match, and hashCode uses the same two
         * fields so the items work as map keys.
         */
        public FileItem(String path, boolean isRoot) {
            this.path = path;
            this.isRoot = isRoot;
        }

        public final String path;
        public final boolean isRoot;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FileItem fileItem = (FileItem) o;
            if (fileItem.isRoot != this.isRoot) return false;
            return ObjectUtils.equal(path, fileItem.path);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(path, isRoot);
        }
    }

    //endregion
}
