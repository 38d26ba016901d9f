/*
 * Watches connectivity through both the CONNECTIVITY_ACTION broadcast and a ConnectivityManager
 * network callback. It forwards disconnects, connectivity changes and DNS server changes to one
 * ConnectivityListener. register stores the listener before anything can fire and then reads DNS
 * once; unregister undoes both registrations and drops the listener. The last DNS list reported is
 * kept, so a repeated read of the same servers is not reported again.
 */
package com.galsario.remote.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.VhciSession;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private final Logger log = LoggerFactory.getLogger("ST-Main");

    /**
     * Set and cleared only through setListener under this object's monitor; the notify methods
     * copy it under the same lock.
     */
    private ConnectivityListener listener;

    private final VhciSession.DefaultDnsServerProvider dnsResolver = new VhciSession.DefaultDnsServerProvider();
    /**
     * Last DNS list passed to the listener; setDnsServers compares against it to suppress
     * duplicate reports.
     */
    private final List<InetAddress> dnsServers = new ArrayList<>();

    /**
     * Kept so unregister can remove the same callback; null when it is not registered.
     */
    private Object networkCallback;

    /**
     * Called from onReceive, which holds no lock, so the listener runs outside this object's
     * monitor.
     */
    private void notifyConnectivityChanged(@NonNull Context ctx, @NonNull NetworkInfo i) {
        final ConnectivityListener listener;
        synchronized (this) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onConnectivityChanged(ctx, i);
        }
    }

    /**
     * Called only from the synchronized setDnsServers, so unlike the other notifiers the listener
     * runs while the monitor is held.
     */
    private void notifyDnsChanged(@Nullable InetAddress[] servers) {
        final ConnectivityListener listener;
        synchronized (this) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onDnsChanged(servers);
        }
    }

    private void notifyDisconnected(@NonNull Context ctx) {
        final ConnectivityListener listener;
        synchronized (this) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onDisconnected(ctx);
        }
    }

    /**
     * A null list clears the stored servers and reports an empty array. A list of the same size
     * whose items are all already stored counts as unchanged: with [a, b] stored, [b, a] is
     * dropped, while [a] replaces the list and is reported. Two empty lists also count as
     * unchanged and only log a warning.
     */
    private synchronized void setDnsServers(@Nullable List<InetAddress> le) {
        if (le == null) {
            dnsServers.clear();
        }
        // IllegalArgument: duplicated
        else if (dnsServers.size() == le.size() && dnsServers.containsAll(le)) {
            if (dnsServers.isEmpty()) {
                log.warn("setDnsServers IllegalArgument: empty DnsServer");
            }
            return;
        } else {
            dnsServers.clear();
            dnsServers.addAll(le);
        }
        // toArray with a zero-length array allocates a new array, so the listener never holds the
        // internal list.
        notifyDnsChanged(dnsServers.toArray(new InetAddress[0]));
    }

    private synchronized void setListener(ConnectivityListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is set first, so the broadcast receiver, whose onReceive runs on the given
     * handler, finds it from its first event. Of the callback's overrides only
     * onLinkPropertiesChanged acts, rereading the DNS servers; the others just call super. The
     * callback is registered without that handler.
     */
    public synchronized void register(
            @NonNull Context context,
            @NonNull Handler handler,
            @NonNull ConnectivityListener l) {
        log.trace("+");

        setListener(l);

        context.registerReceiver(
                this,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                null,
                handler);

        ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);

            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);

            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
                setDnsServers(dnsResolver.provide(context));
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);

            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);

            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();

            }
        };
        // A failed registration is logged and the callback dropped. The broadcast receiver stays
        // active and DNS is still read once below.
        try {
            cm.registerNetworkCallback(
                    new NetworkRequest.Builder().build(),
                    (ConnectivityManager.NetworkCallback) networkCallback);
        } catch (RuntimeException e) {
            log.warn("registerNetworkCallback:\n", e);
            networkCallback = null;
        }

        // Reports the current servers right away instead of waiting for the first change event.
        setDnsServers(dnsResolver.provide(context));
        log.trace("-");
    }

    /**
     * A failure to unregister the receiver, such as when it was never registered, is logged and
     * does not stop the callback and listener from being cleared. dnsServers is left as is, so
     * after a later register a DNS list equal to the last one reported is not reported again.
     */
    public synchronized void unregister(@NonNull Context context) {
        log.trace("+");

        try {
            context.unregisterReceiver(NetworkChangeReceiver.this);
        } catch (Exception e) {
            log.error("unregisterBroadcasts exception:\n", e);
        }

        ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (cm != null) {
            if (networkCallback != null) {
                cm.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) networkCallback);
                networkCallback = null;
            }
        }
        setListener(null);

        log.trace("-");
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        log.trace("+");
        // Any other action falls through and only logs.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            log.trace("onReceive, NetworkInfo:{}", networkInfo);

            // No active network, or one that is not connected, counts as a disconnect and skips
            // the DNS read. Otherwise the listener hears the connectivity change before any DNS
            // change that the reread may report.
            if (networkInfo == null || !networkInfo.isConnected()) {
                notifyDisconnected(context);
            } else {
                notifyConnectivityChanged(context, networkInfo);
                setDnsServers(dnsResolver.provide(context));
            }
        }
        log.trace("-");
    }

    public interface ConnectivityListener {
        void onDisconnected(@NonNull Context ctx);

        void onConnectivityChanged(@NonNull Context ctx, @NonNull NetworkInfo i);

        void onDnsChanged(final @Nullable InetAddress[] servers);
    }
}
