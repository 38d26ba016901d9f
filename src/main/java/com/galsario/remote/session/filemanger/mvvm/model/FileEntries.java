/*
 * Immutable result of a file operation, holding an operation type and an error code. Instances
 * come only from the three static factories, which fill a private Builder whose error defaults to
 * 0. failure sets both fields. pending and success set only opType, so both give error 0, and the
 * surrounding FileResult status is what tells them apart.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

public class FileEntries {

    public final int opType;
    public final int error;

    private FileEntries(Builder builder) {
        this.opType = builder.opType;
        this.error = builder.error;
    }

    private static class Builder {
        private int opType;
        private int error = 0;

        private FileEntries build() {
            return new FileEntries(this);
        }

        public Builder error(int error) {
            this.error = error;
            return this;
        }

        public Builder opType(int opType) {
            this.opType = opType;
            return this;
        }
    }

    public static FileEntries failure(int opType, int error) {
        return new Builder()
                .opType(opType)
                .error(error)
                .build();
    }

    public static FileEntries pending(int opType) {
        return new Builder()
                .opType(opType)
                .build();
    }

    public static FileEntries success(int opType) {
        return new Builder()
                .opType(opType)
                .build();
    }

    @Override
    public String toString() {
        return "FileOpResult{" +
                "opType=" + opType +
                ", error=" + error +
                '}';
    }
}
