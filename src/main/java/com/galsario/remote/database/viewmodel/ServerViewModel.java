/*
 * Presents a server as one MergeServer while storing it through CompositeRepository as a
 * ServerCredentialRow carrying user id, uuid, credential, connection settings and device data. The
 * nested ServerConverter does the mapping both ways, sending the credential through a
 * Crypto-backed EncryptedSessionConverter, the settings through DeviceConverter and the device
 * data through StatsConverter. The single-value live read hands its source to ServerObserver,
 * which reads this class's converter field, detaches after one emission and converts on the
 * database executor. A null key or server makes insert, deleteByQuery, write, getLiveByQuery and
 * getByQuery return at once.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.MergeServer;
import com.galsario.remote.database.room.ServerCredentialRow;
import com.galsario.remote.database.utils.DeviceConverter;
import com.galsario.remote.database.utils.EncryptedSessionConverter;
import com.galsario.remote.database.utils.StatsConverter;
import com.galsario.remote.database.viewmodel.repository.CompositeRepository;
import com.galsario.remote.security.Crypto;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerViewModel extends ViewModel implements CrudOperations<BaseQuery, MergeServer> {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");
    private final CompositeRepository repository;
    /**
     * Package-private so ServerObserver can convert rows with it on the executor thread.
     */
    final ServerConverter converter;

    public ServerViewModel(CompositeRepository repository, Crypto crypto) {
        this.repository = repository;
        this.converter = new ServerConverter(crypto);
    }

    @Override
    public void insert(@Nullable MergeServer server) {
        if (server == null) {
            return;
        }
        repository.insert(converter.toBean(server));
    }

    @Override
    public void deleteByQuery(@Nullable BaseQuery key) {
        if (key == null) {
            return;
        }
        repository.deleteBy(key);
    }

    @Override
    public LiveData<List<MergeServer>> getLiveListByQuery(@Nullable BaseQuery uuid) {
        return null;
    }

    @Override
    public List<MergeServer> getListByQuery(@Nullable BaseQuery uuid) {
        return null;
    }

    @Override
    @UiThread
    public LiveData<MergeServer> getLiveByQuery(@Nullable BaseQuery uuid) {
        if (uuid == null) {
            return null;
        }
        LiveData<ServerCredentialRow> source = repository.observeOne(uuid);
        if (source == null) return null;
        MutableLiveData<MergeServer> result = new MutableLiveData<>();
        // The conversion happens on the database executor, so result is filled by postValue and
        // gets its value some time after this method returns.
        source.observeForever(new ServerObserver(this, source, result));
        return result;
    }

    public static class ServerConverter {
        private final StatsConverter macConverter;
        private final EncryptedSessionConverter cryptoConverter;
        private final DeviceConverter connectOptionConverter;

        public ServerConverter(Crypto crypto) {
            cryptoConverter = new EncryptedSessionConverter(crypto);
            macConverter = new StatsConverter();
            connectOptionConverter = new DeviceConverter();
        }

        /**
         * Each nested record is rebuilt by its own converter from the matching view of the row,
         * and userId and uuid are copied across unchanged.
         */
        public MergeServer toModel(@Nullable ServerCredentialRow server) {
            if (server == null) {
                return null;
            }
            return new MergeServer(
                    server.userId,
                    server.uuid,
                    cryptoConverter.fromRoom(server.toCredentialInfo()),
                    connectOptionConverter.fromRoom(server.toConnectionSettings()),
                    macConverter.fromRoom(server.toDeviceInfo()));
        }

        /**
         * Mirror of toModel: the MergeServer is split into its credential, connect option and MAC
         * records, each converted for storage; the arguments are positional, so their order must
         * match the ServerCredentialRow constructor.
         */
        public ServerCredentialRow toBean(@Nullable MergeServer server) {
            if (server == null) {
                return null;
            }
            return new ServerCredentialRow(
                    server.userId,
                    server.uuid,
                    cryptoConverter.toRoom(server.toCredential()),
                    connectOptionConverter.toRoom(server.toConnectOptionRecord()),
                    macConverter.toRoom(server.toMacRecord()));
        }
    }

    @Override
    public void insertAll(@Nullable List<MergeServer> list) {
        if (list == null) return;
        // Each server is stored with its own insert call, which also skips null elements, so a
        // list of three servers gives three repository inserts.
        for (MergeServer server : list) {
            insert(server);
        }
    }

    @Override
    public MergeServer getByQuery(@Nullable BaseQuery key) {
        if (key == null) {
            return null;
        }
        final ServerCredentialRow session = repository.queryOne(key);
        // toModel turns a missing row into null, so no separate check is needed here.
        return converter.toModel(session);
    }

    @Override
    public List<MergeServer> getAllList() {
        return null;
    }

    @Override
    public void write(@Nullable MergeServer server) {
        if (server == null) {
            return;
        }
        repository.write(converter.toBean(server));
    }

    @Override
    public LiveData<List<MergeServer>> getAll() {
        return null;
    }
}
