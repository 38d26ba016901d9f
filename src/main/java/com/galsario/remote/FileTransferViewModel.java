/*
 * Holds the file-transfer screen's UI state in LiveData fields that views observe through the
 * getters. The setters must run on the main thread. Except for the file list, each setter compares
 * against the current value and skips setValue when nothing changed, so observers are not notified
 * again. A field that is still unset holds null, which always counts as a change, so the first
 * call to each setter always publishes. FileItem is a small value type that pairs a path with a
 * root marker.
 */
package com.galsario.remote;

import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;
import com.galsario.remote.utils.ObjectsExt;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class FileTransferViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");

    private final MutableLiveData<Boolean> transferEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> selectAllEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> editEnabled = new MutableLiveData<>();
    private final MutableLiveData<Integer> sortType = new MutableLiveData<>();
    /**
     * Unlike the other fields, this one starts with an empty list, so setFileList can clear
     * getValue() without a null check.
     */
    private final MutableLiveData<List<FileDescriptor2>> fileList = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<FileItem> currentItem = new MutableLiveData<>();
    private final MutableLiveData<Integer> viewType = new MutableLiveData<>();


    //region getters

    public MutableLiveData<List<FileDescriptor2>> getFileList() {
        // The getters hand out the MutableLiveData itself, so callers can also set values directly
        // and bypass the change checks in the setters.
        return fileList;
    }

    public MutableLiveData<Integer> getViewType() {
        return viewType;
    }

    public MutableLiveData<Integer> getSortType() {
        return sortType;
    }

    public MutableLiveData<Boolean> getTransferEnabled() {
        return transferEnabled;
    }

    public MutableLiveData<Boolean> getEditEnabled() {
        return editEnabled;
    }

    public MutableLiveData<Boolean> getSelectAllEnabled() {
        return selectAllEnabled;
    }

    //endregion

    //region setters

    @MainThread
    public MutableLiveData<List<FileDescriptor2>> setFileList(List<FileDescriptor2> list) {
        // The list from getValue() is cleared and refilled in place, then passed to setValue(). A null argument
        // leaves it empty rather than null.
        List<FileDescriptor2> files = fileList.getValue();
        files.clear();
        if (list == null) {
            fileList.setValue(files);
            return fileList;
        }
        files.addAll(list);
        // LiveData dispatches on every setValue, even when the same list instance is passed again,
        // so observers are notified each time.
        fileList.setValue(files);
        return fileList;
    }

    @MainThread
    public void setViewType(int type) {
        logger.trace("type:{}", type);
        Integer currentVal = viewType.getValue();
        // currentVal is unboxed for the int comparison. Example: current 2 and type 2 returns
        // early, while current null and type 2 stores 2.
        final boolean isChanged = (currentVal == null || currentVal != type);
        if (!isChanged) {
            return;
        }
        viewType.setValue(type);
    }

    @MainThread
    public void setSortType(Integer type) {
        final Integer currentVal = sortType.getValue();
        final boolean isChanged = (currentVal == null || currentVal != type);
        if (!isChanged) {
            return;
        }

        sortType.setValue(type);
    }

    @MainThread
    public void setTransferEnabled(boolean enable) {
        final Boolean currentVal = transferEnabled.getValue();
        // The Boolean is unboxed here, so true compared with true returns early, and a null
        // current value always stores the new flag.
        final boolean isChanged = (currentVal == null || currentVal != enable);
        if (!isChanged) {
            return;
        }
        transferEnabled.setValue(enable);
    }

    @MainThread
    public void setEditEnabled(boolean enable) {
        final Boolean currentVal = editEnabled.getValue();
        final boolean isChanged = (currentVal == null || currentVal != enable);
        if (!isChanged) {
            return;
        }
        editEnabled.setValue(enable);
    }

    @MainThread
    public void setSelectAllEnabled(boolean enable) {
        final Boolean currentVal = selectAllEnabled.getValue();
        final boolean isChanged = (currentVal == null || currentVal != enable);
        if (!isChanged) {
            return;
        }
        selectAllEnabled.setValue(enable);
    }

    //endregion

    //region item implementation

    public static class FileItem {
        public FileItem(String path, boolean isRoot) {
            this.path = path;
            this.isRoot = isRoot;
        }

        public final String path;
        public final boolean isRoot;

        /**
         * Two items are equal only if they are of the exact same class, have the same isRoot, and
         * have paths that are equal or both null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FileItem fileItem = (FileItem) o;
            if (fileItem.isRoot != this.isRoot) return false;
            return ObjectsExt.nullSafeEquals(path, fileItem.path);
        }

        @Override
        public int hashCode() {
            // The hash is built from the same two fields that equals compares.
            return ObjectsExt.deepHashCodeOf(path, isRoot);
        }
    }

    //endregion
}
