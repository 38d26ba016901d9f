/*
 * Room entity for one account row in t_user, keyed by userId alone. The constructor sets the key,
 * and the chained setters fill the other columns, each returning the same instance so an account
 * can be built in one expression. The two team setters take TeamIds and store its string form, so
 * those columns hold text.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import com.galsario.remote.TeamIds;

@Entity(tableName = UserEntity.TABLE_NAME, primaryKeys = {"userId"})
public class UserEntity {
    public static final String TABLE_NAME = "t_user";

    @ColumnInfo(name = "userId")
    @NonNull
    public String userId;
    @ColumnInfo(name = "name")
    public String name;
    @ColumnInfo(name = "pwd")
    public String pwd;
    @ColumnInfo(name = "shaPwd")
    public String shaPwd;
    @ColumnInfo(name = "biometricPwd")
    public String biometricPwd;
    // Stored as an integer 0 or 1, which is what UserDao's sso queries compare against.
    @ColumnInfo(name = "sso")
    public boolean sso;
    @ColumnInfo(name = "gateway")
    public String gateway;
    @ColumnInfo(name = "lastLogin")
    public long lastLogin;
    @ColumnInfo(name = "alias")
    public String alias;
    @ColumnInfo(name = "spidTeamId")
    public String spidTeamId;
    @ColumnInfo(name = "sosTeamId")
    public String sosTeamId;
    @ColumnInfo(name = "accountType")
    public int accountType;

    // The other columns keep Java defaults until set: null for the strings, false for sso, and 0
    // for lastLogin and accountType.
    public UserEntity(@NonNull String userId) {
        this.userId = userId;
    }

    public UserEntity setAccountType(int accountType) {
        this.accountType = accountType;
        return this;
    }

    public UserEntity setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public UserEntity setBiometricPwd(String biometricPwd) {
        this.biometricPwd = biometricPwd;
        return this;
    }

    public UserEntity setGateway(String gateway) {
        this.gateway = gateway;
        return this;
    }

    public UserEntity setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
        return this;
    }

    public UserEntity setName(String name) {
        this.name = name;
        return this;
    }

    public UserEntity setPwd(String pwd) {
        this.pwd = pwd;
        return this;
    }

    public UserEntity setShaPwd(String shaPwd) {
        this.shaPwd = shaPwd;
        return this;
    }

    // A null TeamIds clears the column to null; otherwise the stored text is whatever
    // TeamIds.toString returns.
    public UserEntity setSpidTeamId(TeamIds spidTeamId) {
        this.spidTeamId = spidTeamId != null ? spidTeamId.toString() : null;
        return this;
    }

    public UserEntity setSso(boolean sso) {
        this.sso = sso;
        return this;
    }

    // Uses the same conversion as setSpidTeamId: null stays null, and anything else is stored as
    // its toString text.
    public UserEntity setSosTeamId(TeamIds sosTeamId) {
        this.sosTeamId = sosTeamId != null ? sosTeamId.toString() : null;
        return this;
    }
}
