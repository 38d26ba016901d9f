/*
 * Holds the inputs for one login attempt and checks them as it is built: an account with a
 * non-empty id and non-null options. All fields are fixed once built except fqdn, which LoginAgent
 * sets after a successful lookup. Instances are created only through LoginArgumentBuilder, which
 * can also start from an existing argument.
 */
package com.galsario.remote.login;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.keystore.BraravikCipherBean;
import com.galsario.remote.AccountItem;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.utils.ObjectsExt;

public class LoginArgument {

    private final AccountItem account;

    private final LoginOption options;
    /**
     * LoginAgent sends this value as the lookup request's region code.
     */
    private final String authToken;//RegionCode
    private final String appKey;
    private final String deviceName;
    /**
     * LoginAgent passes this to the login task builder's withPassword.
     */
    private final String userAgent;
    @Nullable
    public final BraravikCipherBean keyStore;

    /**
     * Mutable because the lookup result is attached after construction.
     */
    private FqdnBean fqdn;

    private LoginArgument(LoginArgumentBuilder loginArgumentBuilder) {
        if (loginArgumentBuilder == null) {
            throw new IllegalArgumentException(
                    "IllegalArgumentException, LoginArgument Builder should not be null");
        } else {
            account = loginArgumentBuilder.account;
            options = loginArgumentBuilder.options;
            appKey = loginArgumentBuilder.appKey;
            authToken = loginArgumentBuilder.authToken;
            deviceName = loginArgumentBuilder.deviceName;
            userAgent = loginArgumentBuilder.userAgent;
            keyStore = loginArgumentBuilder.keyStore;
            fqdn = loginArgumentBuilder.fqdn;
        }

        // A missing account or empty account id, or missing options, fails construction with
        // IllegalArgumentException.
        if ((account == null) || (TextUtils.isEmpty(account.accountId))) {
            throw new IllegalArgumentException(
                    "IllegalArgumentException, LoginArgument user account should not be null");
        }
        if (options == null) {
            throw new IllegalArgumentException(
                    "IllegalArgumentException, LoginArgument option should not be null");
        }
    }

    /**
     * Compares account, options, fqdn, keyStore and deviceName; authToken, appKey and userAgent
     * are ignored. Because fqdn can change after construction, equality and the hash code can
     * change with it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        LoginArgument argument = (LoginArgument) o;
        return ObjectsExt.nullSafeEquals(account, argument.account) &&
                ObjectsExt.nullSafeEquals(options, argument.options) &&
                ObjectsExt.nullSafeEquals(fqdn, argument.fqdn) &&
                ObjectsExt.nullSafeEquals(keyStore, argument.keyStore) &&
                ObjectsExt.nullSafeEquals(deviceName, argument.deviceName);
    }

    public AccountItem getAccount() {
        return account;
    }

    public FqdnBean getFqdn() {
        return fqdn;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal arguments hash alike.
        return ObjectsExt.deepHashCodeOf(account, options, fqdn, keyStore, deviceName);
    }

    public String getDeviceName() {
        // A null device name is returned as an empty string.
        return deviceName == null ? "" : deviceName;
    }

    public LoginOption getOptions() {
        return options;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setFqdn(FqdnBean fqdn) {
        this.fqdn = fqdn;
    }

    public static class LoginArgumentBuilder {

        AccountItem account;

        private LoginOption options;
        private String authToken;//RegionCode
        private String appKey;
        private String deviceName;
        private String userAgent;

        @Nullable public BraravikCipherBean keyStore;
        private FqdnBean fqdn;

        public LoginArgumentBuilder setAccount(AccountItem account) {
            this.account = account;
            return this;
        }

        public LoginArgumentBuilder setKeyStore(@Nullable BraravikCipherBean keyStore) {
            this.keyStore = keyStore;
            return this;
        }

        public LoginArgumentBuilder setFqdn(FqdnBean fqdn) {
            this.fqdn = fqdn;
            return this;
        }

        public LoginArgumentBuilder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public LoginArgumentBuilder setOptions(@NonNull LoginOption options) {
            this.options = options;
            return this;
        }

        public LoginArgumentBuilder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public LoginArgumentBuilder setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public LoginArgumentBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Copies the account, options, fqdn, authToken, deviceName and userAgent. The builder's
         * keyStore and appKey keep their current values, and a null argument leaves the builder
         * unchanged.
         */
        public LoginArgumentBuilder copyFrom(LoginArgument argument) {
            if (argument == null)
                return this;

            account = argument.account;
            options = argument.options;
            fqdn = argument.fqdn;
            authToken = argument.authToken;
            deviceName = argument.deviceName;
            userAgent = argument.userAgent;
            return this;
        }

        /**
         * Validation happens in the constructor, so build throws IllegalArgumentException on a
         * missing account, account id or options.
         */
        public LoginArgument build() {
            return new LoginArgument(this);
        }


    }

}
