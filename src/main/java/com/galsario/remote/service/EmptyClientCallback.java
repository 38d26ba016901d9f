/*
 * Client callback that ignores state changes and returns its own Binder from asBinder.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.IBinder;

public class EmptyClientCallback implements ClientService.ClientCallback {

    /**
     * Created once per instance, so asBinder always returns the same object.
     */
    private Binder binder = new Binder();

    @Override
    public void onStateChanged(StreamerStatus status) {

    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
