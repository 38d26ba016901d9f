/*
 * Callback with one no-argument method, stored by ServerListAdapter through setOnRefreshListener.
 */
package com.galsario.remote.serverlist;

public interface ServerListAdapter$OnRefreshListener {
    public void onRefresh();
}
