/*
 * Holds one flat row that combines a server's credentials, connection options and MAC address
 * under a userId and uuid pair. The five-argument constructor spreads the three sources across the
 * columns. toConnectionSettings, toCredentialInfo and toDeviceInfo split a row back into those
 * three objects, and each one carries the row's userId and uuid.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;

public class ServerCredentialRow {

    @ColumnInfo(name = "userId")
    public String userId;

    @ColumnInfo(name = "uuid")
    public String uuid;

    @ColumnInfo(name = "osAcct")
    public String osAcct;

    @ColumnInfo(name = "osPwd")
    public String osPwd;

    @ColumnInfo(name = "osDomain")
    public String osDomain;

    @ColumnInfo(name = "shaSecurityCode")
    public String shaSecurityCode;

    @ColumnInfo(name = "resolution")
    public String resolution;

    @ColumnInfo(name = "pp_legacy")
    public Boolean ppLegacy;

    @ColumnInfo(name = "quic")
    public Boolean quic;

    @ColumnInfo(name = "mac")
    public String mac;

    /**
     * The no-argument form leaves every field null; callers fill the row through its public
     * fields.
     */
    public ServerCredentialRow() {
    }

    /**
     * A null source leaves its columns null instead of failing, so a row can hold, for example,
     * only a MAC with no credentials. userId and uuid are stored exactly as given.
     */
    public ServerCredentialRow(@NonNull String userId, @NonNull String uuid, ServerCredential credentialInfo, ServerConnectOption optinonInfo, ServerMac deviceInfo) {
        this.userId = userId;
        this.uuid = uuid;
        if (credentialInfo != null) {
            this.osAcct = credentialInfo.osAcct;
            this.osPwd = credentialInfo.osPwd;
            this.osDomain = credentialInfo.osDomain;
            this.shaSecurityCode = credentialInfo.shaSecurityCode;
        }

        if (optinonInfo != null) {
            this.resolution = optinonInfo.resolution;
            this.ppLegacy = optinonInfo.ppLegacy;
            this.quic = optinonInfo.quic;
        }

        if (deviceInfo != null) {
            this.mac = deviceInfo.mac;
        }
    }

    /**
     * Rebuilds the options from the row's resolution, ppLegacy and quic columns. These stay null
     * if the row was built without an options source.
     */
    public ServerConnectOption toConnectionSettings() {
        return new ServerConnectOption(userId, uuid, resolution, ppLegacy, quic);
    }

    /**
     * Each setter gets the stored column value, so a column that was never filled reaches the
     * credential as null.
     */
    public ServerCredential toCredentialInfo() {
        return new ServerCredential(userId, uuid)
                .setOsAcct(osAcct)
                .setOsDomain(osDomain)
                .setOsPwd(osPwd)
                .setShaSecurityCode(shaSecurityCode);
    }

    public ServerMac toDeviceInfo() {
        return new ServerMac(userId, uuid, mac);
    }
}
