package com.galsario.remote.session.filemanger.fileutils;

import androidx.annotation.NonNull;

import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDescriptors {

    private static final Logger logger = LoggerFactory.getLogger("ST-File");

    /**
     * Returns null for null input. The path is the drive letter plus a colon, e.g. 'C' gives "C:".
     * MODE_DRIVE is used only when platform is 5.
     */
    public static FileDescriptor2 fromDrive(FileClient.DriveInfo driveInfo, boolean legacy, int platform) {
        if (null == driveInfo) return null;
        return new FileDescriptor2
                .Builder()
                .setLegacyFlag(legacy)
                .setDriveLetter(driveInfo.drive)
                .setFolder(true)
                .setPath(driveInfo.drive + ":")
                .setName(driveInfo.name)
                .setVisible(false)
                .setMode(5 != platform ? FileDescriptor2.MODE_DEFAULT : FileDescriptor2.MODE_DRIVE)
                .build();
    }

    /**
     * Null or empty input gives null, not an empty list. If every element maps to null, the result
     * is an empty list. The other list builders behave the same way.
     */
    public static List<FileDescriptor2> fromDrives(FileClient.DriveInfo[] driveInfos, boolean legacy, int platform) {
        if (null == driveInfos || 0 == driveInfos.length) return null;
        List<FileDescriptor2> list = new ArrayList<>();
        FileDescriptor2 descriptor;
        for (FileClient.DriveInfo info : driveInfos) {
            descriptor = fromDrive(info, legacy, platform);
            if (null != descriptor) list.add(descriptor);
        }
        return list;
    }

    public static FileDescriptor2 fromFile(FileClient.FileInfo fileInfo, String parent, boolean legacy, int platform) {
        if (null == fileInfo) return null;
        // platform 5 uses backslash as path separator
        char seperator = 5 == platform ? '\\' : '/';
        // A parent that is just the separator gets no second one: "/" + "a" gives "/a", while
        // "/home" gives "/home/a". On platform 5, "C:" gives "C:\a".
        if (String.valueOf(seperator).equals(parent)) {
            parent += fileInfo.name;
        } else {
            parent += seperator + fileInfo.name;
        }

        // Times arrive in seconds and are stored in milliseconds, e.g. 1700 becomes 1700000.
        // fileInfo.name must be non-null or build() throws.
        return new FileDescriptor2.Builder()
                .setLegacyFlag(legacy)
                .setSequence(fileInfo.sequence)
                .setFolder(fileInfo.isFolder())
                .setHidden(fileInfo.isHidden())
                .setAccessTime(fileInfo.accessTime * 1000L)
                .setModifiedTime(fileInfo.accessTime * 1000L)
                .setPath(parent)
                .setName(fileInfo.name)
                .setSize(fileInfo.size)
                .setVisible(false)
                .setMode(5 == platform ? FileDescriptor2.MODE_DRIVE : FileDescriptor2.MODE_DEFAULT)
                .build();
    }

    public static List<FileDescriptor2> fromFiles(FileClient.FileInfo[] fileInfos, String parent, boolean legacy, int platform) {
        if (null == fileInfos || 0 == fileInfos.length) return null;
        List<FileDescriptor2> list = new ArrayList<>();
        FileDescriptor2 descriptor;
        for (FileClient.FileInfo fileInfo : fileInfos) {
            descriptor = fromFile(fileInfo, parent, legacy, platform);
            if (null != descriptor) list.add(descriptor);
        }
        return list;
    }

    public static FileDescriptor2 fromJavaFile(File file, boolean legacy, String root) {
        // Hidden and nonexistent files are skipped, not described.
        if (null == file || !file.exists() || file.isHidden()) {
            return null;
        }
        FileDescriptor2.Builder builder = new FileDescriptor2.Builder()
                .setModifiedTime(file.lastModified())
                .setLegacyFlag(legacy)
                .setPath(file.getAbsolutePath())
                .setName(file.getName())
                .setSize(file.length())
                .setVisible(true)
                .setMode(FileDescriptor2.MODE_DEFAULT);

        if (file.isDirectory()) {
            // For folders, legacySize holds the direct child count, not a byte size.
            builder.setFolder(true).setLegacySize(countChildren(file));
        } else {
            builder.setFolder(false);
        }

        // legacyMode is 1 only when legacy is set and the absolute path equals root exactly;
        // otherwise it stays 0.
        if (legacy) {
            if (file.getAbsolutePath().equals(root)) {
                builder.setLegacyMode(1);
            } else {
                builder.setLegacyMode(0);
            }
        }
        return builder.build();
    }

    public static List<FileDescriptor2> fromJavaFiles(File[] files, boolean legacy, String root) {
        if (null == files || 0 == files.length) return null;
        List<FileDescriptor2> list = new ArrayList<>();
        FileDescriptor2 descriptor;
        for (File f : files) {
            descriptor = fromJavaFile(f, legacy, root);
            if (null != descriptor) list.add(descriptor);
        }
        return list;
    }

    private static long countChildren(@NonNull File file) {
        File[] files = file.listFiles();
        // listFiles gives null when the directory cannot be listed, which is counted as zero
        // children.
        if (null == files) return 0;
        return files.length;
    }

    public static FileDescriptor2 fromRootLink(FileClient.RootLinkInfo rootLinkInfo, boolean legacy, int platform) {
        if (null == rootLinkInfo) return null;
        return new FileDescriptor2.Builder()
                .setLegacyFlag(legacy)
                .setFolder(true)
                .setPath(rootLinkInfo.path)
                .setName(rootLinkInfo.name)
                .setRootLinkId(rootLinkInfo.rootLinkId)
                .setVisible(false)
                .setMode(5 != platform ? FileDescriptor2.MODE_DEFAULT : FileDescriptor2.MODE_DRIVE)
                .build();
    }

    public static List<FileDescriptor2> fromRootLinks(FileClient.RootLinkInfo[] rootLinkInfos, boolean legacy, int platform) {
        if (null == rootLinkInfos || 0 == rootLinkInfos.length) return null;
        List<FileDescriptor2> list = new ArrayList<>();
        FileDescriptor2 descriptor;
        for (FileClient.RootLinkInfo rli : rootLinkInfos) {
            descriptor = fromRootLink(rli, legacy, platform);
            if (null != descriptor) list.add(descriptor);
        }
        return list;
    }

    public static FileDescriptor2 fromPath(String file, boolean legacy, String root) {
        // Paths that StringUtils.isEmpty reports as empty give null before any File is created.
        if (StringUtils.isEmpty(file)) return null;
        return fromJavaFile(new File(file), legacy, root);
    }

    public static List<FileDescriptor2> fromPaths(String[] files, boolean legacy, String root) {
        if (null == files || 0 == files.length) return null;
        List<FileDescriptor2> list = new ArrayList<>();
        FileDescriptor2 descriptor;
        for (String f : files) {
            descriptor = fromPath(f, legacy, root);
            if (null != descriptor) list.add(descriptor);
        }
        return list;
    }
}
