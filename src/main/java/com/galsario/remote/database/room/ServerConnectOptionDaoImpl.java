/*
 * Reads and writes rows of t_server_connect_option, each holding userId, uuid, a resolution string
 * and two nullable flags, pp_legacy and quic, and converts them to and from ServerConnectOption
 * objects. Writes and one-shot reads run synchronously through DBUtil.performBlocking on the
 * shared RoomDatabase, and writes run inside a transaction. The observe methods and getAll instead
 * return LiveData, which re-runs its query whenever the invalidation tracker reports a change to
 * the table. Entity inserts go through one INSERT OR REPLACE adapter and entity deletes through an
 * adapter keyed on userId and uuid. Every read maps columns by name, turning SQL NULL into Java
 * null and integers into Booleans.
 */
package com.galsario.remote.database.room;

import androidx.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Implements ServerConnectOptionDao against one RoomDatabase. Apart from the adapters built in the
 * constructor it keeps no state between calls, so one instance can serve repeated calls.
 */
public final class ServerConnectOptionDaoImpl implements ServerConnectOptionDao {
    /**
     * Supplies every connection and the invalidation tracker behind the LiveData queries, so
     * t_server_connect_option must exist in this database for any method to work.
     */
    private final RoomDatabase database;

    /**
     * Shared by insert, replace and insertAll, so all three overwrite a conflicting row instead of
     * failing.
     */
    private final EntityInsertAdapter<ServerConnectOption> insertionAdapter;

    /**
     * Used by deleteRecord; it removes rows whose userId and uuid both equal the entity's fields.
     */
    private final EntityDeleteOrUpdateAdapter<ServerConnectOption> deletionAdapter;

    private final EntityDeleteOrUpdateAdapter<ServerConnectOption> updateAdapter;

