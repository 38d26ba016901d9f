/*
 * Connection options (resolution, ppLegacy and quic) for one user and uuid. The two keys are final
 * and the options stay mutable through chainable setters.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;

public class ConnectOptionRecord implements DbRecord {
    @NonNull
    public final String userId;

    @NonNull
    public final String uuid;

    private String resolution;

    /**
     * Boxed Boolean, so null can stand for an option that was never set, distinct from false.
     */
    private Boolean quic;

    private Boolean ppLegacy;

    /**
     * The argument order is resolution, ppLegacy, quic, which differs from the field order;
     * MergeServer.toConnectOptionRecord passes its values in this order.
     */
    public ConnectOptionRecord(@NonNull String userId, @NonNull String uuid, String resolution, Boolean ppLegacy, Boolean quic) {
        this.userId = userId;
        this.uuid = uuid;
        this.resolution = resolution;
        this.ppLegacy = ppLegacy;
        this.quic = quic;
    }

    public Boolean getPpLegacy() {
        return ppLegacy;
    }

    public Boolean getQuic() {
        return quic;
    }

    public String getResolution() {
        return resolution;
    }

    public ConnectOptionRecord setPpLegacy(Boolean ppLegacy) {
        this.ppLegacy = ppLegacy;
        return this;
    }

    public ConnectOptionRecord setQuic(Boolean quic) {
        this.quic = quic;
        return this;
    }

    public ConnectOptionRecord setResolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    @Override
    public String toString() {
        return "ConnectOptionRecord{" +
                "userId='" + userId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", resolution='" + resolution + '\'' +
                ", quic='" + quic + '\'' +
                ", ppLegacy=" + ppLegacy +
                '}';
    }
}
