/*
 * Supplies a single ServerInfo on demand, or null when none is available.
 */
package com.galsario.remote.serverlist;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerInfo;

public interface ServerSource {

    @Nullable
    ServerInfo getServer();

}
