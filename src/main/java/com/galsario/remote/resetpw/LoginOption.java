/*
 * Holds three login settings for a reset run: auto-retry, global look-up and the look-up client
 * version. The constructor is private, so instances come from LoginOptionBuilder.build(). That
 * path copies the builder's fields and rejects a global look-up that has no version. The setters
 * for the two flags can still change an instance later, and they skip that check. equals and
 * hashCode cover all three fields.
 */
package com.galsario.remote.resetpw;

import android.text.TextUtils;

import com.galsario.remote.utils.ObjectsExt;

import java.io.Serializable;

public class LoginOption implements Serializable {
    private boolean autoRetry;
    private boolean globalLookUp;
    private String lookUpVersion;

    public String getLookUpVersion() {
        return lookUpVersion;
    }

    public boolean isGlobalLookUp() {
        return globalLookUp;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (null == obj) return false;
        if (getClass() != obj.getClass()) return false;

        LoginOption other = (LoginOption) obj;
        if (!ObjectsExt.nullSafeEquals(autoRetry, other.autoRetry)) return false;
        if (!ObjectsExt.nullSafeEquals(globalLookUp, other.globalLookUp)) return false;
        if (!ObjectsExt.nullSafeEquals(lookUpVersion, other.lookUpVersion)) return false;
        return true;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    public void setGlobalLookUp(boolean globalLookUp) {
        this.globalLookUp = globalLookUp;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal options land in the same
        // hash bucket.
        return ObjectsExt.deepHashCodeOf(autoRetry, globalLookUp, lookUpVersion);
    }

    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    /**
     * Runs on every build. A null builder throws IllegalArgumentException, and so does
     * globalLookUp=true with a null or empty version.
     */
    private LoginOption(LoginOptionBuilder builder) {
        if (builder == null)
            throw new IllegalArgumentException("IllegalArgumentException, LoginOption Builder should not be null");

        autoRetry = builder.autoRetry;
        globalLookUp = builder.globalLookUp;
        lookUpVersion = builder.lookUpVersion;

        // The check runs after copying, so it tests the final builder values. For example,
        // setGlobalLookUp(true) with no setLookUpVersion call fails here.
        if (globalLookUp && TextUtils.isEmpty(lookUpVersion))
            throw new IllegalArgumentException("IllegalArgumentException, LoginOption if enabled GlobalLookUp, version for LookUp should not be null");

    }

    public static class LoginOptionBuilder {
        /**
         * Auto-retry defaults to on. Global look-up defaults to off and the version to null, which
         * passes validation.
         */
        private boolean autoRetry = true;
        private boolean globalLookUp;
        private String lookUpVersion;

        public LoginOptionBuilder() {

        }

        /**
         * Copies all three fields from an existing option so one can be changed before rebuilding.
         * A null source leaves the builder as it was.
         */
        public LoginOptionBuilder from(LoginOption other) {
            if (other == null) return this;

            this.autoRetry = other.autoRetry;
            this.globalLookUp = other.globalLookUp;
            this.lookUpVersion = other.lookUpVersion;

            return this;
        }

        public LoginOption build() {
            return new LoginOption(this);
        }

        public LoginOptionBuilder setGlobalLookUp(boolean globalLookUp) {
            this.globalLookUp = globalLookUp;
            return this;
        }

        public LoginOptionBuilder setLookUpVersion(String lookUpVersion) {
            this.lookUpVersion = lookUpVersion;
            return this;
        }

        public LoginOptionBuilder setAutoRetry(boolean autoRetry) {
            this.autoRetry = autoRetry;
            return this;
        }
    }
}
