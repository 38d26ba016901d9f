/*
 * Sign-up settings: an enabled flag, whether the global lookup runs, and the version string that
 * SignUpAgentImpl sends as the lookup's client version. Built through Builder, whose build
 * requires a non-empty version when lookup is enabled. The two flags stay mutable afterwards,
 * while the version is final. equals and hashCode cover all three fields.
 */
package com.galsario.remote.signup.model;

import android.text.TextUtils;

import com.galsario.remote.utils.ObjectsExt;

import java.io.Serializable;

public class SignUpOption implements Serializable {

    private boolean enabled;

    /* enabled lookup */
    private boolean globalLookUpEnabled;

    private final String lookUpVersion;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SignUpOption that = (SignUpOption) o;
        return ObjectsExt.nullSafeEquals(this.enabled, that.enabled) &&
                ObjectsExt.nullSafeEquals(this.globalLookUpEnabled, that.globalLookUpEnabled) &&
                ObjectsExt.nullSafeEquals(this.lookUpVersion, that.lookUpVersion);
    }

    public boolean isGlobalLookUpEnabled() {
        return globalLookUpEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getVersion() {
        return lookUpVersion;
    }

    /**
     * Hashes the same three fields that equals compares, so equal options give equal hashes.
     */
    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(enabled, globalLookUpEnabled, lookUpVersion);
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Changes the flag after construction. The non-empty version rule is checked only in the
     * constructor.
     */
    public void setGlobalLookUpEnabled(boolean enable) {
        globalLookUpEnabled = enable;
    }

    private SignUpOption(Builder builder) {
        if (null == builder) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginOption Builder should not be null");
        }

        enabled = builder.enabled;
        globalLookUpEnabled = builder.globalLookUpEnabled;
        lookUpVersion = builder.version;

        // Example: lookup on with version null or "" throws. Lookup off accepts any version,
        // including null.
        if (globalLookUpEnabled && TextUtils.isEmpty(lookUpVersion)) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginOption if enabled GlobalLookUp, version for LookUp should not be null");
        }
    }

    public static class Builder {
        /**
         * A fresh Builder yields enabled true and lookup false, so build succeeds without a
         * version.
         */
        private boolean enabled = true;

        /* enabled lookup */
        private boolean globalLookUpEnabled;

        private String version;

        public SignUpOption build() {
            return new SignUpOption(this);
        }

        /**
         * Copies all three fields. A null source leaves the builder unchanged.
         */
        public Builder from(SignUpOption obj) {
            if (null == obj) return this;
            enabled = obj.enabled;
            globalLookUpEnabled = obj.globalLookUpEnabled;
            version = obj.lookUpVersion;
            return this;
        }

        public Builder setGlobalLookUpEnabled(boolean enable) {
            this.globalLookUpEnabled = enable;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setEnabled(boolean enable) {
            this.enabled = enable;
            return this;
        }
    }
}
