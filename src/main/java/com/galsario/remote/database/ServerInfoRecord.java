/*
 * Immutable record tying a user id to a server version string, an integer infraGen and an fqdn
 * string, each set once in the constructor.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;

public class ServerInfoRecord implements DbRecord {
    @NonNull
    public final String userId;

    @NonNull
    public final String version;

    @NonNull
    public final int infraGen;

    @NonNull
    public final String fqdn;

    public ServerInfoRecord(@NonNull String userId, @NonNull String version, int infraGen, @NonNull String fqdn) {
        this.userId = userId;
        this.version = version;
        this.infraGen = infraGen;
        this.fqdn = fqdn;
    }
}
