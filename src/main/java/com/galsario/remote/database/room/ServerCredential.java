/*
 * Describes one row of t_server_credential, holding osAcct, osDomain, osPwd and shaSecurityCode
 * values for a userId and uuid pair that together form the composite primary key. The constructor
 * sets only the two key fields and leaves the others null. They are filled through setters that
 * return the same object, so calls chain, as in new ServerCredential(u,
 * id).setOsAcct(a).setOsPwd(p).
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(
        tableName = "t_server_credential",
        primaryKeys = {
                "userId",
                "uuid"
        }
)
public class ServerCredential {

    // Must match tableName in the annotation above; changing one without the other points code
    // that uses the constant at the wrong table.
    public static final String TABLE_NAME = "t_server_credential";

    @androidx.annotation.NonNull
    @ColumnInfo(name = "userId")
    public String userId;

    @androidx.annotation.NonNull
    @ColumnInfo(name = "uuid")
    public String uuid;

    @ColumnInfo(name = "osAcct")
    public String osAcct;

    @ColumnInfo(name = "osDomain")
    public String osDomain;

    @ColumnInfo(name = "osPwd")
    public String osPwd;

    @ColumnInfo(name = "shaSecurityCode")
    public String shaSecurityCode;

    public ServerCredential(@NonNull String userId, @NonNull String uuid) {
        this.userId = userId;
        this.uuid = uuid;
    }

    public ServerCredential setOsAcct(String osAcct) {
        this.osAcct = osAcct;
        return this;
    }

    public ServerCredential setOsDomain(String osDomain) {
        this.osDomain = osDomain;
        return this;
    }

    public ServerCredential setOsPwd(String osPwd) {
        this.osPwd = osPwd;
        return this;
    }

    public ServerCredential setShaSecurityCode(String shaSecurityCode) {
        this.shaSecurityCode = shaSecurityCode;
        return this;
    }
}
