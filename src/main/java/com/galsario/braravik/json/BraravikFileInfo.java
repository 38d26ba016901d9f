/*
 * This is a Gson-mapped description of one file to fetch: a source URL, a destination path, an
 * optional checksum and two switches. It has setters so it can also be built in code and
 * serialized. create_dir, dest_path and file_url are bound by annotation to camelCase fields.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikFileInfo {
    /**
     * createDir and overwrite are primitive booleans, so both read false when their keys are
     * absent.
     */
    @SerializedName("create_dir")
    private boolean createDir;

    @SerializedName("dest_path")
    private String destPath;

    @SerializedName("file_url")
    private String fileUrl;

    private boolean overwrite;

    private String checksum;

    public String getChecksum() {
        return checksum;
    }

    public String getDestPath() {
        return destPath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public boolean isCreateDir() {
        return createDir;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setCreateDir(boolean createDir) {
        this.createDir = createDir;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }
}
