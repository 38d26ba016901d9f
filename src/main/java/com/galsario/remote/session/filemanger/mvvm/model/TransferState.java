/*
 * Immutable payload of a listing result: the entries, a root flag and an error code. It is built
 * only through three static factories over a private Builder. fromRoot carries no files and goes
 * with START. of carries the entries for SUCCESS, and fromError carries the code for ERROR. Fields
 * not set by a factory keep their defaults: files null, root false, error 0.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;

import java.util.List;

public class TransferState {

    /**
     * Null unless the state was built by of, so readers must check it before iterating.
     */
    public final List<FileDescriptor2> files;
    @Deprecated
    public final boolean root;
    @Deprecated
    public final int error;

    private TransferState(Builder builder) {
        this.files = builder.files;
        this.root = builder.root;
        this.error = builder.error;
    }

    private static class Builder {
        private List<FileDescriptor2> files;
        @Deprecated
        private boolean root;
        @Deprecated
        private int error = 0;

        private TransferState build() {
            return new TransferState(this);
        }

        public Builder error(int error) {
            this.error = error;
            return this;
        }

        public Builder files(List<FileDescriptor2> files) {
            this.files = files;
            return this;
        }

        public Builder root(boolean root) {
            this.root = root;
            return this;
        }
    }

    public static TransferState fromError(int error) {
        return new Builder()
                .error(error)
                .build();
    }

    public static TransferState fromRoot(boolean root) {
        return new Builder()
                .root(root)
                .build();
    }

    public static TransferState of(List<FileDescriptor2> files, boolean root) {
        return new Builder()
                .root(root)
                .files(files)
                .build();
    }

    @Override
    public String toString() {
        return "FileListResult{" +
                "files=" + files +
                ", root=" + root +
                ", error=" + error +
                '}';
    }
}
