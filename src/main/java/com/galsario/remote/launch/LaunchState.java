/*
 * Contract between the launch controller and its states. LaunchView exposes the login screen's
 * fields, its preferences and the stored accounts. A LaunchState fills that view through apply and
 * turns the view's input into an AccountItem that can be merged, saved and stored.
 */
package com.galsario.remote.launch;

import android.widget.CheckBox;
import android.widget.EditText;

import com.galsario.remote.AccountItem;
import com.galsario.remote.login.LoginCallback;
import com.galsario.remote.login.PasswordToggle;
import com.galsario.remote.preference.AppPreferences;

public interface LaunchState {

    /**
     * In the shown states, getPasswordInput holds the account id, getLoginHelper holds the host,
     * and getEmailInput holds the server address.
     */
    public interface LaunchView {
        LoginCallback getLoginStatus();

        AccountItem getInputAccount();

        AppPreferences getPreferences();

        PasswordToggle getLoginHelper();

        EditText getEmailInput();

        CheckBox getRememberCheckBox();

        EditText getPasswordInput();

        void setLastAccount(String accountKey);

        AccountItem findAccount(String accountkey);

        boolean isRememberChecked();
    }

    AccountItem getAccount();

    void apply();

    AccountItem getAndSaveAccount();

    boolean mergeStoredAccount(AccountItem accountFromInput);

    AccountItem createAccountFromInput();

    boolean isChanged();

    void storeAccount(AccountItem accountItem);

}
