package com.galsario.remote.session.filemanger.fileutils;

import android.os.Parcel;
import android.os.Parcelable;

import com.galsario.remote.utils.FileUtils2;
import com.galsario.remote.utils.ObjectsExt;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Parcelable and Serializable file entry; every field except extra is final and set through
 * Builder or a Parcel.
 */
public class FileDescriptor2 implements Parcelable, Serializable {
    public final String path;
    public final boolean visible;
    public final int rootLinkId;
    public final long size;
    public final boolean folder;
    /**
     * Title and summary both depend on mode as well as path, so the same path can split
     * differently under MODE_DRIVE.
     */
    public String getTitle() {
        return FileUtils2.getFileName(path, mode);
    }

    public String getSummary() {
        return FileUtils2.getParentPath(path, mode);
    }
    public final boolean hidden;
    public final long accessTime;
    public final long createTime;
    public final long modifiedTime;
    public final short sequence;
    public final int level;
    public final char driveLetter;
    /**
     * The only mutable field. Builder never sets it, so it stays null until assigned. It is not
     * part of equals or hashCode.
     */
    public String extra;
    @Deprecated public final long legacySize;
    @Deprecated public final boolean legacyFlag;
    @Deprecated public final int legacyMode;
    public final String aliasName;
    public final int mode;

    @Retention(RetentionPolicy.SOURCE)
    public @interface FileFlag { }

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_DRIVE = 1;
    public static final int MODE_LINK = 2;

    /**
     * Identity is path, aliasName, visible and mode only. Two entries that differ in size, times,
     * folder or hidden still compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileDescriptor2 that = (FileDescriptor2) o;
        return visible == that.visible && mode == that.mode &&
                ObjectsExt.nullSafeEquals(path, that.path) &&
                ObjectsExt.nullSafeEquals(aliasName, that.aliasName);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals so equal entries hash alike; keep both in step.
        return ObjectsExt.deepHashCodeOf(path, visible, aliasName, mode);
    }

    @Override
    public String toString() {
        return "FileDescriptor{" +
                "path='" + path + '\'' +
                ", size=" + size +
                '}';
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor's read order field for field; adding a
     * field means changing both in the same position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeByte(visible ? (byte) 1 : (byte) 0);
        dest.writeByte(folder ? (byte) 1 : (byte) 0);
        dest.writeByte(hidden ? (byte) 1 : (byte) 0);
        dest.writeLong(accessTime);
        dest.writeLong(createTime);
        dest.writeLong(modifiedTime);
        // The short is widened to int here and narrowed back on read.
        dest.writeInt(sequence);
        dest.writeInt(level);
        dest.writeInt(rootLinkId);
        // The char is written as its int code and cast back to char on read.
        dest.writeInt(driveLetter);
        dest.writeString(extra);
        dest.writeLong(legacySize);
        dest.writeByte(legacyFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(legacyMode);
        dest.writeString(aliasName);
        dest.writeInt(mode);
    }

    private FileDescriptor2(Builder builder) {
        this.path = builder.path;
        this.aliasName = builder.name;
        this.size = builder.size;
        this.sequence = builder.sequence;
        this.level = builder.level;
        this.accessTime = builder.accessTime;
        this.createTime = builder.createTime;
        this.modifiedTime = builder.modifiedTime;
        this.rootLinkId = builder.rootLinkId;
        this.driveLetter = builder.driveLetter;
        this.visible = builder.visible;
        this.folder = builder.folder;
        this.hidden = builder.hidden;
        this.legacySize = builder.legacySize;
        this.legacyFlag = builder.legacyFlag;
        this.legacyMode = builder.legacyMode;
        this.mode = builder.mode;

        // Builder leaves path and name null by default, so build() throws unless both setPath and
        // setName were called.
        if (null == path) {
            throw new IllegalArgumentException("FileInfoBase's path should not null");
        }

        if (null == aliasName) {
            throw new IllegalArgumentException("FileInfoBase's aliasName should not null");
        }
    }

    public static final Creator<FileDescriptor2> CREATOR = new Creator<FileDescriptor2>() {
        public FileDescriptor2 createFromParcel(Parcel in) {
            return new FileDescriptor2(in);
        }

        public FileDescriptor2[] newArray(int size) {
            return new FileDescriptor2[size];
        }
    };

    protected FileDescriptor2(Parcel in) {
        this.path = in.readString();
        this.size = in.readLong();
        this.visible = in.readByte() != 0;
        this.folder = in.readByte() != 0;
        this.hidden = in.readByte() != 0;
        this.accessTime = in.readLong();
        this.createTime = in.readLong();
        this.modifiedTime = in.readLong();
        this.sequence = (short) in.readInt();
        this.level = in.readInt();
        this.rootLinkId = in.readInt();
        this.driveLetter = (char) in.readInt();
        this.extra = in.readString();
        this.legacySize = in.readLong();
        this.legacyFlag = in.readByte() != 0;
        this.legacyMode = in.readInt();
        this.aliasName = in.readString();
        this.mode = in.readInt();

        // The same null checks as the Builder path, so a parcel with a null path or aliasName
        // fails to unparcel.
        if (null == path) {
            throw new IllegalArgumentException("FileInfoBase's path should not null");
        }

        if (null == aliasName) {
            throw new IllegalArgumentException("FileInfoBase's aliasName should not null");
        }
    }

    public static class Builder {

        private String path;
        private String name;
        private short sequence;
        private int level;
        private long accessTime;
        private long createTime;
        private long modifiedTime;
        private int rootLinkId;
        private char driveLetter;
        /**
         * Entries default to visible with MODE_DEFAULT; everything else starts at zero, false or
         * null.
         */
        private boolean visible = true;
        private boolean folder;
        private boolean hidden;
        @Deprecated private long legacySize;
        @Deprecated private boolean legacyFlag;
        @Deprecated private int legacyMode;
        private int mode = MODE_DEFAULT;
        private long size;

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setSequence(short sequence) {
            this.sequence = sequence;
            return this;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder setAccessTime(long accessTime) {
            this.accessTime = accessTime;
            return this;
        }

        public Builder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setModifiedTime(long modifiedTime) {
            this.modifiedTime = modifiedTime;
            return this;
        }

        public Builder setRootLinkId(int rootLinkId) {
            this.rootLinkId = rootLinkId;
            return this;
        }

        public Builder setDriveLetter(char driveLetter) {
            this.driveLetter = driveLetter;
            return this;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setFolder(boolean folder) {
            this.folder = folder;
            return this;
        }

        public Builder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public Builder setLegacySize(long legacySize) {
            this.legacySize = legacySize;
            return this;
        }

        public Builder setLegacyFlag(boolean flag) {
            this.legacyFlag = flag;
            return this;
        }

        public Builder setLegacyMode(int legacyMode) {
            this.legacyMode = legacyMode;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setSize(long size) {
            this.size = size;
            return this;
        }

        public FileDescriptor2 build() {
            return new FileDescriptor2(this);
        }
    }
}
