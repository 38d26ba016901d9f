package com.galsario.remote.login;

import androidx.annotation.NonNull;

import com.galsario.remote.AccountItem;

/**
 * Persistence for accounts. DatabaseAccountStore treats null passed to add, validate or update as
 * a no-op or a null result.
 */
public interface AccountStore {

    /**
     * Insert the given {@link AccountItem} into store
     *
     * @param ai {@link AccountItem} to insert
     */
    void add(AccountItem ai);

    /**
     * Validate the given  {@link AccountItem}
     *
     * @param ai {@link AccountItem} to validate
     * @return the validated account, or null
     */
    AccountItem validate(AccountItem ai);

    /**
     * Update store from the given  {@link AccountItem}
     *
     * @param ai {@link AccountItem} to update
     */
    void update(@NonNull AccountItem ai);

}
