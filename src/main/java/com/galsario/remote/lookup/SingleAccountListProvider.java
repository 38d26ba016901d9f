/*
 * Supplies a ServerProvider whose getServers returns a new one-element list holding the account
 * given at construction, null included.
 */
package com.galsario.remote.lookup;

import java.util.ArrayList;

public class SingleAccountListProvider implements ServerProvider {

    private final String account;

    public SingleAccountListProvider(String account) {
        this.account = account;
    }

    @Override
    public ArrayList<String> getServers() {
        ArrayList<String> accountList = new ArrayList<>();
        accountList.add(account);
        return accountList;
    }
}
