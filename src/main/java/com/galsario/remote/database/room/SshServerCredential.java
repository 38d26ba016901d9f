package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.j_2;
import androidx.room.w_2;

/**
 * A row is identified by the three columns userId, uuid and osDomain together. One uuid can
 * therefore hold separate credentials for each user and each domain, and all three must be
 * non-null.
 */
@w_2(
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
    @j_2(name = "userId")
    public String userId;              //由userId分群

    @NonNull
    @j_2(name = "uuid")
    public String uuid;                //由uuid分群

    @NonNull
    @j_2(name = "osDomain")
    public String osDomain;

    // The account and password are not part of the key. They may be null and can be set later
    // through the chained setters.
    @j_2(name = "osAcct")
    public String osAccount;

    @j_2(name = "osPwd")
    public String osPassword;

    public SshServerCredential(@NonNull String userId,
                               @NonNull String uuid,
                               @NonNull String osDomain) {
        this.userId = userId;
        this.uuid = uuid;
        this.osDomain = osDomain;
    }

    public SshServerCredential setOsAccount(String osAccount) {
        this.osAccount = osAccount;
        return this;
    }

    public SshServerCredential setOsPassword(String osPassword) {
        this.osPassword = osPassword;
        return this;
    }
}
