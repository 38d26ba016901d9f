/*
 * Bundles the account and login option that a reset run needs. Instances come only through
 * ResetPwArgumentBuilder. Its build() calls a constructor that rejects a missing account, an
 * account with a null or empty accountId, and a null option. ResetPwAgentImpl can therefore read
 * both fields without null checks. equals and hashCode cover both fields.
 */
package com.galsario.remote.resetpw;

import android.text.TextUtils;

import com.galsario.remote.AccountItem;
import com.galsario.remote.utils.ObjectsExt;

public class ResetPwArgument {
    private final LoginOption option;
    private final AccountItem account;

    public static class ResetPwArgumentBuilder {
        private AccountItem account;
        private LoginOption option;

        public ResetPwArgumentBuilder() {

        }

        /**
         * Copies both fields so an argument can be rebuilt with one of them changed. A null source
         * leaves the builder unchanged.
         */
        public ResetPwArgumentBuilder from(ResetPwArgument other) {
            if (other == null) return this;

            this.account = other.account;
            this.option = other.option;

            return this;
        }

        public ResetPwArgument build() {
            return new ResetPwArgument(this);
        }

        public ResetPwArgumentBuilder setAccount(AccountItem account) {
            this.account = account;
            return this;
        }

        public ResetPwArgumentBuilder setOption(LoginOption option) {
            this.option = option;
            return this;
        }
    }

    public AccountItem getAccount() {
        return account;
    }

    public LoginOption getOption() {
        return option;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (null == obj) return false;
        if (getClass() != obj.getClass()) return false;

        ResetPwArgument other = (ResetPwArgument) obj;
        if (!ObjectsExt.nullSafeEquals(account, other.account)) return false;
        if (!ObjectsExt.nullSafeEquals(option, other.option)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(account, option);
    }

    /**
     * Checks the builder first, then the account and its accountId, then the option. The first
     * failure throws IllegalArgumentException.
     */
    private ResetPwArgument(ResetPwArgumentBuilder builder) {
        if (builder == null)
            throw new IllegalArgumentException("IllegalArgumentException, ResetPwArgument Builder should not be null");

        account = builder.account;
        option = builder.option;

        if (account == null || TextUtils.isEmpty(account.accountId))
            throw new IllegalArgumentException("IllegalArgumentException, ResetPwArgument user account should not be null");

        if (option == null)
            throw new IllegalArgumentException("IllegalArgumentException, ResetPwArgument option should not be null");

    }


}
