/*
 * Maps one stored SSH login to the t_ssh_server_credential table, keyed by userId, uuid and
 * osDomain together, with account and password as optional columns set through chained setters.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * The three-part key lets one user keep separate rows per uuid and per domain; a second row with
 * the same three values clashes with the first.
 */
@Entity(
        tableName = SshServerCredential.TABLE_NAME,
        primaryKeys = {
                "userId",
                "uuid",
                "osDomain",
        }
)
public class SshServerCredential {

    public static final String TABLE_NAME = "t_ssh_server_credential";

    @NonNull
    @ColumnInfo(name = "userId")
    public String userId;              //由userId分群

    @NonNull
    @ColumnInfo(name = "uuid")
    public String uuid;                //由uuid分群

    @NonNull
    @ColumnInfo(name = "osDomain")
    public String osDomain;

    // Field names differ from the column names osAcct and osPwd, so hand-written SQL must use the
    // column names.
    @ColumnInfo(name = "osAcct")
    public String osAccount;

    @ColumnInfo(name = "osPwd")
    public String osPassword;

    public SshServerCredential(@NonNull String userId,
                               @NonNull String uuid,
                               @NonNull String osDomain) {
        this.userId = userId;
        this.uuid = uuid;
        this.osDomain = osDomain;
    }

    // Returns this so the call can be chained after the constructor.
    public SshServerCredential setOsAccount(String osAccount) {
        this.osAccount = osAccount;
        return this;
    }

    public SshServerCredential setOsPassword(String osPassword) {
        this.osPassword = osPassword;
        return this;
    }
}
