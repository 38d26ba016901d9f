/*
 * Declares callbacks for a login's success or failure, each given the account and the
 * isRestPassword flag, plus a getter for the current session's account.
 */
package com.galsario.remote.login;

import com.galsario.remote.AccountItem;

public interface LoginCallback {


    void onLogin(AccountItem account, boolean isRestPassword);

    void onLoginFailed(AccountItem account, boolean isRestPassword);

    AccountItem getCurrentSession();

}
