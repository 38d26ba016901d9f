/*
 * Manages two credential tables for a user: ServerCredential rows through profileDao and
 * SshServerCredential rows through sshDao. The Repository methods act on ServerCredential, and the
 * extra Ssh methods act on the SSH table alone. deleteBy is the one method that touches both
 * tables. Writes and deletes run as ServerRoomDatabase.EXECUTOR tasks, while reads go to the DAOs
 * on the caller's thread.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.HostQuery;
import com.galsario.remote.database.room.ServerCredential;
import com.galsario.remote.database.room.ServerCredentialDao;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.SshServerCredential;
import com.galsario.remote.database.room.SshServerCredentialDao;
import com.galsario.remote.utils.StringUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileRepository implements Repository<BaseQuery, ServerCredential> {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final ServerCredentialDao profileDao;
    private final SshServerCredentialDao sshDao;

    public ProfileRepository(ServerCredentialDao profileDao, SshServerCredentialDao sshDao) {
        this.profileDao = profileDao;
        this.sshDao = sshDao;
    }

    public void saveSsh(@NonNull SshServerCredential value) {
        // saveSsh replaces a row, while updateSsh updates the stored one. Both return before the
        // write happens.
        ServerRoomDatabase.EXECUTOR.execute(() -> sshDao.replace(value));
    }

    @Override
    public void insertAll(List<ServerCredential> values) {
        // A null list is dropped before any task is queued.
        if (values == null) {
            return;
        }
        ServerRoomDatabase.EXECUTOR.execute(() -> profileDao.insertCredentials(values));
    }

    @Override
    public List<ServerCredential> listAll() {
        return profileDao.getAllCredentials();
    }

    @Override
    public LiveData<List<ServerCredential>> getAll() {
        return profileDao.getAll();
    }

    @Override
    public void insert(@NonNull ServerCredential value) {
        ServerRoomDatabase.EXECUTOR.execute(() -> profileDao.insertCredential(value));
    }

    @Override
    public void deleteBy(@NonNull BaseQuery query) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // With a uuid, this removes the credential and its SSH rows for that userId and uuid.
            // With a null uuid, it removes every credential and every SSH row of the user. Both
            // deletes run in the same task, credentials first.
            if (query.uuid != null) {
                profileDao.deleteCredential(query.userId, query.uuid);
                sshDao.deleteByUserIdAndUuid(query.userId, query.uuid);
            } else {
                profileDao.deleteCredentialsByUserId(query.userId);
                sshDao.deleteByUserId(query.userId);
            }
        });
    }

    public void syncSsh(@NonNull BaseQuery query) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // This uses StringUtils.isEmpty rather than a null check. A uuid that isEmpty reports
            // as empty therefore clears all of the user's SSH rows, whereas deleteBy would pass
            // that same uuid on to the per-uuid delete.
            if (StringUtils.isEmpty(query.uuid)) {
                sshDao.deleteByUserId(query.userId);
            } else {
                sshDao.deleteByUserIdAndUuid(query.userId, query.uuid);
            }
        });
    }

    public void updateSsh(@NonNull SshServerCredential value) {
        ServerRoomDatabase.EXECUTOR.execute(() -> sshDao.update(value));
    }

    public LiveData<SshServerCredential> observeSsh(@NonNull HostQuery query) {
        // Looks up one SSH row by userId, uuid and host together.
        return sshDao.findByUserIdUuidAndHost(query.userId, query.uuid, query.host);
    }

    @Override
    public LiveData<List<ServerCredential>> observeList(@NonNull BaseQuery query) {
        return profileDao.observeCredentialsByUserId(query.userId);
    }

    @Override
    public List<ServerCredential> queryList(@NonNull BaseQuery query) {
        return profileDao.getCredentialsByUserId(query.userId);
    }

    @Override
    public LiveData<ServerCredential> observeOne(@NonNull BaseQuery query) {
        // Returns null without a DAO call when the query has no uuid.
        if (query.uuid == null) {
            return null;
        }
        return profileDao.observeCredential(query.userId, query.uuid);
    }

    public LiveData<List<SshServerCredential>> observeSshList(@NonNull BaseQuery query) {
        // Uses the same isEmpty split as syncSsh. An empty uuid observes all of the user's SSH
        // rows; otherwise only the rows for that uuid are observed.
        if (StringUtils.isEmpty(query.uuid)) {
            return sshDao.observeByUserId(query.userId);
        } else {
            return sshDao.observeByUserIdAndUuid(query.userId, query.uuid);
        }
    }

    @Override
    public ServerCredential queryOne(@NonNull BaseQuery query) {
        if (query.uuid == null) {
            return null;
        }
        return profileDao.getCredential(query.userId, query.uuid);
    }

    @Override
    public void write(@NonNull ServerCredential value) {
        // write uses insertOrReplaceCredential while insert uses insertCredential, so how each
        // treats an existing row is set by the DAO.
        ServerRoomDatabase.EXECUTOR.execute(() -> profileDao.insertOrReplaceCredential(value));
    }
}
