/*
 * Caches a queried stored User in the login fragment's userCache once, then merges the account
 * into the launch state and opens the more-actions dialog for that account.
 */
package com.galsario.remote;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.galsario.remote.database.User;

class LoginUserCallback implements Observer<User> {
    final PortalFragmentLogin fragment;
    final LiveData<User> userLiveData;
    final AccountItem account;

    LoginUserCallback(final PortalFragmentLogin fragment,
                      final LiveData<User> userLiveData,
                      final AccountItem account) {
        this.fragment = fragment;
        this.userLiveData = userLiveData;
        this.account = account;
    }

    @Override
    public void onChanged(User data) {
        // Removing itself first makes this a one-shot callback. The LiveData is observed forever
        // with no lifecycle owner, so nothing else would detach it.
        userLiveData.removeObserver(this);
        if (data != null) {
            fragment.userCache.put(data.userId, data);
        }

        fragment.accountController.getState().mergeStoredAccount(account);
        fragment.showLoginMoreActions(account);
    }
}
