/*
 * Launch state for a normal start. apply fills the login fields from the view's input account, or
 * blanks them all when clearEmailText is set, and checks the remember box from the stay-login
 * preference. isChanged compares the typed id with that account, and saving is blocked only in
 * login mode 1.
 */
package com.galsario.remote.launch;

import android.text.TextUtils;

import com.galsario.remote.AccountItem;

import java.util.Locale;

public class StandardLaunchState extends BaseLaunchState {
    public StandardLaunchState(LaunchView view, boolean saveLastAccount, boolean clearEmailText ) {
        super(view, saveLastAccount, clearEmailText);
    }

    @Override
    public void apply() {
        if (view == null) {
            return;
        }
        final AccountItem inputAccount = view.getInputAccount();
        // With no input account, every field falls back to "", so the inputs are cleared.
        final String accountId = inputAccount != null ? inputAccount.accountId : "";
        final String hostname = inputAccount != null ? inputAccount.serverHost : "";
        final String emailAddress = inputAccount != null ? inputAccount.serverAddress : "";

        try {
            // A field gets "" either when clearEmailText is set or when its value is empty;
            // otherwise it shows the stored value.
            view.getPasswordInput().setText(clearEmailText || TextUtils.isEmpty(accountId) ? "" : accountId);
            view.getEmailInput().setText(clearEmailText || TextUtils.isEmpty(emailAddress) ? "" : emailAddress);
            view.getLoginHelper().setText(clearEmailText || TextUtils.isEmpty(hostname) ? "" : hostname);
            view.getRememberCheckBox().setChecked(view.getPreferences().getStayLogin());
            view.getRememberCheckBox().setEnabled(true);
        } catch (Exception ex) {
            // Exceptions from the view are only logged, so fields already set before the failure
            // keep their new text.
            LOG.warn("Exception:\n", ex);
        }
    }

    @Override
    public boolean isChanged() {
        // The typed id is normalized the same way as in createAccountFromInput, so the comparison
        // matches how accounts are built.
        final String accountId = view.getPasswordInput().getText().toString().trim().toLowerCase(Locale.US);
        final AccountItem user = new AccountItem.Builder()
                .withEnterprise(false)
                .withAccountId(accountId)
                .build();

        final AccountItem keepedUser = view.getInputAccount();
        // Reports a change both when no account is stored and when the typed account differs from
        // it.
        return !(keepedUser != null && keepedUser.isSameAccount(user));
    }

    @Override
    protected boolean isSaveBlocked() {
        // Login mode 1 blocks saving. That is passed to clearConfig and also marks accounts built
        // from input as trusted.
        return (view.getPreferences().getLoginMode() == 1);
    }
}
