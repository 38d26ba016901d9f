/*
 * Serializable record of one stored computer login, with six string fields that can only be read
 * through getters. Instances come only from the nested Builder, which writes directly into the one
 * VaultEntry it holds and returns that same object from build. The Builder's copy constructor
 * starts from an existing entry's field values.
 */
package com.galsario.remote.vault;

import java.io.Serializable;

public class VaultEntry implements Serializable {
    private String computerName;
    private String username;
    private String password;
    private String osDomain;
    private String title;
    private String notes;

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

    /**
     * Private, so every instance is created through Builder.
     */
    private VaultEntry() {
    }

    public static class Builder {
        private VaultEntry entry;

        /**
         * Returns the held instance, not a copy. A with call made after build therefore also
         * changes the entry already returned, and calling build twice gives the same object.
         */
        public  VaultEntry build() {
            return this.entry;
        }

        /**
         * Copies the six references into a new entry, so later with calls leave the source entry
         * unchanged.
         */
        public Builder(VaultEntry that) {
            this.entry = new VaultEntry();
            this.entry.title = that.title;
            this.entry.computerName = that.computerName;
            this.entry.username = that.username;
            this.entry.password = that.password;
            this.entry.osDomain = that.osDomain;
            this.entry.notes = that.notes;
        }

        public Builder() {
            this.entry = new VaultEntry();
        }

        public Builder withComputerName(String computerName) {
            this.entry.computerName = computerName;
            return this;
        }

        public Builder withNotes(String notes) {
            this.entry.notes = notes;
            return this;
        }

        public Builder withOsDomain(String osDomain) {
            this.entry.osDomain = osDomain;
            return this;
        }

        public Builder withPassword(String password) {
            this.entry.password = password;
            return this;
        }

        public Builder withTitle(String title) {
            this.entry.title = title;
            return this;
        }

        public Builder withUsername(String username) {
            this.entry.username = username;
            return this;
        }
    }

}
