/*
 * Shared account logic for the launch screen's states. createAccountFromInput builds an
 * AccountItem from the view's fields and copies stored configuration onto it when view.findAccount
 * returns the same account. The result is cached in account, so getAccount reads the input only
 * once, and getAndSaveAccount returns null until one of them has run. Subclasses supply apply and
 * isChanged and may override isSaveBlocked.
 */
package com.galsario.remote.launch;

import com.galsario.remote.AccountItem;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseLaunchState implements LaunchState {
    protected final static Logger LOG = LoggerFactory.getLogger("ST-Remote");

    protected final LaunchView view;
    protected AccountItem account;
    protected boolean clearEmailText;
    private final boolean saveLastAccount;

    /**
     * Defaults to false. The result is passed to clearConfig and used as the trusted flag of built
     * accounts.
     */
    protected boolean isSaveBlocked() {
        return false;
    }

    public BaseLaunchState(LaunchView pView, boolean saveLastAccount, boolean clearEmailText) {
        this.view = pView;
        this.saveLastAccount = saveLastAccount;
        this.clearEmailText = clearEmailText;
    }

    @Override
    public final synchronized AccountItem getAccount() {
        // The first call builds the account from the input; later calls return the cached item
        // even if the fields have changed.
        if (account == null) {
            account = createAccountFromInput();
        }
        return account;
    }

    @Override
    public AccountItem getAndSaveAccount() {
        if (account == null) {
            return null;
        }

        account.clearConfig(isSaveBlocked());
        view.setLastAccount(account.getAccountKey());
        return account;
    }

    @Override
    public boolean mergeStoredAccount(AccountItem user) {
        if (user == null) {
            return false;
        }

        final AccountItem sub = view.findAccount(user.getAccountKey());
        // When the stored account matches, the item built from input takes that account's primary
        // and secondary configs and its activation code, and true is returned.
        if (user.isSameAccount(sub)) {
            user
                    .withPrimaryConfig(sub.getPrimaryConfig())
                    .withSecondaryConfig(sub.getSecondaryConfig())
                    .withActivationCode(sub.getActivationCode());
            return true;
        }
        return false;
    }

    @Override
    public final AccountItem createAccountFromInput() {
        // The account id is read from the field that getPasswordInput returns, then trimmed and
        // lower-cased in Locale.US, so " User@X " becomes "user@x" whatever the device locale is.
        final String accountId = view.getPasswordInput().getText().toString().trim().toLowerCase(Locale.US);
        final String hostname = view.getLoginHelper().getText().toString();
        final String apiBaseUrl = view.getPreferences().getApiBaseUrl();
        final AccountItem user = new AccountItem.Builder()
                .withAccountId(accountId)
                .withHostAndCode(hostname, null)
                .withServerAddress(apiBaseUrl)
                .withEnterprise(false)
                .withTrusted(isSaveBlocked())
                .build();
        // The merge result is ignored; the built user replaces the cached account either way.
        mergeStoredAccount(user);

        account = user;
        return user;
    }

    @Override
    public void storeAccount(AccountItem _account) {
        if (_account == null) {
            return;
        }
        // Stores only when saveLastAccount is set, passing the current stay-login preference.
        if (saveLastAccount) {
            view.getLoginStatus().onLogin(_account, view.getPreferences().getStayLogin());
        }
    }
}
