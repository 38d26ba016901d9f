/*
 * Carries the options for one refresh, built through chained setters or the two static factories.
 * RefreshServiceImpl reads the package-private fields directly to choose which styles to run.
 * Discovery runs when discoveryEnabled is set, cloud needs cloudEnabled plus a client and a mode,
 * and probing needs a non-empty server list. The nested comparator decides whether a new request
 * may replace one already running.
 */
package com.galsario.remote.serverlist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.task.ServersTask;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.utils.ConnectionKeys;
import com.galsario.remote.utils.MainUtil;

import java.util.Comparator;
import java.util.List;

public class RefreshArguments {
    BraravikClient braravikContext;
    ServersTask.Mode mode;
    boolean discoveryEnabled;
    boolean cloudEnabled;
    byte[] probeKey;
    List<ServerInfo> serverList;
    boolean forceRefresh;
    boolean forceProbe;
    boolean skipCache;

    /**
     * Gives a SPID probe key and forceRefresh true, with no client, discovery and cloud off and no
     * server list. Used as is, refresh starts no style and reports success at once, so callers
     * enable something first.
     */
    @NonNull
    public static RefreshArguments createDiscoveryArgs(@Nullable BraravikClient braravikContext, @NonNull String spid) {
        ConnectionKeys.ProbeKeys.ProbeKey probeKeys = new ConnectionKeys.ProbeKeys.ProbeKeyBuilder()
                .setType(ConnectionKeys.ProbeKeys.ProbeType.PROBE_TYPE_SPID)
                .setSpid(spid)
                .build();

        return new RefreshArguments()
                .setBraravikContext(null)
                .setDiscoveryEnabled(false)
                .setProbeKey(probeKeys.get())
                .setForceRefresh(true)
                .setForceProbe(false);
    }

    /**
     * Sets the client, a mode looked up from value 2 and a SPID probe key, but leaves cloudEnabled
     * false, so setCloudEnabled(true) is still needed before the cloud style can run.
     */
    @NonNull
    public static RefreshArguments createCloudArgs(@Nullable BraravikClient flContext, @NonNull String spid) {
        ConnectionKeys.ProbeKeys.ProbeKey probeKeys = new ConnectionKeys.ProbeKeys.ProbeKeyBuilder()
                .setType(ConnectionKeys.ProbeKeys.ProbeType.PROBE_TYPE_SPID)
                .setSpid(spid)
                .build();

        return new RefreshArguments()
                .setBraravikContext(flContext)
                .setMode(MainUtil.findTaskModeByValue(2))
                .setDiscoveryEnabled(false)
                .setProbeKey(probeKeys.get())
                .setForceRefresh(false)
                .setForceProbe(false);
    }

    @NonNull
    public RefreshArguments setForceRefresh(boolean force) {
        this.forceRefresh = force;
        return this;
    }

    @NonNull
    public RefreshArguments setCloudEnabled(boolean enabled) {
        this.cloudEnabled = enabled;
        return this;
    }

    @NonNull
    public RefreshArguments setDiscoveryEnabled(boolean enabled) {
        this.discoveryEnabled = enabled;
        return this;
    }

    /**
     * Shallow copy: the probe key array and the server list are shared with the source, so
     * changing their contents changes both.
     */
    @NonNull
    public RefreshArguments copy() {
        RefreshArguments copyArguments = new RefreshArguments();
        copyArguments.cloudEnabled = this.cloudEnabled;
        copyArguments.discoveryEnabled = this.discoveryEnabled;
        copyArguments.braravikContext = this.braravikContext;
        copyArguments.mode = this.mode;
        copyArguments.probeKey = this.probeKey;
        copyArguments.serverList = this.serverList;
        copyArguments.forceRefresh = this.forceRefresh;
        copyArguments.forceProbe = this.forceProbe;
        copyArguments.skipCache = this.skipCache;

        return copyArguments;
    }

    @NonNull
    public RefreshArguments setSkipCache(boolean skipCache) {
        this.skipCache = skipCache;
        return this;
    }

    @NonNull
    public RefreshArguments setBraravikContext(BraravikClient braravikContext) {
        this.braravikContext = braravikContext;
        return this;
    }

    public ServersTask.Mode getMode() {
        return mode;
    }

    @NonNull
    public RefreshArguments setForceProbe(boolean forceProbe) {
        this.forceProbe = forceProbe;
        return this;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public boolean isCloudEnabled() {
        return cloudEnabled;
    }

    public boolean isDiscoveryEnabled() {
        return discoveryEnabled;
    }

    public boolean isForceProbe() {
        return forceProbe;
    }

    @NonNull
    public RefreshArguments setMode(ServersTask.Mode mode) {
        this.mode = mode;
        return this;
    }

    @NonNull
    public RefreshArguments setProbeKey(byte[] probeKey) {
        this.probeKey = probeKey;
        return this;
    }

    @NonNull
    public RefreshArguments setServerList(List<ServerInfo> serverList) {
        this.serverList = serverList;
        return this;
    }

    public static class RefreshArgumentsComparator implements Comparator<RefreshArguments> {
        @Override
        public int compare(RefreshArguments o1, RefreshArguments o2) {
            if (!o1.forceRefresh && o2.forceRefresh) {
                // the new arguments win when only the old one is force refresh
                return 1;
            } else {
                return 0;
            }
        }
    }
}
