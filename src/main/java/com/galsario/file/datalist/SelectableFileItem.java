/*
 * Wraps a FileDescriptor2 with a mutable selection flag; isReady and isBusy read the descriptor's
 * folder and hidden fields.
 */
package com.galsario.file.datalist;

import androidx.annotation.NonNull;

import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;

import java.io.Serializable;

public class SelectableFileItem implements Serializable {

    private final FileDescriptor2 task;

    /**
     * Defaults to false; it is the only state this wrapper changes.
     */
    private boolean selected;

    public SelectableFileItem(@NonNull FileDescriptor2 task) {
        this.task = task;
    }

    public FileDescriptor2 getTask() {
        return task;
    }

    public boolean isReady() {
        return task.folder;
    }

    public boolean isBusy() {
        return task.hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
