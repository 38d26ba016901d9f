/*
 * Gson model for one computer record in the decrypted vault JSON, mapping six prefixed JSON keys
 * onto plain fields with getters and setters. VaultUtils reads an array of these records and
 * copies each one into a VaultEntry. Any key missing from the JSON leaves its field null.
 */
package com.galsario.remote.vault;

public class RemoteComputerJson {

    /**
     * The SerializedName values have to match the vault JSON keys exactly. Renaming a Java field
     * keeps the mapping, but changing an annotation stops that key from being read.
     */
    @com.google.gson.annotations.SerializedName("galsario_remote_computer_name")
    private String computerName;

    @com.google.gson.annotations.SerializedName("galsario_remote_computer_notes")
    private String notes;

    @com.google.gson.annotations.SerializedName("galsario_remote_computer_os_domain")
    private String osDomain;

    @com.google.gson.annotations.SerializedName("galsario_remote_computer_password")
    private String password;

    @com.google.gson.annotations.SerializedName("galsario_remote_computer_title")
    private String title;

    @com.google.gson.annotations.SerializedName("galsario_remote_computer_username")
    private String username;

    public String getComputerName() {
        return computerName;
    }

    public String getNotes() {
        return notes;
    }

    public String getOsDomain() {
        return osDomain;
    }

    public String getPassword() {
        return password;
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public void setComputerName(String computerName) {
        this.computerName = computerName;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOsDomain(String osDomain) {
        this.osDomain = osDomain;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
