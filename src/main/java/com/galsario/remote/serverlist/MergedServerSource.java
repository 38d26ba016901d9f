/*
 * Builds one ServerInfo from up to three stored entries. It clones the base entry, then replaces
 * its connection fields (transport type, peer type, port, address, IP) with those of the override
 * entry, or with those of the fallback entry when no override is set, and marks it online. Without
 * a base, it clones the override or else the fallback as is. The chained setters only store
 * references, and merging happens again on every getServer call.
 */
package com.galsario.remote.serverlist;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MergedServerSource implements ServerSource  {
    private final Logger logger = LoggerFactory.getLogger("ST-Refresh");

    private ServerInfo  base;
    private ServerInfo  override;
    private ServerInfo  fallback;

    @Override
    @Nullable
    public ServerInfo getServer() {
        // Null is returned here only when nothing is set, but a failing clone further down can
        // also leave the result null.
        if (base==null && override==null && fallback==null) {
            return null;
        }

        ServerInfo merged = null;
        if (base!=null) {
            try {
                merged = (ServerInfo) base.clone();
            } catch (CloneNotSupportedException e) {
                // After this failure merged stays null, so the override or fallback branch below
                // clones its own entry instead of patching.
                logger.error("CloneNotSupportedException:\n", e);
            }
        }

        // The override wins outright: the fallback is consulted only when the override is null,
        // whatever the base holds.
        if (override!=null) {
            if (merged != null) {
                merged.setTransportType(override.getTransportType());
                merged.setPeerType(override.getPeerType());
                merged.setPort(override.getPort());
                merged.setAddress(override.getAddress());
                merged.setIp(override.getIp());
                merged.setOnline(true);
            } else {
                try {
                    merged = (ServerInfo) override.clone();
                } catch (CloneNotSupportedException e) {
                    logger.error("CloneNotSupportedException:\n", e);
                }
            }

        } else if (fallback !=null) {
            if (merged != null) {
                merged.setTransportType(fallback.getTransportType());
                merged.setPeerType(fallback.getPeerType());
                merged.setPort(fallback.getPort());
                merged.setAddress(fallback.getAddress());
                merged.setIp(fallback.getIp());
                merged.setOnline(true);
            } else {
                try {
                    merged = (ServerInfo) fallback.clone();
                } catch (CloneNotSupportedException e) {
                    logger.error("CloneNotSupportedException:\n", e);
                }
            }
        }

        return merged;
    }

    public MergedServerSource setOverride(ServerInfo override) {
        this.override = override;
        return this;
    }

    public MergedServerSource setBase(ServerInfo server) {
        this.base = server;
        return this;
    }

    public MergedServerSource setFallback(ServerInfo fallback) {
        this.fallback = fallback;
        return this;
    }
}
