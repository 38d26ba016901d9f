/*
 * Immutable set of inputs for one log upload run, assembled through Builder and checked in the
 * private constructor. The upload reason is taken up front by the Builder constructor.
 * Credentials, lookup version and log folder are set through chained setters, and build throws
 * IllegalArgumentException when any of these is missing. address is optional, and whether it is
 * empty decides which path SendLogAgentImpl.start takes.
 */
package com.galsario.remote.preference.sendlog;

import com.galsario.braravik.api.UploadLogApi;

import app.util.UrlUtils;

import java.io.File;

public class SendLogArgument {
    public final String username;
    public final String password;
    public final String lookupVersion;
    public final File logFolder;
    public final UploadLogApi.UploadReason reason;
    public final String address;

    @Override
    public String toString() {
        // Leaves out the password; start logs this string at trace level.
        return "SendLogArgument{" +
                "username='" + username + '\'' +
                ", lookupVersion='" + lookupVersion + '\'' +
                ", logFolder=" + logFolder +
                ", address='" + address + '\'' +
                ", reason=" + reason +
                '}';
    }

    private SendLogArgument(Builder builder) {
        username = builder.username;
        password = builder.password;
        lookupVersion = builder.lookupVersion;
        logFolder = builder.logFolder;
        reason = builder.reason;
        address = builder.address;

        // Fields are assigned before validation, but a failed check throws, so no instance with a
        // missing required value is returned. address is not checked and may be null.
        if (reason == null) {
            throw new IllegalArgumentException("reason is null");
        }
        if (UrlUtils.isEmpty(username)) {
            throw new IllegalArgumentException("username is null");
        }
        if (UrlUtils.isEmpty(password)) {
            throw new IllegalArgumentException("password is null");
        }
        if (UrlUtils.isEmpty(lookupVersion)) {
            throw new IllegalArgumentException("lookup version is null");
        }
        if (logFolder == null) {
            throw new IllegalArgumentException("log folder is null");
        }
    }

    public static class Builder {
        private String username;
        private String password;
        private String lookupVersion;
        private File logFolder;
        private String address;
        private UploadLogApi.UploadReason reason;

        /**
         * The reason is required here, but a null one is rejected only when build runs.
         */
        public Builder(UploadLogApi.UploadReason reason) {
            this.reason = reason;
        }

        public Builder withAddress(String address) {
            this.address = address;
            return this;
        }

        /**
         * Throws IllegalArgumentException from the constructor when a required value is missing or
         * empty.
         */
        public SendLogArgument build() {
            return new SendLogArgument(this);
        }

        public Builder withLogFolder(File folder) {
            this.logFolder = folder;
            return this;
        }

        public Builder withLookupVersion(String lookupVersion) {
            this.lookupVersion = lookupVersion;
            return this;
        }

        public Builder withPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder withUsername(String username) {
            this.username = username;
            return this;
        }
    }
}
