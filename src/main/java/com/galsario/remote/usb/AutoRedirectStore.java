/*
 * Keyed storage for lists of AutoRedirectDevice, read back as observable LiveData; insert, remove
 * and replace each report success as a boolean.
 */
package com.galsario.remote.usb;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import java.util.List;

public interface AutoRedirectStore {

    boolean insertDevice(String key, AutoRedirectDevice add);

    boolean removeDevice(String key);

    @NonNull
    LiveData<List<AutoRedirectDevice>> getDevices(String key);

    boolean replaceDevice(String key, AutoRedirectDevice newDevice);
}
