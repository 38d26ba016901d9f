/*
 * Callback for a service's state changes and binding, with a nested factory that creates
 * instances.
 */
package com.galsario.usb.service;

import android.app.Service;

public interface ServiceCallback {
    interface ServiceCallbackFactory {
        ServiceCallback create();
    }

    void onState(DaemonService.DaemonState state);

    void onServiceBound(Service service);
}
