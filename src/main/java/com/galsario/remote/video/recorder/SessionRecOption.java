/*
 * Immutable set of recording options: absolute and relative storage paths, a size limit in bytes,
 * auto start, and whether a device policy imposed them. Instances are made only through Builder,
 * and OptionProvider is how callers obtain one.
 */
package com.galsario.remote.video.recorder;

public class SessionRecOption {
    public final String storagePath;
    public final String relativePath;
    /**
     * Bytes; a value of 0 or less makes StorageCheckTask skip trimming.
     */
    public final long limitSize;
    public final boolean autoStart;
    /**
     * True when a device policy forced recording rather than user preferences.
     */
    public final boolean managed;

    @Override
    public String toString() {
        return "SessionRecOption{" +
                "storagePath='" + storagePath + '\'' +
                ", relativePath='" + relativePath + '\'' +
                ", limitSize=" + limitSize +
                ", autoStart=" + autoStart +
                ", managed=" + managed +
                '}';
    }

    public interface OptionProvider {
        SessionRecOption get();
    }

    /**
     * The values are read from the builder at build time, so changing the builder afterwards does
     * not alter an option already built.
     */
    private SessionRecOption(Builder builder) {
        storagePath = builder.storagePath;
        relativePath = builder.relativePath;
        limitSize = builder.limitSize;
        autoStart = builder.autoStart;
        managed = builder.managed;
    }

    /**
     * Fields left unset build as null, 0 or false.
     */
    public static class Builder {
        private String storagePath;
        private String relativePath;
        private long limitSize;
        private boolean autoStart;
        private boolean managed;

        public Builder setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        public SessionRecOption build() {
            return new SessionRecOption(this);
        }

        public Builder setLimitSize(long limitSize) {
            this.limitSize = limitSize;
            return this;
        }

        public Builder setManaged(boolean managed) {
            this.managed = managed;
            return this;
        }

        public Builder setRelativePath(String relativePath) {
            this.relativePath = relativePath;
            return this;
        }

        public Builder setStoragePath(String storagePath) {
            this.storagePath = storagePath;
            return this;
        }
    }

}
