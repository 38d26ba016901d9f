/*
 * Stand-in for the manager of the device's remote-connection service (the host side that lets other
 * devices connect to this TV or desktop device), which the remote-connection settings page
 * (preference/FragmentRemoteConnection) asks to refresh its state. This version runs no such service
 * and a host program is not rebuilt here, so there is no state to refresh. Only the members the app calls.
 */
package com.galsario.remote.service;

public class RemoteServiceManager {
    private static final RemoteServiceManager instance = new RemoteServiceManager();

    public static RemoteServiceManager getInstance() {
        return instance;
    }

    public void refreshState() {
    }
}
