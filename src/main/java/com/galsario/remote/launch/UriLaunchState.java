/*
 * Launch state for a start from an app link. apply copies the link's account and token into the
 * login fields and sets the stay-login preference from the link. It also records whether the link
 * is secure in pLoginAllow, which controls both the remember checkbox and storeAccount. isChanged
 * always reports a change, and saving is never blocked.
 */
package com.galsario.remote.launch;

import android.text.TextUtils;

import com.galsario.remote.AccountItem;
import com.galsario.remote.applink.AppLinkInfo;

import java.util.Locale;

public class UriLaunchState extends BaseLaunchState {
    private final AppLinkInfo link;
    /**
     * Starts true, so storeAccount still stores when apply has not run or returned early because
     * the link was null.
     */
    private boolean pLoginAllow = true;


    public UriLaunchState(LaunchView view, AppLinkInfo link, boolean saveLastAccount, boolean clearEmailText) {
        super(view, saveLastAccount, clearEmailText);
        this.link = link;
    }

    @Override
    public void apply() {
        if (view == null || link == null) {
            return;
        }

        pLoginAllow = link.isSecure();

        final Boolean stayLogin = link.isPending();

        view.getPreferences().setStayLogin(stayLogin);

        final AccountItem app = view.getInputAccount();
        AccountItem user = new AccountItem.Builder()
                .withAccountId(link.getAccount() != null ? link.getAccount().toLowerCase(Locale.US) : null)
                .withHostAndCode(link.getToken(), null)
                .withServerAddress(null)
                .withEnterprise(false)
                .build();

        // If the link names the stored input account, the link's token is used as the host, or the
        // stored host when the token is empty. If the link has no account id, the stored account
        // is copied whole.
        if (user.isSameAccount(app)) {
            if (TextUtils.isEmpty(link.getToken())) {
                user.serverHost = app.serverHost;
            }
        } else if (TextUtils.isEmpty(user.accountId)) {
            user = AccountItem.builderFrom(app).build();
        }

        LOG.trace("account:{}", user);
        try {
            view.getPasswordInput().setText(TextUtils.isEmpty(user.accountId) ? "" : user.accountId);
            view.getLoginHelper().setText(TextUtils.isEmpty(user.serverHost) ? "" : user.serverHost);
            // Unlike the host and id fields, this one is not blanked when empty; the server
            // address is null unless it came from the copied stored account.
            view.getEmailInput().setText(clearEmailText ? "" : user.serverAddress);
            view.getRememberCheckBox().setChecked(view.getPreferences().getStayLogin());
            view.getRememberCheckBox().setEnabled(pLoginAllow);
        } catch (Exception ex) {
            LOG.warn("Exception:\n", ex);
        }
    }

    @Override
    public boolean isChanged() {
        return true;
    }

    @Override
    public void storeAccount(AccountItem _account) {
        // Insecure links never store the account, even when saveLastAccount is set.
        if (_account == null || !pLoginAllow) {
            return;
        }
        super.storeAccount(_account);
    }

    @Override
    protected boolean isSaveBlocked() {
        return false;
    }
}
