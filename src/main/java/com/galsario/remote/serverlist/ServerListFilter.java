package com.galsario.remote.serverlist;

import android.content.Context;

import com.galsario.remote.AccountItem;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.viewmodel.CryptoServerViewModel;
import com.galsario.remote.database.viewmodel.CryptoServerViewModelFactory;
import com.galsario.remote.utils.HostHashUtils;

/**
 * The older account page's "clear all": forgets the computer logins saved under the signed-in account, as
 * the account page of this version does. The older sign-in screens ask it to refresh the list after a
 * sign-in.
 */
public class ServerListFilter {
    private final Context context;

    private ServerListFilter(Context context) {
        this.context = context;
    }

    public static ServerListFilter getInstance(Context context) {
        return new ServerListFilter(context.getApplicationContext());
    }

    /**
     * The list is not kept here: the main screen that the sign-in opens fetches it as it starts
     * (ServerListViewModel), so there is nothing older to refresh.
     */
    public void refresh() {
    }

    public void clearAll() {
        AccountItem account = ((RemoteApp) context).getLoginView().getAccount();
        if (account == null) {
            return;
        }
        String key = HostHashUtils.hashHostPort(account.enterprise, account.accountId, account.serverAddress);
        new CryptoServerViewModelFactory(context).create(CryptoServerViewModel.class).deleteByQuery(new BaseQuery(key, null));
    }
}
