/*
 * Describes an update: a download url, a size, sha1 and sha256 strings, a version, a package name
 * and a product code. It also holds release notes in html, text and url forms with their own
 * sha256 and size, plus a nested backend_info object. Gson fills every field by its annotated key,
 * and the setters allow building an instance in code.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikUpdateJson {

    /**
     * backend_info is read as a nested object through BraravikBackendInfoJson and is null when the
     * key is missing.
     */
    @SerializedName("backend_info")
    private BraravikBackendInfoJson backendInfo;
    @SerializedName("notes_html")
    private String notesHtml;
    @SerializedName("notes_sha256")
    private String notesSha256;
    /**
     * notes_size and size are ints, so a value above 2147483647 makes Gson fail the parse, and an
     * absent key reads as 0 rather than as unknown.
     */
    @SerializedName("notes_size")
    private int notesSize;
    @SerializedName("notes_txt")
    private String notesTxt;
    @SerializedName("notes_url")
    private String notesUrl;
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("product_code")
    private String productCode;
    /**
     * The hash values are kept as the strings that were sent. Nothing here compares them with
     * downloaded data, so any such check falls to the caller.
     */
    @SerializedName("sha1")
    private String sha1;
    @SerializedName("sha256")
    private String sha256;
    @SerializedName("size")
    private int size;
    @SerializedName("url")
    private String url;
    @SerializedName("version")
    private String version;

    public BraravikBackendInfoJson getBackendInfo() {
        return backendInfo;
    }

    public String getNotesHtml() {
        return notesHtml;
    }

    public String getNotesSha256() {
        return notesSha256;
    }

    public int getNotesSize() {
        return notesSize;
    }

    public String getNotesTxt() {
        return notesTxt;
    }

    public String getNotesUrl() {
        return notesUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSha1() {
        return sha1;
    }

    public String getSha256() {
        return sha256;
    }

    public int getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setBackendInfo(BraravikBackendInfoJson backendInfo) {
        this.backendInfo = backendInfo;
    }

    public void setNotesHtml(String notesHtml) {
        this.notesHtml = notesHtml;
    }

    public void setNotesSha256(String notesSha256) {
        this.notesSha256 = notesSha256;
    }

    public void setNotesSize(int notesSize) {
        this.notesSize = notesSize;
    }

    public void setNotesTxt(String notesTxt) {
        this.notesTxt = notesTxt;
    }

    public void setNotesUrl(String notesUrl) {
        this.notesUrl = notesUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
