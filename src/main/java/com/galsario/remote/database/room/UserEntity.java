package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.j_2;
import androidx.room.w_2;

import com.galsario.remote.TeamIds;

/**
 * userId is the only column in primaryKeys, so there is at most one row per user id. UserDao
 * spells "t_user" rather than using TABLE_NAME.
 */
@w_2(tableName = UserEntity.TABLE_NAME, primaryKeys = {"userId"})
public class UserEntity {
    public static final String TABLE_NAME = "t_user";

    @j_2(name = "userId")
    @NonNull
    public String userId;
    @j_2(name = "name")
    public String name;
    @j_2(name = "pwd")
    public String pwd;
    @j_2(name = "shaPwd")
    public String shaPwd;
    @j_2(name = "biometricPwd")
    public String biometricPwd;
    @j_2(name = "sso")
    public boolean sso;
    @j_2(name = "gateway")
    public String gateway;
    @j_2(name = "lastLogin")
    public long lastLogin;
    @j_2(name = "alias")
    public String alias;
    @j_2(name = "spidTeamId")
    public String spidTeamId;
    @j_2(name = "sosTeamId")
    public String sosTeamId;
    @j_2(name = "accountType")
    public int accountType;

    // Only userId is required. Other fields keep Java defaults (null, false, 0) until a setter
    // runs, and the setters return this so calls can be chained.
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

    // The TeamIds value is stored in its string form. Null stores null, not the text "null".
    public UserEntity setSpidTeamId(TeamIds spidTeamId) {
        this.spidTeamId = spidTeamId != null ? spidTeamId.toString() : null;
        return this;
    }

    public UserEntity setSso(boolean sso) {
        this.sso = sso;
        return this;
    }

    public UserEntity setSosTeamId(TeamIds sosTeamId) {
        this.sosTeamId = sosTeamId != null ? sosTeamId.toString() : null;
        return this;
    }
}
