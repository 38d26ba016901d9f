/*
 * Declares Room queries on t_user: lookups by userId or by the sso flag, as blocking results or as
 * LiveData, plus a replacing write.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Dao;
import androidx.room.Delete;

import java.util.List;

@Dao
public interface UserDao {

    /**
     * userId is the primary key, so at most one row matches; the result is null when there is
     * none.
     */
    @Query("SELECT * FROM t_user WHERE userId = :userId")
    UserEntity findUser(String userId);

    /**
     * onConflict 1 is REPLACE, so saving an existing userId overwrites every column of that row.
     */
    @Insert(onConflict = 1)
    void replaceUser(@NonNull UserEntity userEntity);

    @Delete
    void insertUser(@NonNull UserEntity userEntity);

    @Query("SELECT * FROM t_user WHERE userId = :userId")
    LiveData<UserEntity> observeUser(String userId);

    @Query("SELECT * FROM t_user")
    List<UserEntity> findAllUsers();

    @Query("SELECT * FROM t_user")
    LiveData<List<UserEntity>> getAll();

    /**
     * Room stores and binds a boolean as 1 or 0, so this matches rows by that integer.
     */
    @Query("SELECT * FROM t_user WHERE sso = :sso")
    List<UserEntity> findBySso(boolean sso);

    @Query("SELECT * FROM t_user WHERE sso = :sso")
    List<UserEntity> findSsoUsers(boolean sso);

    @Query("SELECT * FROM t_user WHERE sso = :sso")
    LiveData<List<UserEntity>> observeBySso(boolean sso);
}
