/*
 * Serializable set of login choices, built through LoginOptionBuilder because the constructor is
 * private, and compared by value across all eight fields. The builder starts with clearPassword
 * true and every other flag false. Its build runs the constructor's check that global lookup comes
 * with a lookup version. A few setters allow later changes to a built object, and LoginDataManager
 * reads isLookupEnabled to decide whether the account store receives the session values.
 */
package com.galsario.remote.login;

import android.text.TextUtils;

import com.galsario.remote.utils.ObjectsExt;

import java.io.Serializable;

public class LoginOption implements Serializable {
    private boolean saveAccount;
    private boolean autoSignIn;
    private String  account;
    private boolean rememberPassword;
    private boolean clearPassword;
    private boolean globalLookup;
    private String  lookupVersion;
    private boolean lookupEnabled;

    /**
     * Booleans are boxed for nullSafeEquals; only account and lookupVersion can actually be null.
     * A field added to the class must be added here and to hashCode together.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginOption that = (LoginOption) o;
        return
                ObjectsExt.nullSafeEquals(saveAccount, that.saveAccount) &&
                        ObjectsExt.nullSafeEquals(autoSignIn, that.autoSignIn) &&
                        ObjectsExt.nullSafeEquals(account, that.account) &&
                        ObjectsExt.nullSafeEquals(rememberPassword, that.rememberPassword) &&
                        ObjectsExt.nullSafeEquals(clearPassword, that.clearPassword) &&
                        ObjectsExt.nullSafeEquals(globalLookup, that.globalLookup) &&
                        ObjectsExt.nullSafeEquals(lookupVersion, that.lookupVersion) &&
                        ObjectsExt.nullSafeEquals(lookupEnabled, that.lookupEnabled);
    }

    /**
     * Hashes the same fields that equals compares, so equal options produce equal hashes.
     */
    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(saveAccount, autoSignIn, account, rememberPassword, clearPassword, globalLookup, lookupVersion, lookupEnabled);
    }

    public String getLookupVersion() {
        return lookupVersion;
    }

    public String getAccount() {
        return account;
    }

    public boolean isAutoSignIn() {
        return autoSignIn;
    }

    public boolean isSaveAccount() {
        return saveAccount;
    }

    public boolean isGlobalLookup() {
        return globalLookup;
    }

    public boolean isClearPassword() {
        return clearPassword;
    }

    public boolean isLookupEnabled() {
        return lookupEnabled;
    }

    public boolean isRememberPassword() {
        return rememberPassword;
    }

    public void setAutoSignIn(boolean autoSignIn) {
        this.autoSignIn = autoSignIn;
    }

    /**
     * A value set through this setter skips the version check that the constructor performs.
     */
    public void setGlobalLookup(boolean globalLookup) {
        this.globalLookup = globalLookup;
    }

    public void setClearPassword(boolean clearPassword) {
        this.clearPassword = clearPassword;
    }

    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Collects values for a LoginOption. build throws when global lookup is on without a version.
     */
    public static class LoginOptionBuilder {
        boolean saveAccount;
        boolean autoSignIn;
        String  account;
        boolean rememberPassword;

        private boolean globalLookup;
        private String  lookupVersion;
        private boolean lookupEnabled;

        /**
         * Defaults to true, unlike the other flags, so built options clear the password unless
         * told not to.
         */
        private boolean clearPassword = true;


        public LoginOption build() {
            return new LoginOption(this);
        }


        /**
         * Copies the base option's values into this builder so callers can change a few and build
         * again. A null base leaves the builder unchanged.
         */
        public LoginOptionBuilder from(final LoginOption base) {
            if (base == null) {
                return this;
            }
            this.saveAccount = base.saveAccount;
            this.autoSignIn = base.autoSignIn;
            this.account = base.account;
            this.rememberPassword = base.rememberPassword;
            this.clearPassword = base.clearPassword;
            this.globalLookup = base.globalLookup;
            this.lookupVersion = base.lookupVersion;
            return this;
        }

        public LoginOptionBuilder setGlobalLookup(final boolean globalLookup) {
            this.globalLookup = globalLookup;
            return this;
        }

        public LoginOptionBuilder setAutoSignIn(final boolean autoSignIn) {
            this.autoSignIn = autoSignIn;
            return this;
        }

        public LoginOptionBuilder setSaveAccount(final boolean saveAccount) {
            this.saveAccount = saveAccount;
            return this;
        }

        public LoginOptionBuilder setLookupVersion(final String lookupVersion) {
            this.lookupVersion = lookupVersion;
            return this;
        }

        public LoginOptionBuilder setClearPassword(boolean clearPassword) {
            this.clearPassword = clearPassword;
            return this;
        }

        public LoginOptionBuilder setLookupEnabled(final boolean enabled) {
            this.lookupEnabled = enabled;
            return this;
        }

        public LoginOptionBuilder setRememberPassword(final boolean password) {
            this.rememberPassword = password;
            return this;
        }

        public LoginOptionBuilder setAccount(final String account) {
            this.account = account;
            return this;
        }
    }

    /**
     * Copies the builder's fields first and validates afterwards, so the check sees the final
     * values. Example: globalLookup true with lookupVersion null or "" throws; any non-empty
     * version passes; with globalLookup false, a missing version is accepted.
     */
    private LoginOption(LoginOptionBuilder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginOption Builder should not be null");
        }
        this.saveAccount = builder.saveAccount;
        this.autoSignIn = builder.autoSignIn;
        this.account = builder.account;
        this.rememberPassword = builder.rememberPassword;
        this.clearPassword = builder.clearPassword;
        this.globalLookup = builder.globalLookup;
        this.lookupVersion = builder.lookupVersion;
        this.lookupEnabled = builder.lookupEnabled;

        if (globalLookup && TextUtils.isEmpty(lookupVersion)) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginOption if enabled GlobalLookUp, version for LookUp should not be null");
        }
    }
}