    /**
     * Receives the database that every method will use and builds the statement adapters once, so
     * each call only has to bind values.
     */
    public ServerConnectOptionDaoImpl(@NonNull final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertAdapter<ServerConnectOption>() {
            @Override
            @NonNull
            protected String createQuery() {
                // With OR REPLACE, a row that collides with an existing one on a unique or primary
                // key replaces it. Inserting twice with the same key therefore leaves one row
                // holding the second call's values.
                return "INSERT OR REPLACE INTO `t_server_connect_option` (`userId`,`uuid`,`resolution`,`pp_legacy`,`quic`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                    final ServerConnectOption entity) {
                // Placeholders 1 to 5 follow the column order in createQuery, so adding or
                // reordering a column means changing both lists together. Each null String field
                // binds SQL NULL.
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.userId);
                }
                if (entity.uuid == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.uuid);
                }
                if (entity.resolution == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.resolution);
                }
                // The Boolean is stored as an integer: true binds 1, false binds 0 and null stays
                // NULL, so the flag has three possible states in the table.
                final Integer _tmp = entity.ppLegacy == null ? null : (entity.ppLegacy ? 1 : 0);
                if (_tmp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, _tmp);
                }
                // Uses the same three-state integer encoding as pp_legacy.
                final Integer _tmp_1 = entity.quic == null ? null : (entity.quic ? 1 : 0);
                if (_tmp_1 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, _tmp_1);
                }
            }
        };
        this.deletionAdapter = new EntityDeleteOrUpdateAdapter<ServerConnectOption>() {
            @Override
            @NonNull
            protected String createQuery() {
                // SQL equality never holds against NULL, so an entity whose userId or uuid is null
                // deletes no row.
                return "DELETE FROM `t_server_connect_option` WHERE `userId` = ? AND `uuid` = ?";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                    final ServerConnectOption entity) {
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.userId);
                }
                if (entity.uuid == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.uuid);
                }
            }
        };
        this.updateAdapter = new EntityDeleteOrUpdateAdapter<ServerConnectOption>() {
            @Override
            @NonNull
            protected String createQuery() {
                return "UPDATE OR ABORT `t_server_connect_option` SET `userId` = ?,`uuid` = ?,`resolution` = ?,`pp_legacy` = ?,`quic` = ? WHERE `userId` = ? AND `uuid` = ?";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                    final ServerConnectOption entity) {
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.userId);
                }
                if (entity.uuid == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.uuid);
                }
                if (entity.resolution == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.resolution);
                }
                final Integer _tmp = entity.ppLegacy == null ? null : (entity.ppLegacy ? 1 : 0);
                if (_tmp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, _tmp);
                }
                final Integer _tmp_1 = entity.quic == null ? null : (entity.quic ? 1 : 0);
                if (_tmp_1 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, _tmp_1);
                }
                if (entity.userId == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.userId);
                }
                if (entity.uuid == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, entity.uuid);
                }
            }
        };
    }

    /**
     * Reports that no type converters are needed, since every column maps directly to a String or
     * to a Boolean stored as an integer.
     */
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Returns LiveData holding the rows for one user. The query runs while the LiveData is active,
     * not during this call, and the false argument means it is not wrapped in a transaction.
     */
    @Override
    public LiveData<List<ServerConnectOption>> observeByUserId(final String userId) {
        final String _sql = "SELECT * FROM t_server_connect_option WHERE userId = ?";
        // The table array tells the tracker which table to watch, so only writes to
        // t_server_connect_option make the list reload.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"t_server_connect_option"}, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // A null userId binds NULL, and because NULL = NULL is not true in SQL, the query
                // then yields an empty list rather than the rows whose userId is null.
                if (userId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, userId);
                }
                // Column positions are looked up by name once, before the loop, so the mapping
                // does not depend on the physical column order that SELECT * returns. A missing
                // column throws here, before any row is read.
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
                final int _columnIndexOfResolution = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resolution");
                final int _columnIndexOfPpLegacy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pp_legacy");
                final int _columnIndexOfQuic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quic");
                final List<ServerConnectOption> _result = new ArrayList<ServerConnectOption>();
                // Each step() moves to the next row and returns false after the last one, so an
                // empty result gives an empty list, never null.
                while (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpUuid;
                    if (_stmt.isNull(_columnIndexOfUuid)) {
                        _tmpUuid = null;
                    } else {
                        _tmpUuid = _stmt.getText(_columnIndexOfUuid);
                    }
                    final String _tmpResolution;
                    if (_stmt.isNull(_columnIndexOfResolution)) {
                        _tmpResolution = null;
                    } else {
                        _tmpResolution = _stmt.getText(_columnIndexOfResolution);
                    }
                    final Integer _tmp;
                    if (_stmt.isNull(_columnIndexOfPpLegacy)) {
                        _tmp = null;
                    } else {
                        // The long is narrowed to int before the zero test. A stored 1 or 5
                        // therefore reads as true and 0 as false, and a value whose low 32 bits
                        // are all zero, such as 4294967296, also reads as false.
                        _tmp = (int) (_stmt.getLong(_columnIndexOfPpLegacy));
                    }
                    final Boolean _tmpPpLegacy;
                    // A NULL column keeps the flag null rather than defaulting it to false.
                    _tmpPpLegacy = _tmp == null ? null : _tmp != 0;
                    final Integer _tmp_1;
                    if (_stmt.isNull(_columnIndexOfQuic)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = (int) (_stmt.getLong(_columnIndexOfQuic));
                    }
                    final Boolean _tmpQuic;
                    _tmpQuic = _tmp_1 == null ? null : _tmp_1 != 0;
                    // Values are passed positionally, so the two Strings after userId and the two
                    // Booleans must stay in the order the ServerConnectOption constructor
                    // declares.
                    _result.add(new ServerConnectOption(_tmpUserId, _tmpUuid, _tmpResolution, _tmpPpLegacy, _tmpQuic));
                }
                return _result;
            } finally {
                // Closing the statement in finally releases it even when binding or reading a
                // column throws.
                _stmt.close();
            }
        });
    }

    /**
     * Deletes every row for one user in a single write transaction and blocks the caller until it
     * finishes. No row count is returned, and a null userId deletes nothing because the comparison
     * with NULL never holds.
     */
    @Override
    public void deleteByUserId(final String userId) {
        final String _sql = "DELETE FROM t_server_connect_option WHERE userId = ?";
        // The false and true arguments ask for a writable connection and a transaction, so the
        // delete commits as one unit.
        DBUtil.performBlocking(this.database, false, true, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                if (userId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, userId);
                }
                // A DELETE returns no result rows, so a single step() runs the whole statement.
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Writes the whole list inside one transaction, so a failure partway through leaves none of
     * this call's rows committed. An empty list writes nothing.
     */
    @Override
    public void insertAll(final List<ServerConnectOption> servers) {
        DBUtil.performBlocking(this.database, false, true, _connection -> {
            insertionAdapter.insert(_connection, servers);
            return null;
        });
    }

    /**
     * Blocking counterpart of observeByUserId: it uses the same query and mapping but runs once on
     * the caller's thread and returns the list directly.
     */
    @Override
    public List<ServerConnectOption> findByUserId(final String userId) {
        final String _sql = "SELECT * FROM t_server_connect_option WHERE userId = ?";
        // The true and false arguments request a read-only connection with no transaction.
        return DBUtil.performBlocking(this.database, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                if (userId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, userId);
                }
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
                final int _columnIndexOfResolution = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resolution");
                final int _columnIndexOfPpLegacy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pp_legacy");
                final int _columnIndexOfQuic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quic");
                final List<ServerConnectOption> _result = new ArrayList<ServerConnectOption>();
                while (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpUuid;
                    if (_stmt.isNull(_columnIndexOfUuid)) {
                        _tmpUuid = null;
                    } else {
                        _tmpUuid = _stmt.getText(_columnIndexOfUuid);
                    }
                    final String _tmpResolution;
                    if (_stmt.isNull(_columnIndexOfResolution)) {
                        _tmpResolution = null;
                    } else {
                        _tmpResolution = _stmt.getText(_columnIndexOfResolution);
                    }
                    final Integer _tmp;
                    if (_stmt.isNull(_columnIndexOfPpLegacy)) {
                        _tmp = null;
                    } else {
                        _tmp = (int) (_stmt.getLong(_columnIndexOfPpLegacy));
                    }
                    final Boolean _tmpPpLegacy;
                    _tmpPpLegacy = _tmp == null ? null : _tmp != 0;
                    final Integer _tmp_1;
                    if (_stmt.isNull(_columnIndexOfQuic)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = (int) (_stmt.getLong(_columnIndexOfQuic));
                    }
                    final Boolean _tmpQuic;
                    _tmpQuic = _tmp_1 == null ? null : _tmp_1 != 0;
                    _result.add(new ServerConnectOption(_tmpUserId, _tmpUuid, _tmpResolution, _tmpPpLegacy, _tmpQuic));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Removes every row in the table, for all users, in one write transaction; a later findAll
     * returns an empty list.
     */
    @Override
    public void delete() {
        final String _sql = "DELETE FROM t_server_connect_option";
        DBUtil.performBlocking(this.database, false, true, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Reads every row for every user once and blocks until done. The query has no ORDER BY, so row
     * order is whatever SQLite returns.
     */
    @Override
    public List<ServerConnectOption> findAll() {
        final String _sql = "SELECT * FROM t_server_connect_option";
        return DBUtil.performBlocking(this.database, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
                final int _columnIndexOfResolution = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resolution");
                final int _columnIndexOfPpLegacy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pp_legacy");
                final int _columnIndexOfQuic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quic");
                final List<ServerConnectOption> _result = new ArrayList<ServerConnectOption>();
                while (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpUuid;
                    if (_stmt.isNull(_columnIndexOfUuid)) {
                        _tmpUuid = null;
                    } else {
                        _tmpUuid = _stmt.getText(_columnIndexOfUuid);
                    }
                    final String _tmpResolution;
                    if (_stmt.isNull(_columnIndexOfResolution)) {
                        _tmpResolution = null;
                    } else {
                        _tmpResolution = _stmt.getText(_columnIndexOfResolution);
                    }
                    final Integer _tmp;
                    if (_stmt.isNull(_columnIndexOfPpLegacy)) {
                        _tmp = null;
                    } else {
                        _tmp = (int) (_stmt.getLong(_columnIndexOfPpLegacy));
                    }
                    final Boolean _tmpPpLegacy;
                    _tmpPpLegacy = _tmp == null ? null : _tmp != 0;
                    final Integer _tmp_1;
                    if (_stmt.isNull(_columnIndexOfQuic)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = (int) (_stmt.getLong(_columnIndexOfQuic));
                    }
                    final Boolean _tmpQuic;
                    _tmpQuic = _tmp_1 == null ? null : _tmp_1 != 0;
                    _result.add(new ServerConnectOption(_tmpUserId, _tmpUuid, _tmpResolution, _tmpPpLegacy, _tmpQuic));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Returns the row for one userId and uuid pair, or null when none matches. LIMIT 1 stops
     * reading after the first match.
     */
    @Override
    public ServerConnectOption findByUserIdAndUuid(final String userId, final String uuid) {
        final String _sql = "SELECT * FROM t_server_connect_option WHERE userId = ? AND uuid = ? LIMIT 1";
        return DBUtil.performBlocking(this.database, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                if (userId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, userId);
                }
                // Each placeholder has its own index, 1 for userId and 2 for uuid, matching their
                // order in the SQL.
                _argIndex = 2;
                if (uuid == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, uuid);
                }
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
                final int _columnIndexOfResolution = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resolution");
                final int _columnIndexOfPpLegacy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pp_legacy");
                final int _columnIndexOfQuic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quic");
                final ServerConnectOption _result;
                // step() runs once: true means a row matched and is mapped, and false leaves the
                // result null rather than an empty object.
                if (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpUuid;
                    if (_stmt.isNull(_columnIndexOfUuid)) {
                        _tmpUuid = null;
                    } else {
                        _tmpUuid = _stmt.getText(_columnIndexOfUuid);
                    }
                    final String _tmpResolution;
                    if (_stmt.isNull(_columnIndexOfResolution)) {
                        _tmpResolution = null;
                    } else {
                        _tmpResolution = _stmt.getText(_columnIndexOfResolution);
                    }
                    final Integer _tmp;
                    if (_stmt.isNull(_columnIndexOfPpLegacy)) {
                        _tmp = null;
                    } else {
                        _tmp = (int) (_stmt.getLong(_columnIndexOfPpLegacy));
                    }
                    final Boolean _tmpPpLegacy;
                    _tmpPpLegacy = _tmp == null ? null : _tmp != 0;
                    final Integer _tmp_1;
                    if (_stmt.isNull(_columnIndexOfQuic)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = (int) (_stmt.getLong(_columnIndexOfQuic));
                    }
                    final Boolean _tmpQuic;
                    _tmpQuic = _tmp_1 == null ? null : _tmp_1 != 0;
                    _result = new ServerConnectOption(_tmpUserId, _tmpUuid, _tmpResolution, _tmpPpLegacy, _tmpQuic);
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * LiveData form of findByUserIdAndUuid. After each change to the table it re-queries and emits
     * the matching row, or null once that row is gone, so observers must handle null.
     */
    @Override
    public LiveData<ServerConnectOption> observeByUserIdAndUuid(final String userId,
            final String uuid) {
        final String _sql = "SELECT * FROM t_server_connect_option WHERE userId = ? AND uuid = ? LIMIT 1";
        return this.database.getInvalidationTracker().createLiveData(new String[]{"t_server_connect_option"}, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                if (userId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, userId);
                }
                _argIndex = 2;
                if (uuid == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, uuid);
                }
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
                final int _columnIndexOfResolution = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resolution");
                final int _columnIndexOfPpLegacy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pp_legacy");
                final int _columnIndexOfQuic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quic");
                final ServerConnectOption _result;
                if (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpUuid;
                    if (_stmt.isNull(_columnIndexOfUuid)) {
                        _tmpUuid = null;
                    } else {
                        _tmpUuid = _stmt.getText(_columnIndexOfUuid);
                    }
                    final String _tmpResolution;
                    if (_stmt.isNull(_columnIndexOfResolution)) {
                        _tmpResolution = null;
                    } else {
                        _tmpResolution = _stmt.getText(_columnIndexOfResolution);
                    }
                    final Integer _tmp;
                    if (_stmt.isNull(_columnIndexOfPpLegacy)) {
                        _tmp = null;
                    } else {
                        _tmp = (int) (_stmt.getLong(_columnIndexOfPpLegacy));
                    }
                    final Boolean _tmpPpLegacy;
                    _tmpPpLegacy = _tmp == null ? null : _tmp != 0;
                    final Integer _tmp_1;
                    if (_stmt.isNull(_columnIndexOfQuic)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = (int) (_stmt.getLong(_columnIndexOfQuic));
                    }
                    final Boolean _tmpQuic;
                    _tmpQuic = _tmp_1 == null ? null : _tmp_1 != 0;
                    _result = new ServerConnectOption(_tmpUserId, _tmpUuid, _tmpResolution, _tmpPpLegacy, _tmpQuic);
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * LiveData of every row in the table, re-read after each write to it. Unlike findAll, the
     * query runs while the LiveData is active, not during this call.
     */
    @Override
    public LiveData<List<ServerConnectOption>> getAll() {
        final String _sql = "SELECT * FROM t_server_connect_option";
        return this.database.getInvalidationTracker().createLiveData(new String[]{"t_server_connect_option"}, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
                final int _columnIndexOfResolution = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resolution");
                final int _columnIndexOfPpLegacy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pp_legacy");
                final int _columnIndexOfQuic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quic");
                final List<ServerConnectOption> _result = new ArrayList<ServerConnectOption>();
                while (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpUuid;
                    if (_stmt.isNull(_columnIndexOfUuid)) {
                        _tmpUuid = null;
                    } else {
                        _tmpUuid = _stmt.getText(_columnIndexOfUuid);
                    }
                    final String _tmpResolution;
                    if (_stmt.isNull(_columnIndexOfResolution)) {
                        _tmpResolution = null;
                    } else {
                        _tmpResolution = _stmt.getText(_columnIndexOfResolution);
                    }
                    final Integer _tmp;
                    if (_stmt.isNull(_columnIndexOfPpLegacy)) {
                        _tmp = null;
                    } else {
                        _tmp = (int) (_stmt.getLong(_columnIndexOfPpLegacy));
                    }
                    final Boolean _tmpPpLegacy;
                    _tmpPpLegacy = _tmp == null ? null : _tmp != 0;
                    final Integer _tmp_1;
                    if (_stmt.isNull(_columnIndexOfQuic)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = (int) (_stmt.getLong(_columnIndexOfQuic));
                    }
                    final Boolean _tmpQuic;
                    _tmpQuic = _tmp_1 == null ? null : _tmp_1 != 0;
                    _result.add(new ServerConnectOption(_tmpUserId, _tmpUuid, _tmpResolution, _tmpPpLegacy, _tmpQuic));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Deletes the row for one userId and uuid pair in a write transaction. If either argument is
     * null, no row matches and nothing is removed.
     */
    @Override
    public void deleteByUserIdAndUuid(final String userId, final String uuid) {
        final String _sql = "DELETE FROM t_server_connect_option WHERE userId = ? AND uuid = ?";
        DBUtil.performBlocking(this.database, false, true, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                if (userId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, userId);
                }
                _argIndex = 2;
                if (uuid == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, uuid);
                }
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Rejects a null entity with NullPointerException before any transaction starts. It then
     * writes through the INSERT OR REPLACE adapter, so a row that conflicts on a table key is
     * overwritten rather than causing a failure.
     */
    @Override
    public void insert(final ServerConnectOption server) {
        Objects.requireNonNull(server);
        DBUtil.performBlocking(this.database, false, true, _connection -> {
            insertionAdapter.insert(_connection, server);
            return null;
        });
    }

    /**
     * Runs the same steps as insert; both end in INSERT OR REPLACE, so the two methods have the
     * same effect on the table.
     */
    @Override
    public void replace(final ServerConnectOption server) {
        Objects.requireNonNull(server);
        DBUtil.performBlocking(this.database, false, true, _connection -> {
            insertionAdapter.insert(_connection, server);
            return null;
        });
    }

    /**
     * Matches only on the entity's userId and uuid, ignoring resolution and the flags. Deleting a
     * row that does not exist is not an error.
     */
    @Override
    public void deleteRecord(final ServerConnectOption server) {
        Objects.requireNonNull(server);
        DBUtil.performBlocking(this.database, false, true, _connection -> {
            deletionAdapter.handle(_connection, server);
            return null;
        });
    }
}
