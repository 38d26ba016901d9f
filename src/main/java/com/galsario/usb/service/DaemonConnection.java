/*
 * Gives access to the daemon's UsbBridger info and to the binder that DaemonViewModel wraps in a
 * Messenger.
 */
package com.galsario.usb.service;

import android.os.IBinder;

import com.galsario.usb.UsbBridger;

public interface DaemonConnection {
    UsbBridger getDaemonInfo();

    IBinder getBinder();
}
