/*
 * BaseQuery that adds a host name to the user and optional uuid.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;

public class HostQuery extends BaseQuery {
    public final String host;

    public HostQuery(@NonNull String userId, String uuid, String host) {
        super(userId, uuid);
        this.host = host;
    }
}
