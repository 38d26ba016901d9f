/*
 * Immutable record binding a host name and a port to a user id, with no uuid key.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;

public class HostRecord implements DbRecord {
    @NonNull
    public final String userId;

    public final String host;

    public final int port;

    public HostRecord(final String userId, String host, int port) {
        this.userId = userId;
        this.host = host;
        this.port = port;
    }
}
