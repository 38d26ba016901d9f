/*
 * Binds to ClientService under the action ACTION_BIND_CLOUD_SERVICE and hands the returned binder
 * to a subclass as CloudServiceApi. The IBinder is cast straight to the interface, so this works
 * only when the service returns an in-process object such as CloudService, which extends Binder.
 * onUnbinding runs before unbindService, and onUnbound runs only on a lost connection. This
 * mirrors ClientServiceProxy but queues no requests.
 */
package com.galsario.remote.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CloudServiceConnection implements ServiceConnection {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private CloudServiceApi boundService;


    public final void bind(Context context) {
        LOG.trace("");

        Intent intent = new Intent(context, ClientService.class).setAction("ACTION_BIND_CLOUD_SERVICE");
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public final void unbind(Context context) {
        LOG.trace("");

        onUnbinding(boundService);

        try {
            context.unbindService(this);
        } catch (IllegalArgumentException ex) {
            LOG.error("doUnbindCloudService exception:\n", ex);
        }

        boundService = null;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        LOG.trace("");

        boundService = ((CloudServiceApi) service);

        onBound(boundService);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        LOG.trace("");

        onUnbound(boundService);

        boundService = null;
    }

    public abstract void onBound(CloudServiceApi service);

    public abstract void onUnbinding(CloudServiceApi service);

    public abstract void onUnbound(CloudServiceApi service);
}
