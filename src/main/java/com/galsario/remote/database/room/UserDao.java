package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.N_2;
import androidx.room.g0_2;
import androidx.room.n_2;
import androidx.room.s_2;

import java.util.List;

@n_2
public interface UserDao {

    /**
     * userId is the table's sole primary key column, so at most one row matches.
     */
    @g0_2("SELECT * FROM t_user WHERE userId = :userId")
    UserEntity findUser(String userId);

    @N_2(onConflict = 1)
    void replaceUser(@NonNull UserEntity userEntity);

    @s_2
    void insertUser(@NonNull UserEntity userEntity);

    @g0_2("SELECT * FROM t_user WHERE userId = :userId")
    LiveData<UserEntity> observeUser(String userId);

    @g0_2("SELECT * FROM t_user")
    List<UserEntity> findAllUsers();

    @g0_2("SELECT * FROM t_user")
    LiveData<List<UserEntity>> getAll();

    /**
     * findBySso and findSsoUsers run the identical query. An edit to one belongs in both, or
     * callers get different results.
     */
    @g0_2("SELECT * FROM t_user WHERE sso = :sso")
    List<UserEntity> findBySso(boolean sso);

    @g0_2("SELECT * FROM t_user WHERE sso = :sso")
    List<UserEntity> findSsoUsers(boolean sso);

    @g0_2("SELECT * FROM t_user WHERE sso = :sso")
    LiveData<List<UserEntity>> observeBySso(boolean sso);
}
