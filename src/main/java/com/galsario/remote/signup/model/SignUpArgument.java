/*
 * Immutable pair of the account and option for one sign-up, made only through Builder. build
 * rejects a missing account, an account with an empty accountId, or a missing option. Equality and
 * hashing use both fields.
 */
package com.galsario.remote.signup.model;

import android.text.TextUtils;

import com.galsario.remote.AccountItem;
import com.galsario.remote.utils.ObjectsExt;

public class SignUpArgument {

    private final AccountItem account;

    private final SignUpOption option;

    public AccountItem getAccount() {
        return account;
    }

    public SignUpOption getOption() {
        return option;
    }

    /**
     * Two arguments are equal when their accounts and their options compare equal through
     * nullSafeEquals. hashCode hashes the same two fields, so the two methods stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SignUpArgument that = (SignUpArgument) o;
        return ObjectsExt.nullSafeEquals(this.account, that.account) &&
                ObjectsExt.nullSafeEquals(this.option, that.option);
    }

    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(account, option);
    }

    private SignUpArgument(Builder builder) {
        if (null == builder) {
            throw new IllegalArgumentException("IllegalArgumentException, ResetPwArgument Builder should not be null");
        }
        account = builder.account;
        option = builder.option;
        // TextUtils.isEmpty is true for null and for a zero-length id, so both are rejected.
        if (null == account || TextUtils.isEmpty(account.accountId)) {
            throw new IllegalArgumentException("IllegalArgumentException, ResetPwArgument user account should not be null");
        }

        if (null == option) {
            throw new IllegalArgumentException("IllegalArgumentException, ResetPwArgument option should not be null");
        }
    }

    public static class Builder {
        private AccountItem account;
        private SignUpOption option;

        public Builder setAccount(AccountItem _account) {
            this.account = _account;
            return this;
        }

        public SignUpArgument build() {
            return new SignUpArgument(this);
        }

        /**
         * Copies both fields from an existing argument. A null source leaves the builder
         * unchanged, so build still fails unless account and option are set.
         */
        public Builder from(SignUpArgument obj) {
            if (null == obj) return this;
            account = obj.account;
            option = obj.option;
            return this;
        }

        public Builder setOption(SignUpOption _option) {
            this.option = _option;
            return this;
        }
    }
}
