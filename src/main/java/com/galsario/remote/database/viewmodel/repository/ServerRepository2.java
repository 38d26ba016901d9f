/*
 * Saves and reads user rows through the Room user DAO. The other DAOs of the same database are
 * used only to clear rows tied to a user. insert saves a user and then deletes that userId's rows
 * from ten related tables, so a newly inserted user starts with none of those rows. write merges
 * the incoming user with any stored row of the same userId before replacing it. The two rows'
 * account-type flags are combined, and sso users keep the stored password fields.
 */
package com.galsario.remote.database.viewmodel.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.AuthFlags;
import com.galsario.remote.database.SsoQuery;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.UserDao;
import com.galsario.remote.database.room.UserEntity;

import java.util.List;

/**
 * Repository for UserEntity rows keyed by SsoQuery. Reads run on the caller's thread. insert() and
 * write() hand their work to ServerRoomDatabase.EXECUTOR and return before it has run.
 */
public class ServerRepository2 implements Repository<SsoQuery, UserEntity> {

    /**
     * Kept beside dao because insert needs the other DAOs of this same database instance.
     */
    final ServerRoomDatabase database;
    private final UserDao    dao;

    public ServerRepository2(Context context) {
        database = ServerRoomDatabase.getInstance(context);
        dao = database.getUserDao();
    }

    @Override
    public void insertAll(List<UserEntity> users) {
    }

    @Override
    public void insert(@NonNull final UserEntity user) {
        // All eleven calls run in order inside one executor task, so the deletes always come after
        // insertUser for the same userId.
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            dao.insertUser(user);
            database.getSshServerCredentialDao().deleteByUserId(user.userId);
            database.getUsbDao().deleteByUserId(user.userId);
            database.getServerMacDao().deleteByUserId(user.userId);
            database.getServerConnectOptionDao().deleteByUserId(user.userId);
            database.getIapReceiptDao().deleteByUserId(user.userId);
            database.getLookupDao().deleteByUserId(user.userId);
            database.getRegionDao().deleteByUserId(user.userId);
            database.getFeatureDao().deleteByUserId(user.userId);
            database.getAssociateRegionDao().deleteByUserId(user.userId);
            database.getAddedServerDao().deleteByUserId(user.userId);
        });
    }

    @Override
    public List<UserEntity> listAll() {
        return dao.findAllUsers();
    }

    @Override
    public void deleteBy(@NonNull SsoQuery query) {
    }

    @Override
    public LiveData<List<UserEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public LiveData<List<UserEntity>> observeList(@NonNull SsoQuery query) {
        // A null sso means no filter, so every user row is observed.
        if (query.sso != null) {
            return dao.observeBySso(query.sso);
        } else {
            return dao.getAll();
        }
    }

    @Override
    public List<UserEntity> queryList(@NonNull SsoQuery query) {
        if (query.sso != null) {
            return dao.findBySso(query.sso);
        } else {
            return dao.findAllUsers();
        }
    }

    @Override
    public LiveData<UserEntity> observeOne(@NonNull SsoQuery query) {
        // Only userId is read from the query; sso plays no part here or in queryOne.
        return dao.observeUser(query.userId);
    }

    @Override
    public UserEntity queryOne(@NonNull SsoQuery query) {
        return dao.findUser(query.userId);
    }

    @Override
    public void write(@NonNull final UserEntity user) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // Runs inside the executor task, so this synchronous read stays off the caller's
            // thread and finishes before the replace below.
            UserEntity original = queryOne(new SsoQuery(user.userId, false));
            if (original != null) {
                // Decodes flags from both the new and the stored accountType, ORs them together,
                // and writes AuthFlags.count() of the combined set back onto the incoming entity.
                AuthFlags authFlags = new AuthFlags(user.accountType);
                authFlags.flags.or((new AuthFlags(original.accountType)).flags);
                user.setAccountType(authFlags.count());
                // For an sso user that already exists, the incoming password fields are replaced
                // by the stored ones.
                if (user.sso) {
                    user.setPwd(original.pwd);
                    user.setShaPwd(original.shaPwd);
                }
            } else if (user.sso) {
                user.setPwd(null);
                user.setShaPwd(null);
            }
            dao.replaceUser(user);
        });
    }
}
